/*
 * Writes a restored backup into the local skill-log store. The service takes a JSON string from an
 * intent extra and walks its groups, modules, sections and skills. For each skill it rewrites the
 * skill log status, up to five question statuses and the sign-off data through SkillLogManager.
 * onHandleIntent runs on the IntentService worker thread, which handles queued intents one at a
 * time. When the walk ends, whether normally or by an exception, a broadcast reports whether it
 * finished without error.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.IntentService;
import android.content.Intent;

import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.models.QuestionStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreDataSaveService extends IntentService {

    /**
     * Extra key under which the caller puts the whole restore payload as JSON text; nothing else
     * is read from the intent.
     */
    private static final String RESTORED_DATA = "restored_data";

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public RestoreDataSaveService(String name) {
        super(name);
    }

    /**
     * Android instantiates the service through this no-argument constructor, and the simple class
     * name becomes the worker thread's name.
     */
    public RestoreDataSaveService() {
        super(RestoreDataSaveService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // This read happens before the try in saveRestoredDataToDB, so an intent with no extras
        // throws here and no broadcast is sent. A missing string passes null on, which fails
        // parsing inside the try and yields a false broadcast.
        String restoredData = intent.getExtras().getString(RESTORED_DATA);
        saveRestoredDataToDB(restoredData);
    }

    private void saveRestoredDataToDB(String restoredData) {
        // Stays true unless an exception escapes the nested loops; failures inside a question slot
        // are caught separately and do not clear it.
        boolean saved = true;

        try {
            JSONObject restoredDataJson = new JSONObject(restoredData);
            // Expected shape: data is an array of groups, each with customerId, dateTimeStamp and
            // modules. Each module has moduleName and sections, and each section has skills. A
            // required key that is missing throws JSONException and stops the whole restore at
            // that point.
            JSONArray array = restoredDataJson.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {

                JSONObject groupData = array.getJSONObject(i);

                // customerId keys every record written for this group's skills.
                int currentUserID = groupData.getInt("customerId");

                //Iterate through modules
                JSONArray modulesArray = groupData.getJSONArray("modules");
                for (int moduleNum = 0; moduleNum < modulesArray.length(); moduleNum++) {
                    JSONObject moduleSelected = modulesArray.getJSONObject(moduleNum);
                    String moduleID = moduleSelected.getString("moduleName");
                    JSONArray sectionsArray = moduleSelected.getJSONArray("sections");

                    //iterate through sections
                    for (int sectionNum = 0; sectionNum < sectionsArray.length(); sectionNum++) {

                        JSONObject sectionSelected = sectionsArray.getJSONObject(sectionNum);
                        JSONArray skillsArray = sectionSelected.getJSONArray("skills");

                        //iterate through skills
                        for (int skillNum = 0; skillNum < skillsArray.length(); skillNum++) {

                            JSONObject skillSelected = skillsArray.getJSONObject(skillNum);
                            int skillID = skillSelected.getInt("skillId");

                            // A new manager over the service's ContentResolver is built for each
                            // skill. The stored status is fetched and then modified, not built
                            // from scratch.
                            SkillLogManager skillLogManager = new SkillLogManager(getContentResolver());
                            SkillLogStatus skillLogStatus = skillLogManager.getSkillLogStatus(currentUserID, moduleID, skillID);

                            //SkillLogStatus Learned Status
                            if (!skillSelected.getString("learn").equals("") && !skillSelected.getString("learn").equals("null")) {
                                skillLogStatus.setDateTime(skillSelected.getString("learn"));
                                skillLogStatus.setLearnTimeStamp(skillSelected.getString("learn"));
                                skillLogStatus.setIsLearned(SkillLogManager.SKILL_LEARNED);
                            } else {
                                skillLogStatus.setDateTime("");
                                skillLogStatus.setLearnTimeStamp("");
                                skillLogStatus.setIsLearned(SkillLogManager.SKILL_NOT_YET_LEARNED);
                            }

                            //SkillLogStatus Lab Status
                            if (!skillSelected.getString("practice_lab_datetime").equals("") && !skillSelected.getString("practice_lab_datetime").equals("null")) {
                                skillLogStatus.setLabTimeStamp(skillSelected.getString("practice_lab_datetime"));
                                skillLogStatus.setLocationEWLab(skillSelected.getString("practice_lab_location_ew"));
                                skillLogStatus.setLocationNSLab(skillSelected.getString("practice_lab_location_ns"));
                                skillLogStatus.setVideoLab(skillSelected.getString("practice_lab_video"));
                                skillLogStatus.setIsPracticedInLab(SkillLogManager.SKILL_PRACTICED_IN_LAB);
                            } else {
                                skillLogStatus.setLabTimeStamp("");
                                skillLogStatus.setLocationEWLab("");
                                skillLogStatus.setLocationNSLab("");
                                skillLogStatus.setVideoLab("");
                                skillLogStatus.setIsPracticedInLab(SkillLogManager.NOT_YET_PRACTICED_IN_LAB);
                            }

                            //SkillLogStatus Clinic Status
                            if (!skillSelected.getString("practice_clinic_datetime").equals("") && !skillSelected.getString("practice_clinic_datetime").equals("null")) {
                                skillLogStatus.setClinicTimeStamp(skillSelected.getString("practice_clinic_datetime"));
                                skillLogStatus.setLocationEWClinic(skillSelected.getString("practice_clinic_location_ew"));
                                skillLogStatus.setLocationNSClinic(skillSelected.getString("practice_clinic_location_ns"));
                                skillLogStatus.setVideoClinic(skillSelected.getString("practice_clinic_video"));
                                skillLogStatus.setIsPracticedInClinic(SkillLogManager.SKILL_PRACTICED_IN_CLINIC);
                            } else {
                                skillLogStatus.setClinicTimeStamp("");
                                skillLogStatus.setLocationEWClinic("");
                                skillLogStatus.setLocationNSClinic("");
                                skillLogStatus.setVideoClinic("");
                                skillLogStatus.setIsPracticedInClinic(SkillLogManager.NOT_YET_PRACTICED_IN_CLINIC);
                            }

                            //Save SkilLogStatus
                            skillLogManager.saveSkillLogStatus(currentUserID, moduleID, skillID, skillLogStatus);

                            //Question status
                            for (int questionNum = 1; questionNum <= 5; questionNum++) {
                                if (skillSelected.has("qid" + questionNum)) {
                                    // Each slot has its own try, so a bad value such as a
                                    // non-integer qidN, or a group without dateTimeStamp, skips
                                    // only that question.
                                    try {
                                        QuestionStatus questionStatus = new QuestionStatus();
                                        questionStatus.setUserId(currentUserID);
                                        questionStatus.setQuestionId(skillSelected.getInt("qid" + questionNum));
                                        questionStatus.setSkillId(skillID);
                                        questionStatus.setModuleId(moduleID);

                                        if (skillSelected.has("q" + questionNum)) {
                                            questionStatus.setStatus(skillSelected.getInt("q" + questionNum));
                                        }
                                        if (skillSelected.has("ua" + questionNum)) {
                                            questionStatus.setAnswer(skillSelected.getString("ua" + questionNum));
                                        }
                                        // Questions take the group-level timestamp, not a
                                        // per-skill date.
                                        questionStatus.setDateTime(groupData.getString("dateTimeStamp"));

                                        //Save Question Status.
                                        skillLogManager.saveQuestionStatus(questionStatus);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            //Signoff data
                            SignOffData signOffData = new SignOffData();
                            signOffData.setModuleId(moduleID);
                            signOffData.setSkillId(skillID);
                            signOffData.setUserId(currentUserID);
                            // Unlike the question reads, this read has no inner try. A group
                            // without dateTimeStamp therefore aborts the whole restore here, after
                            // that group's first skill status has been saved.
                            signOffData.setDateTime(groupData.getString("dateTimeStamp"));

                            // The sign-off keys are optional: a missing key or the text "null"
                            // stores an empty string, so every sign-off field is set to a non-null
                            // string.
                            if (skillSelected.has("practice_lab_proficiency") && !skillSelected.getString("practice_lab_proficiency").equals("null")) {
                                signOffData.setProficiencyLab(skillSelected.getString("practice_lab_proficiency"));
                            } else {
                                signOffData.setProficiencyLab("");
                            }

                            if (skillSelected.has("practice_lab_text") && !skillSelected.getString("practice_lab_text").equals("null")) {
                                signOffData.setCommentsLab(skillSelected.getString("practice_lab_text"));
                            } else {
                                signOffData.setCommentsLab("");
                            }

                            if (skillSelected.has("practice_lab_audio") && !skillSelected.getString("practice_lab_audio").equals("null")) {
                                signOffData.setAudioCommentsLab(skillSelected.getString("practice_lab_audio"));
                            } else {
                                signOffData.setAudioCommentsLab("");
                            }

                            if (skillSelected.has("practice_clinic_proficiency") && !skillSelected.getString("practice_clinic_proficiency").equals("null")) {
                                signOffData.setProficiencyClinic(skillSelected.getString("practice_clinic_proficiency"));
                            } else {
                                signOffData.setProficiencyClinic("");
                            }

                            if (skillSelected.has("practice_clinic_text") && !skillSelected.getString("practice_clinic_text").equals("null")) {
                                signOffData.setCommentsClinic(skillSelected.getString("practice_clinic_text"));
                            } else {
                                signOffData.setCommentsClinic("");
                            }
                            if (skillSelected.has("practice_clinic_audio") && !skillSelected.getString("practice_clinic_audio").equals("null")) {
                                signOffData.setAudioCommentsClinic(skillSelected.getString("practice_clinic_audio"));
                            } else {
                                signOffData.setAudioCommentsClinic("");
                            }

                            // Peer feedback for lab and clinic follows the same optional-key rule.
                            if (skillSelected.has("practice_lab_peerfeedback") && !skillSelected.getString("practice_lab_peerfeedback").equals("null")) {
                                signOffData.setPeerAudioFeedbackLab(skillSelected.getString("practice_lab_peerfeedback"));
                            } else {
                                signOffData.setPeerAudioFeedbackLab("");
                            }
                            if (skillSelected.has("practice_clinic_peerfeedback") && !skillSelected.getString("practice_clinic_peerfeedback").equals("null")) {
                                signOffData.setPeerAudioFeedbackClinic(skillSelected.getString("practice_clinic_peerfeedback"));
                            } else {
                                signOffData.setPeerAudioFeedbackClinic("");
                            }

                            // Sign-off is written last for each skill, after its status and
                            // questions.
                            skillLogManager.saveSignOffData(currentUserID, moduleID, skillID, signOffData);

                        }


                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception outside the question slots lands here, and all remaining groups,
            // modules and skills are left unprocessed.
            saved = false;
        }

        // Sent after a parse failure too, with is_restore_data_saved=false; records saved before
        // that point stay saved.
        sendRestoreSavedBroadcast(saved);


    }

    /**
     * The intent names no component, only the action com.telbeza.skillshub.restore_save, so any
     * receiver registered for that action gets the is_restore_data_saved flag.
     */
    private void sendRestoreSavedBroadcast(boolean saved) {

        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra("is_restore_data_saved", saved);
        broadCastIntent.setAction("com.telbeza.skillshub.restore_save");
        sendBroadcast(broadCastIntent);
    }
}
