/*
 * Robolectric tests that drive SkillsHubActivity the way a user would, through a Host that starts
 * activities, clicks views by id name, taps text, goes back and rotates. Most tests call
 * Modules.skipTour before starting, so the first-run hints don't cover the views. The exception is
 * the first test, which checks the tour itself. Assertions read on-screen text, the current-module
 * preference, the downloaded module files, toasts and dialogs, and intents sent outside the app.
 * The helpers shown and text look views up through the same host field.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;
import com.telbeza.skillshub.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SkillsHubActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    @Test
    public void theFirstStartDownloadsEveryModuleAndToursTheSkullThenTheInfoButtonOnce() {
        // No skipTour here, so this start is a first run and must show the tour and download the
        // modules.
        host.start(SkillsHubActivity.class);

        assertEquals("anonymous", text("txt_skyscape_user"));
        // The first module of the list, SkillsBasics, is expected to become current without any
        // user choice.
        assertEquals("SkillsBasics", PrefUtils.getCurrentModuleId(host.app()));
        // The non-current module's module.json must exist too, which shows that every module was
        // downloaded, not only the current one.
        assertTrue(new File(host.app().getFilesDir(), "SkillsCourse/module.json").exists());
        assertTrue(host.screenText().contains("Tap the skull to open the sections"));
        // The hints appear in a fixed order: tapping the skull moves the tour on to the
        // info-button hint, and clicking about_btn ends it.
        host.click("img_home_screen_skull");
        assertTrue(host.screenText().contains("Tap here for the version"));
        host.click("about_btn");
        assertFalse(host.screenText().contains("Tap here for the version"));

        // Leaving and starting again checks that the finished tour is remembered, so it shows only
        // once.
        host.back();
        host.start(SkillsHubActivity.class);
        assertFalse(host.screenText().contains("Tap the skull"));
    }

    @Test
    public void theInfoPopupShowsTheAppAndUserAndClosesOnATapOrBack() {
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("about_btn");
        assertEquals("v1.0", text("version"));
        assertEquals("User: anonymous", text("txt_user"));
        // Back must close just the popup and leave SkillsHubActivity on top.
        host.back();
        assertTrue(host.top() instanceof SkillsHubActivity);
        assertFalse(shown("version"));
        host.click("about_btn");
        // A tap on the popup's container is the second way to close it.
        host.click("popup_container");
        assertFalse(shown("version"));
    }

    @Test
    @Config(qualifiers = "+land")
    public void theSkullLeadsToSectionsSkillsAndAPageWhoseHeadersSlideAwayAndBackGoesUp() {
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("img_home_screen_skull");
        assertEquals("Nursing Skills Basics", text("layout_header_label"));
        // Scrolling 120 down pushes the header up (negative translation). Scrolling 60 back, only
        // half way, must bring it fully back to 0.
        host.<ListView>find("list_sections").scrollListBy(120);
        host.idle();
        assertTrue(host.find("layout_header_outer").getTranslationY() < 0);
        host.<ListView>find("list_sections").scrollListBy(-60);
        host.idle();
        assertEquals(0f, host.find("layout_header_outer").getTranslationY(), 0f);

        host.tap("Infection Control");
        assertEquals("Infection Control", text("layout_header_label"));
        host.tap("Hand Hygiene");
        // A skill opens as the module's HTML page, named by skill id (101), from the app's files
        // directory.
        assertTrue(((WebView) host.find("skillView")).getUrl().endsWith("/files/SkillsBasics/101.html"));
        host.back();
        assertEquals("Infection Control", text("layout_header_label"));
        // After each back the menu layout holds exactly one child, so moving up through levels
        // never stacks extra menus.
        assertEquals(1, host.<ViewGroup>find("menuLayout").getChildCount());
        host.back();
        assertEquals("Nursing Skills Basics", text("layout_header_label"));
        assertEquals(1, host.<ViewGroup>find("menuLayout").getChildCount());
        host.back();
        assertTrue(shown("img_home_screen_skull"));
    }

    @Test
    public void aNewerModuleFetchedAgainReplacesTheOpenSections() throws Exception {
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("img_home_screen_skull");
        assertTrue(host.screenText().contains("Infection Control"));
        // The server copy of SkillsBasics is rewritten with a single section and a manifest
        // timestamp above the installed 20160301. Rotating recreates the activity, and the test
        // expects the newer module to replace the open list.
        File module = new File(Host.server().modules(), "SkillsBasics");
        Files.write(new File(module, "sections.json").toPath(),
                "[{\"sectionId\": 3, \"sectionTitle\": \"Wound Care\", \"skills\": [101]}]".getBytes());
        Files.write(new File(module, "SkillsBasics.manifest").toPath(), "20160302".getBytes());
        host.rotate();

        assertEquals(1, host.<ListView>find("list_sections").getAdapter().getCount());
        assertTrue(host.screenText().contains("Wound Care"));
        assertFalse(host.screenText().contains("Infection Control"));
    }

    @Test
    public void withoutAModuleTheSkullSaysToConnectOrToWait() {
        Modules.skipTour(host);
        // Offline before the first start, so no module can be present when the skull is tapped.
        host.online(false);
        host.start(SkillsHubActivity.class);
        host.click("img_home_screen_skull");
        assertEquals("Connect to the internet to download the modules.", ShadowToast.getTextOfLatestToast());

        // The restart happens offline, but the host goes online before the tap, so a download is
        // expected to be under way and a wait dialog is shown instead of the toast.
        host.back();
        host.start(SkillsHubActivity.class);
        host.online(true);
        host.click("img_home_screen_skull");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.screenText().contains("Please wait while the modules download"));
    }

    @Test
    public void theModulesPickerMakesTheOtherModuleCurrentAndItsCourseSkillsPlayVideos() {
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("icon_modules");
        assertTrue(host.top() instanceof ModulesActivity);
        assertEquals("Nursing Class 2016", text("txt_group_name"));
        // Picking a module in ModulesActivity returns to SkillsHubActivity and stores it as
        // current.
        host.tap("SkillsBasics");
        assertTrue(host.top() instanceof SkillsHubActivity);
        assertEquals("SkillsBasics", PrefUtils.getCurrentModuleId(host.app()));

        // The toolbar's modules icon reopens the picker. Choosing SkillsCourse switches the
        // current module and its header at once.
        host.click("skills_hub_toolbar_modules");
        host.tap("SkillsCourse");
        assertEquals("SkillsCourse", PrefUtils.getCurrentModuleId(host.app()));
        assertEquals("Wound Care Course", text("layout_header_label"));
        // Skills of the Course module open SkillVideoActivity rather than an HTML page. The test
        // expects three buttons in its button container.
        host.tap("Dressings");
        host.tap("Wet Dressing");
        assertTrue(host.top() instanceof SkillVideoActivity);
        assertEquals(3, ((android.widget.LinearLayout) host.find("button_container")).getChildCount());
    }

    @Test
    public void aSkillPageOpensItsVideosSkillLogAndLinksAndItsMenuMovesSharesAndBacksUp() throws Exception {
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("img_home_screen_skull");
        host.tap("Infection Control");
        host.tap("Hand Hygiene");
        // The skill toolbar follows the same rule as the section header: it slides up on a 300
        // scroll and returns fully to 0 after scrolling back only 100.
        host.find("skillScrollView").scrollBy(0, 300);
        host.idle();
        assertTrue(host.find("skill_detail_toolbar").getTranslationY() < 0);
        host.find("skillScrollView").scrollBy(0, -100);
        host.idle();
        assertEquals(0f, host.find("skill_detail_toolbar").getTranslationY(), 0f);
        // The video button shows the skill's video thumbnail. Back returns to the skill page
        // before the next button is tried.
        host.click("video");
        assertEquals("Thumbnail hh-demo-1", text("youtubethumbnailview"));
        host.back();
        host.click("skill_log");
        assertEquals("Hand Hygiene", text("skill_title"));
        host.back();
        WebView page = host.find("skillView");
        // A link is handed straight to the page's WebViewClient as if it were tapped. It must load
        // in the separate skill_hyperlink view rather than replacing the skill page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/hand-hygiene-guide");
        host.idle();
        assertEquals("http://127.0.0.1:9/hand-hygiene-guide", shadowOf((WebView) host.find("skill_hyperlink")).getLastLoadedUrl());
        host.back();

        // Next moves from skill 101 to 102 and Prev moves back, reusing the same WebView.
        host.menu("Next");
        assertTrue(page.getUrl().endsWith("/102.html"));
        host.menu("Prev");
        assertTrue(page.getUrl().endsWith("/101.html"));
        host.menu("Share");
        // Share starts a chooser whose EXTRA_INTENT holds the real share intent. The streamed file
        // must begin with the PDF header, read as ISO-8859-1 so each byte maps to one character.
        Intent share = host.outside().get(0).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        File pdf = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        host.menu("Skill Log");
        assertEquals("Hand Hygiene", text("skill_title"));
        host.back();
        // The user here is not linked, so Backup shows the link-account prompt instead of backing
        // up.
        host.menu("Backup");
        assertEquals("Link your account to back up your skill log and upload videos.", text("android:message"));
    }

    /**
     * Reports whether the view with this id name is visible. A lookup that throws
     * IllegalArgumentException means the view is gone, for example a closed popup, and counts as
     * not shown.
     */
    private boolean shown(String id) {
        try {
            return host.find(id).isShown();
        } catch (IllegalArgumentException gone) {
            return false;
        }
    }

    /**
     * Returns the current text of the TextView with this id name.
     */
    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
