/*
 * Tests of the passcode screen for the downloaded SkillsBasics module. enter starts the screen
 * with a given intent, types a code and taps OK, then returns the result intent if the screen
 * closed. The asserts cover a faculty code from the module, the code passed in the "passcode"
 * extra, case-insensitive matching, a faculty list rewritten on disk, and a wrong code that keeps
 * the screen open.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;
import com.telbeza.skillshub.runtime.module.utils.ModuleSchemaHelper;
import com.telbeza.skillshub.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PasscodeVerificationActivityTest {

    private final Host host = new Host();

    @Test
    public void aFacultyPasscodeInAnyCaseOrTheModulesCodePassesAndOthersDoNot() throws Exception {
        Modules.download(host);
        PrefUtils.setCurrentModuleId(host.app(), "SkillsBasics");
        // The extra's code 4321 is accepted alongside the module's faculty codes.
        Intent intent = new Intent(host.app(), PasscodeVerificationActivity.class).putExtra("passcode", "4321");

        // A faculty code typed in another case returns that faculty's id, 3; the extra's own code
        // returns 0.
        assertEquals(3, enter(intent, "NURSE42").getIntExtra("faculty_id", -1));
        assertEquals(0, enter(intent, "4321").getIntExtra("faculty_id", -1));
        assertEquals("success", enter(intent, "tutor7").getStringExtra("passcode_verification_status"));
        // Here the extra is "Ward9" and "WARD9" still matches, returning 0.
        assertEquals(0, enter(new Intent(intent).putExtra("passcode", "Ward9"), "WARD9").getIntExtra("faculty_id", -1));
        // Rewriting faculty.json changes which codes pass: Nurse42 keeps id 3, and the entry
        // without a facultyId is expected to come back as 1.
        Files.write(new File(ModuleSchemaHelper.getModuleDirectory(host.app(), "SkillsBasics"), "faculty.json").toPath(),
                "[{\"facultyId\": 3, \"passcode\": \"Nurse42\"}, {\"passcode\": \"Aide9\"}]".getBytes());
        assertEquals(1, enter(intent, "aide9").getIntExtra("faculty_id", -1));
        // With one digit off there is no result, only a dialog. After the dialog the field is
        // empty and OK is hidden.
        assertNull(enter(intent, "4322"));
        assertEquals("The passcode is not correct.", text("android:message"));
        host.back();
        assertEquals("", text("txt_passcode"));
        assertEquals(View.GONE, host.find("btn_ok").getVisibility());
    }

    /** Types a passcode and taps OK: the result the screen closes with, or null while it stays. */
    private Intent enter(Intent intent, String passcode) {
        Activity screen = host.start(intent);
        host.type("txt_passcode", passcode);
        host.click("btn_ok");
        // isFinishing tells whether OK closed the screen; otherwise the helper returns null.
        return screen.isFinishing() ? shadowOf(screen).getResultIntent() : null;
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
