/*
 * Tests the web page screen opened with a "hyper_link" extra: the link loads in the WebView, a
 * link followed inside it stays there, and back, refresh, share and done act on that view.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telbeza.skillshub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkillDetailActivityTest {

    private final Host host = new Host();

    @Test
    public void aLinkOpensInTheWebViewWithBackRefreshShareAndDone() {
        host.start(new Intent(host.app(), SkillDetailActivity.class).putExtra("hyper_link", "http://127.0.0.1:9/guide"));
        WebView page = host.find("skill_hyperlink");
        assertEquals("http://127.0.0.1:9/guide", shadowOf(page).getLastLoadedUrl());

        // History entries are pushed by hand so the page has a step to go back to.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/guide");
        // Calling the client directly stands for tapping a link; the last loaded URL shows the
        // link opened in the same view.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/guide/steps");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:9/guide/steps");
        assertEquals("http://127.0.0.1:9/guide/steps", shadowOf(page).getLastLoadedUrl());
        host.click("web_view_back");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        host.click("img_refresh");
        assertEquals(1, shadowOf(page).getReloadInvocations());
        host.click("img_share");
        Intent share = host.outside().get(0).intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the link the screen was opened with, not the page shown after
        // following a link.
        assertEquals("http://127.0.0.1:9/guide", share.getStringExtra(Intent.EXTRA_TEXT));
        host.click("txt_skill_detail_done");
        // Done finishes the screen, leaving no activity on top.
        assertTrue(host.top() == null);
    }
}
