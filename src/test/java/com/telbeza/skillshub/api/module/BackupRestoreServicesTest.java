/*
 * Exercises the backup and restore round trip between SkyscapeModuleManager and the host's report
 * server. The test posts a saved backup, then registers three receivers that record events in
 * order. Checking a customer with no backup and then one with a backup gives the availability
 * events. The fetch receiver passes the downloaded data to saveRestoredDataToDB, and the save
 * receiver records the result. Finally the restored rows are read back through SkillLogManager.
 */
package com.telbeza.skillshub.api.module;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.api.module.receiver.BackupAvailabilityReceiver;
import com.telbeza.skillshub.api.module.receiver.RestoreDataFetchReceiver;
import com.telbeza.skillshub.api.module.receiver.RestoreDataSaveReceiver;
import com.telbeza.skillshub.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreServicesTest {

    private final Host host = new Host();
    /**
     * Events from all three receivers collect here in arrival order. The order itself is asserted.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void aSavedBackupIsFoundFetchedAndWrittenBackWithTheSkillsItLeftBlank() throws Exception {
        // Skill 102 carries only its id, while skill 101 has learn and lab times, lab location, an
        // empty clinic time, a proficiency, and one answered question: q1 with id 5001 and answer
        // x.
        post(new JSONObject().put("customerId", "77").put("groupId", 1).put("dateTimeStamp", "2016-03-01 10:00:00")
                .put("modules", new JSONArray().put(new JSONObject().put("moduleName", "SkillsBasics").put("sections", new JSONArray()
                        .put(new JSONObject().put("sectionId", 1).put("skills", new JSONArray()
                                .put(new JSONObject().put("skillId", 102))
                                .put(new JSONObject().put("skillId", 101).put("learn", "2016-02-01 09:00:00")
                                        .put("practice_lab_datetime", "2016-02-02 09:00:00").put("practice_lab_location_ns", "1.5")
                                        .put("practice_lab_location_ew", "2.5").put("practice_clinic_datetime", "")
                                        .put("practice_lab_proficiency", "Competent").put("q1", 1).put("qid1", 5001).put("ua1", "x"))))))));
        new BackupAvailabilityReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("backup " + intent.getBooleanExtra(IS_BACKUP_AVAILABLE, false));
            }
        }.registerListener(host.app());
        // Overriding processRestoredData to call saveRestoredDataToDB links the fetch to the save,
        // which in turn sends the broadcast that the save receiver records.
        new RestoreDataFetchReceiver() {
            @Override
            protected void processRestoredData(Intent intent) {
                SkyscapeModuleManager.saveRestoredDataToDB(host.app(), intent.getStringExtra("restore_data"));
            }
        }.registerListener(host.app());
        new RestoreDataSaveReceiver() {
            @Override
            protected void updateRestoreProgress(Intent intent) {
                events.add("saved " + intent.getBooleanExtra("is_restore_data_saved", false));
            }
        }.registerListener(host.app());

        // Customer 78 has no backup, so the first check must report false before customer 77's
        // check reports true.
        SkyscapeModuleManager.checkForBackupOnServer(host.app(), "78");
        SkyscapeModuleManager.checkForBackupOnServer(host.app(), "77");
        SkyscapeModuleManager.restoreDataFromServer(host.app(), "77");
        host.idle();

        // Both availability answers and then a successful save, in exactly that order.
        assertEquals("[backup false, backup true, saved true]", events.toString());
        SkillLogManager log = new SkillLogManager(host.app().getContentResolver());
        SkillLogStatus hygiene = log.getSkillLogStatus(77, "SkillsBasics", 101);
        assertEquals("2016-02-01 09:00:00", hygiene.getLearnTimeStamp());
        // A non-empty lab datetime turns into practiced-in-lab 1. The empty clinic datetime turns
        // into 0.
        assertEquals(1, hygiene.getIsPracticedInLab());
        assertEquals("1.5", hygiene.getLocationNSLab());
        assertEquals(0, hygiene.getIsPracticedInClinic());
        assertEquals("Competent", log.getSignOffData(77, "SkillsBasics", 101).getProficiencyLab());
        // The answer for question id 5001 is the value stored as ua1.
        assertEquals("x", log.getStatusOfQuestion(77, "SkillsBasics", 101, 5001).getAnswer());
        // A skill sent with only its id is saved as not learned.
        assertEquals(0, log.getSkillLearnedStatus(77, "SkillsBasics", 102));
    }

    /**
     * Posts a backup JSON to the report endpoint and fails the test unless the server answers 200.
     */
    private static void post(JSONObject backup) throws Exception {
        assertEquals(200, Host.post("/api/report/save", backup).getResponseCode());
    }
}
