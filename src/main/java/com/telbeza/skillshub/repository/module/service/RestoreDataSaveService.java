/*
 * Writes restored progress for any number of customers into the local database through
 * AttemptRepository, taking the JSON payload from the "restored_data" extra. onHandleWork passes
 * that string to saveRestoredData. saveRestoredData walks data[] customers, then their modules[],
 * sections[] and skills[]. For each skill it updates the practice record, inserts quiz attempts,
 * updates practice feedback and inserts notes. After the walk, whether it finished or was stopped
 * by an exception, sendSaveBroadcast announces completion. Nothing is fetched from the network
 * here; the caller supplies the whole payload.
 */
package com.telbeza.skillshub.repository.module.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.skillshub.data.database.AttemptRepository;
import com.telbeza.skillshub.data.database.model.Attempt;
import com.telbeza.skillshub.data.database.model.PracticeFeedback;
import com.telbeza.skillshub.data.database.model.PracticeRecord;
import com.telbeza.skillshub.data.database.model.Note;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreDataSaveService extends JobIntentService {

    /**
     * Expects
     * {"data":[{"customerId":int,"dateTimeStamp":...,"modules":[{"moduleName":...,"sections":[{"skills":[...]}]}]}]}.
     * The customer id and module name are read per entry, so one payload can restore several
     * customers and modules. An exception ends the walk at that point, and earlier skills stay
     * written.
     */
    private void saveRestoredData(String restoredData) {
        try {

            JSONObject restoredJSON = new JSONObject(restoredData);
            JSONArray groupedUsersDataJSONArray = restoredJSON.getJSONArray("data");
            for(int x = 0; x < groupedUsersDataJSONArray.length(); x++){
                // customerId must convert to an int; otherwise getInt throws and no later customer
                // is restored.
                JSONObject groupedUserDataJSONObject = groupedUsersDataJSONArray.getJSONObject(x);
                //save customer id
                int customerID = groupedUserDataJSONObject.getInt("customerId");

                JSONArray modules = groupedUserDataJSONObject.getJSONArray("modules");

                 // Each module's name keys every record, attempt, feedback and note written for
                 // its skills.
                 for(int m = 0; m < modules.length(); m++){
                     JSONObject moduleJSONObject = modules.getJSONObject(m);
                     //save module name
                     String moduleName = moduleJSONObject.getString("moduleName");

                     //get sections and save them
                     JSONArray sections = moduleJSONObject.getJSONArray("sections");

                     for (int sectionNum = 0; sectionNum < sections.length(); sectionNum++) {
                         JSONArray skills = sections.getJSONObject(sectionNum).getJSONArray("skills");

                         for (int skillNum = 0; skillNum < skills.length(); skillNum++) {

                             JSONObject skillObject = skills.getJSONObject(skillNum);
                             int skillId = skillObject.getInt("skillId");

                             AttemptRepository attemptRepository = new AttemptRepository(getContentResolver());
                             // The stored record is loaded first, and only its learn, lab and
                             // clinic fields are overwritten; its other fields keep their stored
                             // values.
                             PracticeRecord practiceRecord = attemptRepository.getPracticeRecord(customerID, moduleName, skillId);

                             //Standard Proficiency. When learn skill is done, this becomes 1 and the learn_timestamp is saved;
                             if (!skillObject.getString("learn").equals("") && !skillObject.getString("learn").equals("null")) {
                                 // "" and "null" both count as not learned, "null" being what
                                 // getString returns for a JSON null. The keys learn,
                                 // practice_lab_datetime and practice_clinic_datetime must exist
                                 // on every skill, or the walk stops.
                                 practiceRecord.setLearnTimestamp(skillObject.getString("learn"));
                                 practiceRecord.setStandardProficiency(1);
                                 practiceRecord.setStandardProficiencyTimestamp(skillObject.getString("learn"));
                             } else {
                                 practiceRecord.setLearnTimestamp("");
                                 practiceRecord.setStandardProficiency(0);
                                 practiceRecord.setStandardProficiencyTimestamp("");
                             }

                             //Practice Lab
                             if (!skillObject.getString("practice_lab_datetime").equals("") && !skillObject.getString("practice_lab_datetime").equals("null")) {
                                 // With a lab date, the lab location, video and integer count keys
                                 // are required. Without one, every lab field is cleared and the
                                 // count set to 0.
                                 practiceRecord.setPracticeLabDateTime(skillObject.getString("practice_lab_datetime"));
                                 practiceRecord.setPracticeLabLocationEw(skillObject.getString("practice_lab_location_ew"));
                                 practiceRecord.setPracticeLabLocationNs(skillObject.getString("practice_lab_location_ns"));
                                 practiceRecord.setPracticeLabVideo(skillObject.getString("practice_lab_video"));
                                 practiceRecord.setPracticeLabStatus(1);
                                 practiceRecord.setNumberOfTimesPracticeInLab(skillObject.getInt("number_of_times_practice_in_lab"));
                             } else {
                                 practiceRecord.setPracticeLabDateTime("");
                                 practiceRecord.setPracticeLabLocationEw("");
                                 practiceRecord.setPracticeLabLocationNs("");
                                 practiceRecord.setPracticeLabVideo("");
                                 practiceRecord.setPracticeLabStatus(0);
                                 practiceRecord.setNumberOfTimesPracticeInLab(0);
                             }

                             //Practice Clinic
                             if (!skillObject.getString("practice_clinic_datetime").equals("") && !skillObject.getString("practice_clinic_datetime").equals("null")) {
                                 // Same rule as the lab branch, for the clinic keys.
                                 practiceRecord.setPracticeClinicDateTime(skillObject.getString("practice_clinic_datetime"));
                                 practiceRecord.setPracticeClinicLocationEw(skillObject.getString("practice_clinic_location_ew"));
                                 practiceRecord.setPracticeClinicLocationNs(skillObject.getString("practice_clinic_location_ns"));
                                 practiceRecord.setPracticeClinicVideo(skillObject.getString("practice_clinic_video"));
                                 practiceRecord.setPracticeClinicStatus(1);
                                 practiceRecord.setNumberOfTimesPracticeInClinic(skillObject.getInt("number_of_times_practice_in_clinic"));
                             } else {
                                 practiceRecord.setPracticeClinicDateTime("");
                                 practiceRecord.setPracticeClinicLocationEw("");
                                 practiceRecord.setPracticeClinicLocationNs("");
                                 practiceRecord.setPracticeClinicVideo("");
                                 practiceRecord.setPracticeClinicStatus(0);
                                 practiceRecord.setNumberOfTimesPracticeInClinic(0);
                             }

                             // The record is written only after all three branches succeed, so a
                             // missing key leaves this skill's record untouched and ends the walk.
                             attemptRepository.updatePracticeRecord(customerID, moduleName, skillId, practiceRecord);

                             //Saving Quiz Attempt
                             for (int questionNum = 1; questionNum <= 5; questionNum++) {
                                 // Only qid1 through qid5 are checked; qN and uaN are optional for
                                 // each question present.
                                 if (skillObject.has("qid" + questionNum)) {

                                     try {
                                         Attempt attempt = new Attempt();     //QuizAttempt
                                         attempt.setCustomerId(customerID);
                                         try {
                                             attempt.setQuestionId(skillObject.getInt("qid" + questionNum));
                                             attempt.setSkillId(skillId);
                                             attempt.setModuleName(moduleName);
                                             try {
                                                 if (skillObject.has("q" + questionNum))
                                                     attempt.setQuestionResult(skillObject.getInt("q" + questionNum));
                                                 if (skillObject.has("ua" + questionNum))
                                                     attempt.setUserAnswer(skillObject.getString("ua" + questionNum));
                                                 // The timestamp comes from the customer entry, not
                                                 // the skill, so all of that customer's attempts
                                                 // share it. If dateTimeStamp is missing, getString
                                                 // throws inside the innermost try. Every attempt of
                                                 // that customer is then skipped, while records,
                                                 // feedback and notes are still written.
                                                 attempt.setDateTimeStamp(groupedUserDataJSONObject.getString("dateTimeStamp"));
                                                 attemptRepository.insertAttempt(attempt);
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                             // Only lab and clinic proficiency, text, audio and peer feedback are
                             // set here; the faculty review times and faculty email are not set.
                             PracticeFeedback practiceFeedback = new PracticeFeedback();
                             practiceFeedback.setModuleName(moduleName);
                             practiceFeedback.setSkillId(skillId);
                             practiceFeedback.setCustomerId(customerID);

                             // A missing key or a JSON null stores "" for each of these fields.
                             if (skillObject.has("practice_lab_proficiency") && !skillObject.getString("practice_lab_proficiency").equals("null"))
                                 practiceFeedback.setPracticeLabProficiency(skillObject.getString("practice_lab_proficiency"));
                             else
                                 practiceFeedback.setPracticeLabProficiency("");

                             if (skillObject.has("practice_lab_text") && !skillObject.getString("practice_lab_text").equals("null"))
                                 practiceFeedback.setPracticeLabText(skillObject.getString("practice_lab_text"));
                             else
                                 practiceFeedback.setPracticeLabText("");

                             if (skillObject.has("practice_lab_audio") && !skillObject.getString("practice_lab_audio").equals("null"))
                                 practiceFeedback.setPracticeLabAudio(skillObject.getString("practice_lab_audio"));
                             else
                                 practiceFeedback.setPracticeLabAudio("");

                             if (skillObject.has("practice_clinic_proficiency") && !skillObject.getString("practice_clinic_proficiency").equals("null"))
                                 practiceFeedback.setPracticeClinicProficiency(skillObject.getString("practice_clinic_proficiency"));
                             else
                                 practiceFeedback.setPracticeClinicProficiency("");

                             if (skillObject.has("practice_clinic_text") && !skillObject.getString("practice_clinic_text").equals("null"))
                                 practiceFeedback.setPracticeClinicText(skillObject.getString("practice_clinic_text"));
                             else
                                 practiceFeedback.setPracticeClinicText("");

                             if (skillObject.has("practice_clinic_audio") && !skillObject.getString("practice_clinic_audio").equals("null"))
                                 practiceFeedback.setPracticeClinicAudio(skillObject.getString("practice_clinic_audio"));
                             else
                                 practiceFeedback.setPracticeClinicAudio("");

                             if (skillObject.has("practice_lab_peerfeedback") && !skillObject.getString("practice_lab_peerfeedback").equals("null"))
                                 practiceFeedback.setPracticeLabPeerFeedback(skillObject.getString("practice_lab_peerfeedback"));
                             else
                                 practiceFeedback.setPracticeLabPeerFeedback("");

                             if (skillObject.has("practice_clinic_peerfeedback") && !skillObject.getString("practice_clinic_peerfeedback").equals("null"))
                                 practiceFeedback.setPracticeClinicPeerFeedback(skillObject.getString("practice_clinic_peerfeedback"));
                             else
                                 practiceFeedback.setPracticeClinicPeerFeedback("");

                             attemptRepository.updatePracticeFeedback(customerID, moduleName, skillId, practiceFeedback);

                             //Save Notes
                             ArrayList<Note> notes = new ArrayList<>();
                             // A lab note is kept when non-empty, with type 1001, and
                             // lab_note_date_time_stamp must then exist. A clinic note follows the
                             // same rule with type 1002.
                             if (skillObject.has("lab_note") && !skillObject.getString("lab_note").equals("")) {
                                 Note note = new Note();
                                 note.setNote(skillObject.getString("lab_note"));
                                 note.setDateTimeStamp(skillObject.getString("lab_note_date_time_stamp"));
                                 note.setCustomerId(String.valueOf(customerID));
                                 note.setModuleName(moduleName);
                                 note.setSkillId(skillId);
                                 note.setNoteType(1001);
                                 notes.add(note);
                             }
                             if (skillObject.has("clinic_note") && !skillObject.getString("clinic_note").equals("")) {
                                 Note note = new Note();
                                 note.setNote(skillObject.getString("clinic_note"));
                                 note.setDateTimeStamp(skillObject.getString("clinic_note_date_time_stamp"));
                                 note.setCustomerId(String.valueOf(customerID));
                                 note.setModuleName(moduleName);
                                 note.setSkillId(skillId);
                                 note.setNoteType(1002);
                                 notes.add(note);
                             }
                             // A video_feedback value that is neither JSON null nor an object
                             // makes getJSONObject throw and ends the walk.
                             if (skillObject.has("video_feedback") && !skillObject.isNull("video_feedback")) {
                                 JSONObject videoFeedbackObject = skillObject.getJSONObject("video_feedback");
                                 Iterator<String> iter = videoFeedbackObject.keys();
                                 while (iter.hasNext()) {
                                     String key = iter.next();
                                     Note note = new Note();
                                     JSONObject videoFeedbackInnerObject = videoFeedbackObject.getJSONObject(key);
                                     // Entries whose "notes" is empty are skipped and their Note
                                     // dropped; a missing "notes" key throws and ends the walk.
                                     if(!videoFeedbackInnerObject.getString("notes").equals("") && videoFeedbackInnerObject.get("notes") != null){
                                         note.setNote(videoFeedbackInnerObject.getString("notes"));
                                         note.setDateTimeStamp(videoFeedbackInnerObject.getString("notes_date_time_stamp"));
                                         note.setCustomerId(String.valueOf(customerID));
                                         note.setModuleName(moduleName);
                                         note.setSkillId(skillId);
                                         // The type is the key's digits: "video2" gives 2. A key
                                         // without digits makes parseInt throw.
                                         note.setNoteType(Integer.parseInt(key.replaceAll("[^0-9]", "")));
                                         notes.add(note);
                                     }
                                 }
                             }
                             attemptRepository.insertNotes(notes);
                         }
                     }
                 }
            }
        } catch (Exception e) {
            // Customers, modules and skills after the failing one are not restored, and nothing
            // reports which ones were skipped.
            e.printStackTrace();
        }
        // Placed after the try, so it runs alike after a full walk, a partial walk or a parse
        // failure.
        sendSaveBroadcast();
    }

    /**
     * The extra is always true, so receivers cannot tell from this Intent whether the save
     * completed.
     */
    private void sendSaveBroadcast(){
        Intent saveIntent = new Intent();
        saveIntent.putExtra("is_restore_data_saved", true);
        saveIntent.setAction("com.telbeza.skillshub.restore_save");
        sendBroadcast(saveIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // getExtras() must not be null; the "restored_data" string is passed on without any check.
        String restored_data = intent.getExtras().getString("restored_data");
        saveRestoredData(restored_data);
    }
}
