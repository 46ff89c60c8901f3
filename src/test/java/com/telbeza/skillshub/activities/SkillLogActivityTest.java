/*
 * Robolectric tests of the skill log screen for skill 101 of SkillsBasics, stored under customer
 * 0. They cover marking the skill learned and unmarking it, and the lab and clinic practice
 * switches with their times, places and video buttons. They also cover recording and saving peer
 * audio feedback, and the faculty sign-off that needs a passcode and a proficiency. Each result is
 * read back through SkillLogManager.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkillLogActivityTest {

    private final Host host = new Host();
    private final SkillLogManager log = new SkillLogManager(host.app().getContentResolver());
    /**
     * Matches a stored time such as "2016-02-01 09:00:00": a four-digit year, then two-digit
     * month, day, hour, minute and second.
     */
    private static final String UTC = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @Test
    public void learnMarksTheSkillLearnedAtAUtcTimeKeepsItAndUnmarksIt() {
        Intent skill = Modules.skillLog(host);
        host.start(skill);
        assertEquals("not yet", text("learn_txt"));
        // Tapping the image records the learn time in that form.
        host.click("learn_img");
        assertEquals("yes", text("learn_txt"));
        assertTrue(log.getSkillLogStatus(0, "SkillsBasics", 101).getLearnTimeStamp().matches(UTC));

        host.back();
        // Reopening the same intent shows the stored state; tapping again clears it to status 0.
        host.start(skill);
        assertEquals("yes", text("learn_txt"));
        host.click("learn_img");
        assertEquals("not yet", text("learn_txt"));
        assertEquals(0, log.getSkillLearnedStatus(0, "SkillsBasics", 101));
    }

    @Test
    public void practiceStoresTheSettingTimeAndPlaceAndEnablesItsVideoButton() {
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        // The lab video button stays inactive until lab practice is marked.
        assertFalse(host.find("img_video_upload_lab").isClickable());
        host.click("lab_status_img");
        // Two taps turn clinic practice on and back off, leaving flag 0 and an empty time.
        host.click("clinic_status_img");
        host.click("clinic_status_img");

        assertEquals("yes", text("lab_status"));
        assertEquals("not yet", text("clinic_status"));
        SkillLogStatus status = log.getSkillLogStatus(0, "SkillsBasics", 101);
        assertEquals(1, status.getIsPracticedInLab());
        assertTrue(status.getLabTimeStamp().matches(UTC));
        // Marking lab practice also stores the place as two strings, checked here against fixed
        // values.
        assertEquals("12.9716", status.getLocationNSLab());
        assertEquals("77.5946", status.getLocationEWLab());
        assertEquals(0, status.getIsPracticedInClinic());
        assertEquals("", status.getClinicTimeStamp());
        // Only the setting marked as practiced gets an active video button.
        assertTrue(host.find("img_video_upload_lab").isClickable());
        assertFalse(host.find("img_video_upload_clinic").isClickable());
    }

    @Test
    public void peerFeedbackIsRecordedMovedToTheAudioStoreAndSaved() {
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        host.click("img_peer_feedback");
        host.click("img_record_audio");
        assertTrue(host.top() instanceof AudioRecordActivity);
        // Done stays hidden on the recorder until something has been recorded.
        assertEquals(View.GONE, host.top().findViewById(com.telbeza.skillshub.R.id.btn_done).getVisibility());
        // Each button toggles: two taps on record start and stop, and two on play start and stop.
        host.click("btn_record");
        host.click("btn_record");
        host.click("btn_play");
        host.click("btn_play");
        // Delete removes recording.m4a from external storage.
        host.click("btn_delete");
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "recording.m4a").exists());
        host.click("btn_record");
        host.click("btn_record");
        host.click("btn_done");

        assertTrue(host.top() instanceof SkillLogActivity);
        // Saving the feedback copies the recording into files/audios under a name built from the
        // module and skill plus "peerfeedback_lab". Its relative path is stored for the lab only.
        host.click("img_done_feedback");
        String name = "SkillsBasics_1_101_peerfeedback_lab.m4a";
        assertTrue(new File(host.app().getFilesDir(), "audios/" + name).exists());
        assertEquals("App_Student_Data/0/SkillsHub/Audios/" + name, log.getSignOffData(0, "SkillsBasics", 101).getPeerAudioFeedbackLab());
        assertNull(log.getSignOffData(0, "SkillsBasics", 101).getPeerAudioFeedbackClinic());
    }

    @Test
    public void facultySignOffNeedsAPasscodeThenSavesTheProficiencyAfterConfirming() {
        host.start(Modules.skillLog(host));
        host.tap("PRACTICE");
        host.click("lab_status_img");
        // Sign-off opens the passcode screen, and 1111 is refused with a dialog.
        host.click("instructor_sign_off_txt");
        host.type("txt_passcode", "1111");
        host.click("btn_ok");
        assertEquals("The passcode is not correct.", text("android:message"));
        host.back();
        // The padded code is accepted, so surrounding spaces are ignored, and the skill log screen
        // comes back.
        host.type("txt_passcode", " 4321 ");
        host.click("btn_ok");

        assertTrue(host.top() instanceof SkillLogActivity);
        Spinner proficiency = host.find("spinner_proficiency");
        // The spinner starts on a prompt that is not an item, with four entries in all. The done
        // button stays hidden until a choice is made.
        assertEquals("Select proficiency", ((TextView) proficiency.getSelectedView()).getText().toString());
        assertNull(proficiency.getSelectedItem());
        assertEquals(4, proficiency.getCount());
        assertEquals(View.GONE, host.find("img_done_feedback").getVisibility());
        proficiency.setSelection(1);
        host.idle();
        host.click("img_done_feedback");
        // With no comments and no audio, saving asks first, and the first button confirms.
        assertEquals("The sign-off has no comments or no recorded audio. Save it anyway?", text("android:message"));
        host.click("android:button1");

        SignOffData signOff = log.getSignOffData(0, "SkillsBasics", 101);
        // Entry 1 is stored as "Proficient" for the lab with empty comments; the clinic stays
        // unset.
        assertEquals("Proficient", signOff.getProficiencyLab());
        assertEquals("", signOff.getCommentsLab());
        assertNull(signOff.getProficiencyClinic());
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
