/*
 * Robolectric tests of account linking and skill log backups on the home screen, against the test
 * server behind Host. Log entries belong to a customer id, with 0 for the anonymous user. Linking
 * moves them to the account, offers to restore a backup left on the server, and then either
 * restores it or keeps the device's log. The backup menu and a finished video upload post the log
 * to the server by group and upload recordings, but not while a restore is running.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.util.Constants;
import com.telbeza.skillshub.util.S3Util;
import com.telbeza.skillshub.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkillsHubAccountTest {

    private final Host host = new Host();

    @Test
    public void withoutTheSmlAppTheNameOpensLoginAndTheAnonymousLogMovesToTheNewAccount() throws Exception {
        String id = LoginActivityTest.register("grace@example.com", "secret1");
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        // Skill 101 is learned while the log still belongs to customer 0.
        log().markSkillLearned(0, "SkillsBasics", 101, 1, 0, 0);
        // With no SML app installed, tapping the user name opens the login screen.
        host.click("txt_skyscape_user");
        assertTrue(host.top() instanceof LoginActivity);
        host.type("emailEditText", "grace@example.com");
        host.type("passwordEditText", "secret1");
        host.click("loginButton");

        assertTrue(host.top() instanceof SkillsHubActivity);
        assertEquals("grace@example.com", text("txt_skyscape_user"));
        // After login the entry is found under the new id and no longer under 0.
        assertEquals(1, log().getSkillLearnedStatus(Integer.parseInt(id), "SkillsBasics", 101));
        assertEquals(0, log().getSkillLearnedStatus(0, "SkillsBasics", 101));
    }

    @Test
    public void aLinkedSmlAccountRestoresItsBackupThenUnlinksToAnonymous() throws Exception {
        saveBackup("42");
        // Installs an SML app reporting customer 42, so tapping the name offers linking instead of
        // login.
        host.installSml("42", "ada@example.com");
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        host.click("txt_skyscape_user");
        host.click("btn_actlink_now");

        // The group modules notice comes first; after it comes the restore question.
        assertEquals("Your group modules are downloading. They will show in the modules list once ready.", text("android:message"));
        host.back();
        assertEquals("A backup of your skill log is on the server. Restore it?", text("android:message"));
        host.click("android:button1");
        assertEquals("Your skill log is restored.", text("android:message"));
        assertFalse(PrefUtils.isRestoreInProgress(host.app()));
        // The learn time comes from the backup saved above.
        assertEquals("2016-02-01 09:00:00", log().getSkillLogStatus(42, "SkillsBasics", 101).getLearnTimeStamp());
        host.back();
        assertEquals("ada@example.com", text("txt_skyscape_user"));

        // Linking again on a linked account unlinks it, back to "anonymous".
        host.click("txt_skyscape_user");
        host.click("btn_actlink_now");
        assertEquals("anonymous", text("txt_skyscape_user"));
    }

    @Test
    public void refusingTheRestoreAsksAgainAndThenMovesTheAnonymousLog() throws Exception {
        saveBackup("42");
        linkAfterAnAnonymousLog();

        // Declining the restore asks for confirmation, and declining that asks the restore
        // question again.
        host.click("android:button2");
        assertEquals("Without a restore, the backup is replaced by the skill log on this device. Continue?", text("android:message"));
        host.click("android:button2");
        assertEquals("A backup of your skill log is on the server. Restore it?", text("android:message"));
        // After the second refusal and a confirm, the anonymous entry for skill 102 moves to 42
        // and the backup's skill 101 is not restored.
        host.click("android:button2");
        host.click("android:button1");
        assertEquals(1, log().getSkillLearnedStatus(42, "SkillsBasics", 102));
        assertEquals(0, log().getSkillLearnedStatus(42, "SkillsBasics", 101));
    }

    @Test
    public void theMenuBackupPostsEachGroupAndUploadsTheRecordingsButWaitsForARestore() throws Exception {
        signIn();
        // A recording in the audio store, so its upload can be checked by content.
        File recording = new File(DevConfig.getAudioFilesStorePath(host.app()), "SkillsBasics_101_lab.3gp");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[] {7, 7, 7});
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        log().markSkillLearned(42, "SkillsBasics", 101, 1, 0, 0);
        host.click("img_home_screen_skull");
        host.menu("Backup");

        assertEquals("Your skill log is backed up.", text("android:message"));
        List<JSONObject> backups = Host.server().backups("42");
        // There is one backup per group: group 1, holding both modules.
        assertEquals(1, backups.size());
        assertEquals(1, backups.get(0).getInt("groupId"));
        assertEquals(2, backups.get(0).getJSONArray("modules").length());
        // The recording's bytes are stored under the customer's audio path with a "Telbeza/"
        // prefix.
        assertArrayEquals(new byte[] {7, 7, 7}, Host.server().object("Telbeza/App_Student_Data/42/SkillsHub/Audios/SkillsBasics_101_lab.3gp"));

        host.back();
        // With the restore flag set, Backup refuses and the server still holds one backup.
        PrefUtils.markRestoreInProgress(host.app(), true);
        host.menu("Backup");
        assertEquals("A restore is in progress. Please wait until it completes.", text("android:message"));
        assertEquals(1, Host.server().backups("42").size());
    }

    @Test
    public void aFinishedVideoUploadIsLoggedOnReturnToTheHomeScreenAndBackedUp() throws Exception {
        signIn();
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        File video = new File(host.app().getCacheDir(), "practice.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        String key = "App_Student_Data/42/SkillsHub/Videos/SkillsBasics_1_101_clinic.mp4";
        // The upload finishes in the background, but the log is not updated until the home screen
        // comes back.
        S3Util.getTransferUtility(host.app()).upload(Constants.BUCKET_NAME, key, video);
        host.idle();
        assertEquals("", log().getSkillLogStatus(42, "SkillsBasics", 101).getVideoClinic());

        host.click("icon_modules");
        // Leaving for the modules list and returning records the clinic video key and posts a
        // backup.
        host.back();
        assertEquals(key, log().getSkillLogStatus(42, "SkillsBasics", 101).getVideoClinic());
        List<JSONObject> backups = Host.server().backups("42");
        // The newest backup carries the key in the first skill of the first section of the first
        // module.
        assertEquals(key, backups.get(backups.size() - 1).getJSONArray("modules").getJSONObject(0).getJSONArray("sections")
                .getJSONObject(0).getJSONArray("skills").getJSONObject(0).getString("practice_clinic_video"));
    }

    @Test
    public void aBackupThatCannotBeSavedSaysSoAndMovesTheAnonymousLog() throws Exception {
        // This skill entry has no skillId, and the restore is expected to fail.
        saveBackup("42", new JSONObject().put("learn", "2016-02-01 09:00:00"));
        linkAfterAnAnonymousLog();
        host.click("android:button1");

        // The failure is reported, the restore flag is cleared, and the anonymous log still moves
        // to 42.
        assertEquals("The backup could not be restored.", text("android:message"));
        assertFalse(PrefUtils.isRestoreInProgress(host.app()));
        assertEquals(1, log().getSkillLearnedStatus(42, "SkillsBasics", 102));
    }

    /** Links Ada's SML account after skill 102 was learned anonymously, up to the restore question. */
    private void linkAfterAnAnonymousLog() {
        // Links customer 42 after skill 102 was learned anonymously, and stops at the restore
        // question for the caller to answer.
        host.installSml("42", "ada@example.com");
        Modules.skipTour(host);
        host.start(SkillsHubActivity.class);
        log().markSkillLearned(0, "SkillsBasics", 102, 1, 0, 0);
        host.click("txt_skyscape_user");
        host.click("btn_actlink_now");
        host.back();
    }

    private void signIn() {
        // Stores a linked account for customer 42 directly in preferences, with no server call.
        PrefUtils.setSkyscapeCustomerId(host.app(), "42");
        PrefUtils.setSkyscapeUserName(host.app(), "ada@example.com");
        PrefUtils.markSkyscapeAccountLinkStatus(host.app(), true);
    }

    private SkillLogManager log() {
        // A new manager on each call, over the app's content resolver.
        return new SkillLogManager(host.app().getContentResolver());
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }

    /** A backup that another device of this customer left on the server. */
    private static void saveBackup(String customerId) throws Exception {
        // Saves one skill, 101, learned at a fixed time.
        saveBackup(customerId, new JSONObject().put("skillId", 101).put("learn", "2016-02-01 09:00:00"));
    }

    private static void saveBackup(String customerId, JSONObject skill) throws Exception {
        // One backup for group 1 holding SkillsBasics, one section and the given skill.
        JSONObject backup = new JSONObject().put("customerId", customerId).put("groupId", 1).put("dateTimeStamp", "2016-03-01 10:00:00")
                .put("modules", new JSONArray().put(new JSONObject().put("moduleName", "SkillsBasics").put("sections", new JSONArray()
                        .put(new JSONObject().put("sectionId", 1).put("skills", new JSONArray().put(skill))))));
        // The server must accept it with HTTP 200 before the test goes on.
        assertEquals(200, Host.post("/api/report/save", backup).getResponseCode());
    }
}
