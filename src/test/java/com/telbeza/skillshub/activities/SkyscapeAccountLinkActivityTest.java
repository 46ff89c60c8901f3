/*
 * Tests for SkyscapeAccountLinkActivity, which reads an installed SML account through the host.
 * The link button stores the customer id and user name as linked and returns a result naming the
 * action. The later button finishes with no result. Once linked, the same button offers and
 * performs Unlink.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyscapeAccountLinkActivityTest {

    private final Host host = new Host();

    @Test
    public void theSmlAccountIsLinkedThenUnlinkedAndLaterChangesNothing() {
        // Installs an SML account with customer id 42 for the activity to find.
        host.installSml("42", "ada@example.com");
        Activity link = host.start(SkyscapeAccountLinkActivity.class);
        assertTrue(text("txt_skyscape_actlink_desc").startsWith("Link your SML account"));
        host.click("btn_actlink_now");
        // Result code 1 is Activity.RESULT_FIRST_USER. The result intent's account_link_action
        // tells the caller whether it was a link or an unlink.
        assertEquals(1, shadowOf(link).getResultCode());
        assertEquals("Link", shadowOf(link).getResultIntent().getStringExtra("account_link_action"));
        assertTrue(PrefUtils.isSkyscapeAccountLinked(host.app()));
        assertEquals("42", PrefUtils.getSkyscapeCustomerId(host.app()));
        assertEquals("ada@example.com", PrefUtils.getSkyscapeUserName(host.app()));

        // The later button just finishes: no result intent and no change to the stored link.
        Activity later = host.start(SkyscapeAccountLinkActivity.class);
        host.click("btn_actlink_later");
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getResultIntent());
        Activity unlink = host.start(SkyscapeAccountLinkActivity.class);
        // With the account already linked, the same button is labelled Unlink and clears the link
        // state.
        assertEquals("Unlink", text("btn_actlink_now"));
        host.click("btn_actlink_now");
        assertEquals("Unlink", shadowOf(unlink).getResultIntent().getStringExtra("account_link_action"));
        assertFalse(PrefUtils.isSkyscapeAccountLinked(host.app()));
    }

    @Test
    public void anAnonymousSmlAccountLinksNothing() {
        // An account whose id and name are both anonymous is not linked: the button finishes with
        // no result and no stored link.
        host.installSml("anonymous", "anonymous");
        Activity link = host.start(SkyscapeAccountLinkActivity.class);
        host.click("btn_actlink_now");
        assertTrue(link.isFinishing());
        assertNull(shadowOf(link).getResultIntent());
        assertFalse(PrefUtils.isSkyscapeAccountLinked(host.app()));
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
