/*
 * Tests for uploading practice videos from the skill log through UploadActivity. signIn stores a
 * linked account with customer id 42, and video writes a five-byte file for the host to return
 * from the picker. A finished upload must land on the host's server under a key built from
 * customer, module, section, skill and lab or clinic. The skill log and the latest backup must
 * also record that key. Offline uploads wait and can be paused, resumed, cancelled and deleted.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;
import com.telbeza.skillshub.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    private final Host host = new Host();

    @Test
    public void aPickedVideoUploadsIsLoggedAndBackedUp() throws Exception {
        // Uploads need a linked account. Without signIn the flow stops at a prompt, as the last
        // test shows.
        signIn();
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        // The lab status image opens the lab practice row, whose upload icon leads to
        // UploadActivity.
        host.click("lab_status_img");
        host.click("img_video_upload_lab");
        assertTrue(host.top() instanceof UploadActivity);
        host.click("buttonUploadVideo");
        host.pick(video());
        host.idle();

        // Expected key layout:
        // App_Student_Data/customer/SkillsHub/Videos/module_section_skill_lab.mp4. For customer
        // 42, SkillsBasics, section 1 and skill 101 this gives SkillsBasics_1_101_lab.mp4. The
        // server stores the object under the Telbeza/ prefix.
        String key = "App_Student_Data/42/SkillsHub/Videos/SkillsBasics_1_101_lab.mp4";
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Host.server().object("Telbeza/" + key));
        assertEquals(key, new SkillLogManager(host.app().getContentResolver()).getSkillLogStatus(42, "SkillsBasics", 101).getVideoLab());
        assertEquals("COMPLETED 100%", text("text_state"));
        // The last backup posted for customer 42 must carry the key as the skill's
        // practice_lab_video.
        List<JSONObject> backups = Host.server().backups("42");
        assertEquals(key, backups.get(backups.size() - 1).getJSONArray("modules").getJSONObject(0).getJSONArray("sections")
                .getJSONObject(0).getJSONArray("skills").getJSONObject(0).getString("practice_lab_video"));
    }

    @Test
    public void theSelectedUploadPausesResumesCancelsAndIsDeleted() throws Exception {
        signIn();
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        host.click("clinic_status_img");
        host.click("img_video_upload_clinic");
        // Going offline before picking the file keeps the new upload at WAITING_FOR_NETWORK 0%.
        host.online(false);
        host.click("buttonUploadVideo");
        host.pick(video());
        assertEquals("WAITING_FOR_NETWORK 0%", text("text_state"));
        // Tapping the row with the file name selects that upload for the pause, resume, cancel and
        // delete buttons.
        host.tap("practice.mp4");
        host.click("buttonPause");
        assertEquals("PAUSED 0%", text("text_state"));
        host.click("buttonResume");
        // Resume returns it to waiting, not running, because the host is still offline.
        assertEquals("WAITING_FOR_NETWORK 0%", text("text_state"));
        host.click("buttonCancel");
        assertEquals("CANCELED 0%", text("text_state"));
        host.click("buttonDelete");
        assertEquals(0, host.<RecyclerView>find("uploadVideoRecyclerView").getAdapter().getItemCount());
        // The deleted upload leaves the list empty, and nothing is stored on the server under the
        // clinic key.
        assertNull(Host.server().object("Telbeza/App_Student_Data/42/SkillsHub/Videos/SkillsBasics_1_101_clinic.mp4"));
    }

    @Test
    public void anAnonymousUserIsAskedToLinkAnAccount() {
        // No signIn, so the user is anonymous.
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        host.click("lab_status_img");
        host.click("img_video_upload_lab");
        // The upload icon stays on SkillLogActivity and shows the link-account message instead of
        // opening UploadActivity.
        assertTrue(host.top() instanceof SkillLogActivity);
        assertEquals("Link your account to back up your skill log and upload videos.", text("android:message"));
    }

    /**
     * Marks customer 42 as a linked account. The upload key and the backup lookup both use this
     * id.
     */
    private void signIn() {
        PrefUtils.setSkyscapeCustomerId(host.app(), "42");
        PrefUtils.setSkyscapeUserName(host.app(), "ada@example.com");
        PrefUtils.markSkyscapeAccountLinkStatus(host.app(), true);
    }

    /**
     * Writes five known bytes so the uploaded object can be compared byte for byte.
     */
    private File video() throws Exception {
        File video = new File(host.app().getCacheDir(), "practice.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3, 4, 5});
        return video;
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
