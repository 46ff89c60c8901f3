/*
 * Checks that SkillsHubClientActivity's console prints the installed module tree: module, then
 * section, then skill with its file URL, then question, each level indented one more tab.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkillsHubClientActivityTest {

    @Test
    public void theConsolePrintsTheTreeOfInstalledModules() {
        Host host = new Host();
        // SkillsHubActivity runs first so the modules are downloaded before the console lists
        // them.
        host.start(SkillsHubActivity.class);

        String console = ((TextView) host.start(SkillsHubClientActivity.class).findViewById(R.id.console)).getText().toString();

        assertTrue(console, console.contains("Module:SkillsBasics\n\tSection:"));
        assertTrue(console, console.contains("\t\tSkill:Blood Pressure::file://"));
        assertTrue(console, console.contains("\t\t\tQuestion:Put the steps in order.\n"));
        assertTrue(console, console.contains("Module:SkillsCourse\n\tSection:Dressings\n"));
    }
}
