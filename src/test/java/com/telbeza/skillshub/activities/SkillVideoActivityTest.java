/*
 * Tests of the video screen built from a "skill_title" extra and a "skill_video" list of ids. With
 * one video its thumbnail shows at once and play loads it; rotating hides and restores the
 * toolbar, and the back button closes the screen. With several videos, a background clip and dim
 * layer show until one is picked; with none, play shows a toast.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbeza.skillshub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SkillVideoActivityTest {

    private final Host host = new Host();

    @Test
    public void oneVideoShowsItsThumbnailAndPlayLoadsIt() {
        host.start(videos("youtube:hh-demo-1"));

        // The title extra appears quoted in the heading and plain in the toolbar.
        assertEquals("Videos for \"Hand Hygiene\"", text("skill_title"));
        assertEquals("Hand Hygiene", text("video_toolbar_title"));
        // The "youtube:" prefix is dropped, and the views show the bare id.
        assertEquals("Thumbnail hh-demo-1", text("youtubethumbnailview"));
        assertEquals(View.GONE, host.find("content_holder").getVisibility());
        host.click("btn_play");
        assertEquals("Playing hh-demo-1", text("youtube_view"));
        // Once playing, the thumbnail is hidden but keeps its space.
        assertEquals(View.INVISIBLE, host.find("youtubethumbnailview").getVisibility());

        // One rotation hides the toolbar and a second brings it back.
        host.rotate();
        assertEquals(View.INVISIBLE, host.find("skill_video_toolbar").getVisibility());
        host.rotate();
        assertEquals(View.VISIBLE, host.find("skill_video_toolbar").getVisibility());
        host.click("video_back_btn");
        assertTrue(host.top() == null);
    }

    @Test
    public void severalVideosAreChosenOverTheBackgroundClipAndThePickedOnePlays() {
        host.start(videos("youtube:gl-demo-1", "youtube:gl-demo-2"));
        assertEquals(View.VISIBLE, host.find("bg_video").getVisibility());
        assertEquals(View.VISIBLE, host.find("bg_dim").getVisibility());

        // Picking "Video 2" removes the dim layer and loads the second id's thumbnail.
        host.tap("Video 2");
        assertEquals(View.GONE, host.find("bg_dim").getVisibility());
        assertEquals("Thumbnail gl-demo-2", text("youtubethumbnailview"));
        host.click("btn_play");
        assertEquals("Playing gl-demo-2", text("youtube_view"));
    }

    @Test
    public void withoutVideosPlaySaysThereIsNone() {
        host.start(videos());
        host.click("btn_play");
        // The toast text is matched exactly, trailing space included.
        assertEquals("No video Available ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the intent; no ids gives an empty list rather than a missing extra.
     */
    private Intent videos(String... ids) {
        return new Intent(host.app(), SkillVideoActivity.class).putExtra("skill_title", "Hand Hygiene")
                .putStringArrayListExtra("skill_video", new ArrayList<>(Arrays.asList(ids)));
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
