/*
 * Downloads one user's saved progress for a module and group from a remote restore endpoint and
 * writes it into the local database through AttemptRepository. Work is queued with enqueueRestore,
 * and JobIntentService then calls onHandleWork on a background thread. onHandleWork skips the user
 * id "anonymous" and otherwise calls fetchRestoreData. That method makes a blocking Retrofit call
 * and reads the raw body into a string. Only when the JSON "status" is "success" does it pass the
 * same string to saveRestoredSkills and then send an action-only broadcast. saveRestoredSkills
 * walks data.sections[].skills[] and, for each skill, updates the practice record, inserts quiz
 * attempts, updates practice feedback and inserts notes, in that order.
 */
package com.telbeza.skillshub.repository.module.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.telbeza.skillshub.data.database.AttemptRepository;
import com.telbeza.skillshub.data.database.model.Attempt;
import com.telbeza.skillshub.data.database.model.PracticeFeedback;
import com.telbeza.skillshub.data.database.model.PracticeRecord;
import com.telbeza.skillshub.data.database.model.Note;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreDataFetchService extends JobIntentService {

    /**
     * Queues the Intent for this service under job id 1004; JobIntentService expects one fixed id
     * per service class. The Intent must carry the extras read in onHandleWork.
     */
    public static void enqueueRestore(Context context, Intent work) {
        enqueueWork(context, RestoreDataFetchService.class, 1004, work);
        Log.i("RestoreSignOffData", "enqueueWork");
    }

    /**
     * Every exception is logged and swallowed, so a network, HTTP or parsing failure leaves local
     * data untouched and sends no broadcast. Example: userID "42", currentModuleId "m7" and group
     * 3 give a base URL ending in /42/m7/3/.
     */
    private void fetchRestoreData(String userID, String currentModuleId, int currentModuleGroupId) {
        try {
            String baseUrl;

            // The ids are joined as path segments with File.separator, which is "/" on Android.
            // String concatenation turns a null currentModuleId into the text "null" in the path.
            baseUrl = "https://app.example/api/report/restore" + File.separator
                    + userID + File.separator
                    + currentModuleId + File.separator
                    + currentModuleGroupId;

            // Retrofit's baseUrl rejects a URL that does not end in "/", so the slash is added
            // when missing.
            if (!baseUrl.endsWith("/"))
                baseUrl += "/";

            // A new Retrofit instance is built on every call because the base URL embeds the user,
            // module and group ids.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RestoreDataApi restoreDataApi = retrofit.create(RestoreDataApi.class);
            Call<ResponseBody> restoreDataCall = restoreDataApi.getRestoreData();

            // execute() blocks until the response arrives, which works here because onHandleWork
            // runs off the main thread. Connection errors and timeouts throw into the catch below.
            Response<ResponseBody> response = restoreDataCall.execute();

            BufferedReader reader = null;
            // The error body is read as well as the success body, so a non-2xx reply that holds
            // JSON still reaches the status check. A non-JSON body makes the JSONObject
            // constructor throw instead.
            if(response.isSuccessful()){
                reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
            }
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Each line break is replaced by a space, which JSON accepts as whitespace between
                // tokens.
                stringBuilder.append(line + " ");
            }
            String stringResponse = stringBuilder.toString();
            JSONObject jsonObject = new JSONObject(stringResponse);
            // getString throws when "status" is missing, and the catch logs that; any status other
            // than "success" only logs the failure.
            if(jsonObject.getString("status") != null && jsonObject.getString("status").equals("success")){
                // saveRestoredSkills parses the string again and swallows its own exceptions. The
                // broadcast is therefore sent after it returns, even when saving stopped partway.
                saveRestoredSkills(stringResponse, userID);
                sendRestoreBroadcast(stringResponse);
            } else {
                Log.e("RestoreSignOffData", " RestoreSignOffData Failed");
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("RestoreSignOffData", " RestoreSignOffData Exception ::"+e.getMessage());
        }
    }

    /**
     * Expects {"data":{"moduleName":...,"sections":[{"skills":[...]}]}}. Any exception ends the
     * walk at the current skill: skills already handled stay written, later ones are skipped, and
     * the caller is not told.
     */
    private void saveRestoredSkills(String restoredData, String customerId) {
        try {
            // A non-numeric customerId throws here, before anything is written.
            int customerID = Integer.parseInt(customerId);

            JSONObject jsonObject = new JSONObject(restoredData);
            JSONObject jsonData = jsonObject.getJSONObject("data");

            String moduleName = jsonData.getString("moduleName");

            JSONArray sections = jsonData.getJSONArray("sections");
            for (int sectionNum = 0; sectionNum < sections.length(); sectionNum++) {
                JSONArray skills = sections.getJSONObject(sectionNum).getJSONArray("skills");
                for (int skillNum = 0; skillNum < skills.length(); skillNum++) {
                    JSONObject skillObject = skills.getJSONObject(skillNum);
                    int skillId = skillObject.getInt("skillId");

                    AttemptRepository attemptRepository = new AttemptRepository(getContentResolver());
                    // The stored record for this customer, module and skill is loaded first and
                    // only its learn, lab and clinic fields are overwritten below; its other
                    // fields keep their stored values.
                    PracticeRecord practiceRecord = attemptRepository.getPracticeRecord(customerID, moduleName, skillId);

                    //Standard Proficiency. When learn skill is done, this becomes 1 and the learn_timestamp is saved;
                    if (!skillObject.getString("learn").equals("") && !skillObject.getString("learn").equals("null")) {
                        // Android's JSONObject.getString returns the text "null" for a JSON null,
                        // so "null" is handled like "". A missing "learn" key throws and ends the
                        // whole walk. The learn time also serves as the standard proficiency time.
                        practiceRecord.setLearnTimestamp(skillObject.getString("learn"));
                        practiceRecord.setStandardProficiency(1);
                        practiceRecord.setStandardProficiencyTimestamp(skillObject.getString("learn"));
                    } else {
                        // With no learn time the record is reset, so a skill marked learned
                        // locally but not on the server goes back to 0.
                        practiceRecord.setLearnTimestamp("");
                        practiceRecord.setStandardProficiency(0);
                        practiceRecord.setStandardProficiencyTimestamp("");
                    }

                    //Practice Lab
                    if (!skillObject.getString("practice_lab_datetime").equals("") && !skillObject.getString("practice_lab_datetime").equals("null")) {
                        // A lab date turns on this branch. practice_lab_location_ew,
                        // practice_lab_location_ns, practice_lab_video and an integer
                        // number_of_times_practice_in_lab must then be present, or the walk stops
                        // before this skill is written.
                        practiceRecord.setPracticeLabDateTime(skillObject.getString("practice_lab_datetime"));
                        practiceRecord.setPracticeLabLocationEw(skillObject.getString("practice_lab_location_ew"));
                        practiceRecord.setPracticeLabLocationNs(skillObject.getString("practice_lab_location_ns"));
                        practiceRecord.setPracticeLabVideo(skillObject.getString("practice_lab_video"));
                        practiceRecord.setPracticeLabStatus(1);
                        practiceRecord.setNumberOfTimesPracticeInLab(skillObject.getInt("number_of_times_practice_in_lab"));
                    } else {
                        // Without a lab date every lab field is cleared and the count set to 0,
                        // whatever was stored.
                        practiceRecord.setPracticeLabDateTime("");
                        practiceRecord.setPracticeLabLocationEw("");
                        practiceRecord.setPracticeLabLocationNs("");
                        practiceRecord.setPracticeLabVideo("");
                        practiceRecord.setPracticeLabStatus(0);
                        practiceRecord.setNumberOfTimesPracticeInLab(0);
                    }

                    //Practice Clinic
                    if (!skillObject.getString("practice_clinic_datetime").equals("") && !skillObject.getString("practice_clinic_datetime").equals("null")) {
                        // Same rule as the lab branch, applied to the clinic keys.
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

                    // The record is written only after all three branches succeed, so a missing
                    // key in any of them leaves this skill's stored record unchanged.
                    attemptRepository.updatePracticeRecord(customerID, moduleName, skillId, practiceRecord);

                    //Saving Quiz Attempt
                    for (int questionNum = 1; questionNum <= 5; questionNum++) {
                        // Checks qid1 through qid5 only; a missing qidN skips that question.
                        // Example: keys qid1, q1, ua1 and qid3 give two attempts, the first with
                        // result and answer, the second with neither.
                        if (skillObject.has("qid" + questionNum)) {

                            // The nested try blocks confine a bad value, such as a non-integer
                            // qidN or qN, to its own question. That question is not inserted and
                            // the loop moves on.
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
                    // A new feedback object is built instead of loading the stored one, so its
                    // values come only from the server reply. Each key is optional, and a missing
                    // key or JSON null becomes "".
                    PracticeFeedback practiceFeedback = new PracticeFeedback();
                    practiceFeedback.setModuleName(moduleName);
                    practiceFeedback.setSkillId(skillId);
                    practiceFeedback.setCustomerId(customerID);

                    if (skillObject.has("facultyReviewDateAndTimeStampForLab") && !skillObject.getString("facultyReviewDateAndTimeStampForLab").equals("null"))
                        practiceFeedback.setFacultyReviewDateTimeForLab(skillObject.getString("facultyReviewDateAndTimeStampForLab"));
                    else
                        practiceFeedback.setFacultyReviewDateTimeForLab("");

                    if (skillObject.has("facultyReviewDateAndTimeStampForClinic") && !skillObject.getString("facultyReviewDateAndTimeStampForClinic").equals("null"))
                        practiceFeedback.setFacultyReviewDateTimeForClinic(skillObject.getString("facultyReviewDateAndTimeStampForClinic"));
                    else
                        practiceFeedback.setFacultyReviewDateTimeForClinic("");

                    if (skillObject.has("facultyEmailId") && !skillObject.getString("facultyEmailId").equals("null"))
                        practiceFeedback.setFacultyEmailId(skillObject.getString("facultyEmailId"));
                    else
                        practiceFeedback.setFacultyEmailId("");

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
                    // A lab note is kept only when non-empty, with type 1001, and
                    // lab_note_date_time_stamp must then exist. The clinic note below follows the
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
                    // getJSONObject throws if "video_feedback" holds anything other than an
                    // object or JSON null. That ends the whole restore loop.
                    if (skillObject.has("video_feedback") && !skillObject.isNull("video_feedback")) {
                        JSONObject videoFeedbackObject = skillObject.getJSONObject("video_feedback");
                        // Each key of video_feedback yields one note. Its value must be an object
                        // holding "notes" and "notes_date_time_stamp".
                        Iterator<String> iter = videoFeedbackObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Note note = new Note();
                            JSONObject videoFeedbackInnerObject = videoFeedbackObject.getJSONObject(key);
                            note.setNote(videoFeedbackInnerObject.getString("notes"));
                            note.setDateTimeStamp(videoFeedbackInnerObject.getString("notes_date_time_stamp"));
                            note.setCustomerId(String.valueOf(customerID));
                            note.setModuleName(moduleName);
                            note.setSkillId(skillId);
                            // The note type is the key's digits with everything else stripped:
                            // "video3" gives 3 and "v1x2" gives 12. A key with no digits makes
                            // parseInt throw and ends the walk.
                            note.setNoteType(Integer.parseInt(key.replaceAll("[^0-9]", "")));
                            notes.add(note);
                        }
                    }
                    // Called for every skill, even when the list is empty.
                    attemptRepository.insertNotes(notes);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an Intent with only the action set; listeners learn that a restore finished, not what
     * it contained.
     */
    private void sendRestoreBroadcast(String restoreData){
        Intent intent = new Intent();
        intent.setAction("SIGNOFF_RESTORE_DATA_ACTION");
        sendBroadcast(intent);
    }

    /**
     * The Intent must have extras with a non-null "user_id", or getExtras() or equals throws. A
     * missing "current_group_id" reads as 0. For "anonymous" nothing is fetched and no broadcast
     * is sent.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        String userID = intent.getExtras().getString("user_id");
        String currentModuleId = intent.getExtras().getString("current_module_id");
        int currentModuleGroupId = intent.getExtras().getInt("current_group_id");
        if(!userID.equals("anonymous")) {
            fetchRestoreData(userID, currentModuleId, currentModuleGroupId);
        }
    }
}
