/*
 * Uploads the signed-in user's skill progress to the backup server as one JSON payload per group,
 * then starts an audio upload service. invoke turns away a restore in progress and the anonymous
 * account. Otherwise it sets the shared USER_ID and the SkillLogManager, then calls
 * backupUserData, which walks groups, modules, sections and skills, fills each skill from the log
 * manager, and starts one backupGroupDataApiTask per group. The tasks share the success counter,
 * the expected total and the progress dialog. Only when every group's POST returns 200 does the
 * last callback report success and start the audio upload.
 */
package com.telbeza.skillshub.menuactions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;
import com.telbeza.skillshub.api.module.SkyscapeUserManager;
import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.QuestionStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.fragments.FragmentHost;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;
import com.telbeza.skillshub.runtime.module.dataprovider.GroupDataProvider;
import com.telbeza.skillshub.service.AudioUploadService;
import com.telbeza.skillshub.util.AppUtils;
import com.telbeza.skillshub.util.DateUtils;
import com.telbeza.skillshub.util.DialogUtils;
import com.telbeza.skillshub.util.PrefUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupAction implements MenuItemAction {

	private Context mContext;
    private boolean mIsAutoBackup;
    /**
     * Static, so all BackupAction instances share it; uploadAudioFiles reads whatever the most
     * recent invoke parsed.
     */
    private static int USER_ID;

	/**
	 * Shown by each task's onPreExecute for manual backups; showProgressDialog dismisses the
	 * previous one first, so only the newest stays up.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Both are replaced for every skill by the log manager's lookups and hold only that skill's
	 * values between the lookup and the JSON puts.
	 */
	private SkillLogStatus mSkillLogStatus = new SkillLogStatus();
	private SignOffData mSignOffData = new SignOffData();
	/**
	 * Counts tasks whose POST returned 200; when it equals mTotalFilesToBackup, the group count,
	 * every group has been saved.
	 */
	private int mFilesBackedUpCount;
	private int mTotalFilesToBackup;
	private SkillLogManager mSkillLogManager;

	/**
	 * isAutobackup true suppresses the progress, success and failure dialogs of the backup itself,
	 * though the restore and anonymous-account messages in invoke still show.
	 */
	public BackupAction(Activity context, boolean isAutobackup ) {
		mContext = context;
        mIsAutoBackup = isAutobackup;
	}

	@Override
	public boolean invoke() {
        // Returns true in every branch. The restore check comes first, so a restore in progress
        // blocks even a linked account.
        String currentUserID = PrefUtils.getSkyscapeCustomerId(mContext);
        boolean isRestoreInProgress = PrefUtils.isRestoreInProgress(mContext);
        if ( isRestoreInProgress) {
            String message = mContext.getResources().getString(R.string.restore_progress_msg);
            showDialogWithMessage(message);
        }
        else if (currentUserID.equals("anonymous")) {
            String message = mContext.getResources().getString(R.string.link_act_to_backup_msg);
			showDialogWithMessage(message);
		} else {
            // The stored customer ID must be numeric text here, since parseInt throws on anything
            // else and this call sits outside any try.
            USER_ID = Integer.parseInt(currentUserID);
            // Created before backupUserData because the skill loop reads it for every status,
            // sign-off and question lookup.
            mSkillLogManager = new SkillLogManager(mContext.getContentResolver());
			backupUserData();
		}
        return true;
	}

	/**
	 * Builds and dispatches the payloads on the caller's thread; only the POSTs run in the
	 * background. Each group gets its own JSON object and its own task, so three groups send three
	 * requests.
	 */
	private void backupUserData() {

        try {
            String currentUserName = PrefUtils.getSkyscapeUserName(mContext);
            String currentUserID = PrefUtils.getSkyscapeCustomerId(mContext);
            // Parsing modules.json from the module store with this ID and name sets up the user
            // whose group info is read next.
            String moduleListFilePath = DevConfig.getModulesStorePath(mContext) + File.separator + "modules.json";
            GroupDataProvider.parseModuleListToSetUser(mContext, moduleListFilePath, currentUserID, currentUserName);

            // Parsing to fill student data with actual progress for student
            User user = SkyscapeUserManager.getUser(mContext);
            ArrayList<Group> groups = user.getGroupInfo();
            // With no groups the total is 0, no task starts, and neither the success dialog nor
            // the audio upload happens.
            mTotalFilesToBackup = groups.size();
            // Reset here so a repeat backup by the same instance counts from zero.
            mFilesBackedUpCount = 0;

            for (int i = 0; i < groups.size(); i++) {
                JSONObject backupJson = new JSONObject();

                ArrayList<com.telbeza.skillshub.api.module.models.Module> modules = groups.get(i).getModules();
                JSONArray modulesArray = new JSONArray();

                for (int j = 0; j < modules.size(); j++) {
                    com.telbeza.skillshub.api.module.models.Module module = modules.get(j);

                    JSONObject moduleJson = new JSONObject();
                    // moduleId carries the database id, while moduleName carries the string id
                    // that the section, skill and log lookups below use.
                    moduleJson.put("moduleId", module.getModuleDBId());
                    moduleJson.put("moduleName", module.getModuleId());

                    // Both helpers go through the host's module manager and return empty lists
                    // when it is null, so the module is then written with an empty sections array.
                    List<ModuleSection> sectionsInModule = getSectionsInModule(module.getModuleId());
                    JSONArray sectionsArray = new JSONArray();

                    for (int sectionNum = 0; sectionNum < sectionsInModule.size(); sectionNum++) {
                        ModuleSection section = sectionsInModule.get(sectionNum);
                        JSONObject sectionJson = new JSONObject();
                        sectionJson.put("sectionId", section.getSectionId());
                        sectionJson.put("sectionDBId", section.getSectionDBId());
                        sectionJson.put("sectionName", section.getSectionTitle());

                        List<SkillItem> skills = getSkillsInSection(module.getModuleId(), section.getSectionId());
                        JSONArray skillsArray = new JSONArray();

                        for (int skillNum = 0; skillNum < skills.size(); skillNum++) {
                            SkillItem skill = skills.get(skillNum);
                            JSONObject skillJson = new JSONObject();
                            skillJson.put("skillId", skill.getSkillId());
                            skillJson.put("skillDBId", skill.getSkillDBId());
                            skillJson.put("skillName", skill.getSkillTitle());

                            // Keyed by user, module string id and skill id; the two results fill
                            // the lab, clinic, video, sign-off and peer-feedback fields below.
                            mSkillLogStatus = mSkillLogManager.getSkillLogStatus(USER_ID, module.getModuleId(), skill.getSkillId());
                            mSignOffData = mSkillLogManager.getSignOffData(USER_ID, module.getModuleId(), skill.getSkillId());

                            skillJson.put("learn", mSkillLogStatus.getLearnTimeStamp());

                            skillJson.put("practice_lab_datetime", mSkillLogStatus.getLabTimeStamp());
                            skillJson.put("practice_lab_location_ns", mSkillLogStatus.getLocationNSLab());
                            skillJson.put("practice_lab_location_ew", mSkillLogStatus.getLocationEWLab());

                            skillJson.put("practice_clinic_datetime", mSkillLogStatus.getClinicTimeStamp());
                            skillJson.put("practice_clinic_location_ns", mSkillLogStatus.getLocationNSClinic());
                            skillJson.put("practice_clinic_location_ew", mSkillLogStatus.getLocationEWClinic());
                            skillJson.put("practice_lab_video", mSkillLogStatus.getVideoLab());
                            skillJson.put("practice_clinic_video", mSkillLogStatus.getVideoClinic());

                            skillJson.put("practice_lab_proficiency", mSignOffData.getProficiencyLab());
                            skillJson.put("practice_lab_text", mSignOffData.getCommentsLab());
                            skillJson.put("practice_lab_audio", mSignOffData.getAudioCommentsLab());

                            skillJson.put("practice_clinic_proficiency", mSignOffData.getProficiencyClinic());
                            skillJson.put("practice_clinic_text", mSignOffData.getCommentsClinic());
                            skillJson.put("practice_clinic_audio", mSignOffData.getAudioCommentsClinic());

                            skillJson.put("practice_lab_peerfeedback", mSignOffData.getPeerAudioFeedbackLab());
                            skillJson.put("practice_clinic_peerfeedback", mSignOffData.getPeerAudioFeedbackClinic());

                            // Questions are numbered from 1 in list order: for question ids [14,
                            // 27] the skill gets qid1=14 and qid2=27, with q1 and q2 holding their
                            // statuses.
                            List<Integer> questionIds = skill.getQuestionList();
                            int qnumber = 1;
                            for (int questionId : questionIds) {
                                QuestionStatus questionStatus = mSkillLogManager.getStatusOfQuestion(USER_ID, module.getModuleId(), skill.getSkillId(), questionId);
                                skillJson.put("q" + qnumber, questionStatus.getStatus());
                                skillJson.put("qid" + qnumber, questionId);

                                // An unattempted question gets an empty ua entry and an attempted
                                // one gets its answer; an attempted one with a null answer gets no
                                // ua key at all.
                                if (questionStatus.getStatus() == SkillLogManager.QuestionResponseStatus.UNATTEMPTED.getIndex()) {
                                    skillJson.put("ua" + qnumber, "");
                                } else if (questionStatus.getAnswer() != null) {
                                    skillJson.put("ua" + qnumber, questionStatus.getAnswer());
                                }
                                qnumber++;
                            }

                            skillsArray.put(skillJson);
                        }
                        sectionJson.put("skills", skillsArray);
                        sectionsArray.put(sectionJson);
                    }

                    moduleJson.put("sections", sectionsArray);
                    modulesArray.put(moduleJson);
                }

                // Stamped per group, at the moment that group's modules are finished.
                backupJson.put("dateTimeStamp", DateUtils.getUTCdatetime());
                backupJson.put("customerId", PrefUtils.getSkyscapeCustomerId(mContext));
                backupJson.put("groupId", groups.get(i).getGroupId());
                backupJson.put("modules", modulesArray);
                // A failure to read the device ID is caught here, so the payload still goes out,
                // only without deviceId.
                try {
                    String deviceId = AppUtils.getDeviceId(mContext);
                    backupJson.put("deviceId", deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                backupJson.put("OS", "android");

                String backupData = backupJson.toString();
                // Each execute hands one serialized group to a new task; the loop does not wait
                // for any response.
                new backupGroupDataApiTask().execute(backupData);
            }
        }
        catch( Exception e){
            // Any failure while building stops the loop and is reported. Tasks already started
            // still send their payloads.
            e.printStackTrace();
            if (!mIsAutoBackup) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showDialogWithMessage(mContext.getResources().getString(R.string.backup_failure_msg));
            }
        }

	}

	/**
	 * Sends one group payload per instance. onPreExecute and onPostExecute run on the main thread,
	 * so counter updates from several tasks do not interleave.
	 */
	class backupGroupDataApiTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... backupData) {
			boolean isSuccess = false;
			try {
				String url = ServerURLConfig.BACKUP_API;
				URL sourceUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) sourceUrl
						.openConnection();

				// Content-Length uses the UTF-8 byte count, not the String length, so names or
				// answers with non-ASCII characters still match the body sent.
				byte[] postDataBytes = backupData[0].getBytes("utf-8");

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Content-Length",
						String.valueOf(postDataBytes.length));
				// 30-second connect timeout; any exception, a timeout included, is caught below
				// and reported as failure.
				conn.setConnectTimeout(30000);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				os.write(postDataBytes);
				os.flush();
				os.close();

				// Only 200 counts as success; any other status, such as 201 or 204, goes to the
				// failure branch.
				if (conn.getResponseCode() == 200) {
					isSuccess = true;
				}

			} catch (Exception e) {
                e.printStackTrace();

			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// A failed group shows the failure dialog and leaves the counter short, so the total
			// is never reached and no audio upload starts. With three groups and one failing, the
			// count stops at 2.
			if (isSuccess) {
                mFilesBackedUpCount++;

                // Reached only by the last group to succeed; the audio upload then starts in both
                // auto and manual mode.
                if( mFilesBackedUpCount == mTotalFilesToBackup ){
                    if(!mIsAutoBackup){
                        dismissProgressDialog();
                        String message = mContext.getResources().getString(R.string.backup_success_msg);
                        showDialogWithMessage(message);
                    }
                    uploadAudioFiles();
                }

            } else if(!mIsAutoBackup){
                dismissProgressDialog();
                String message = mContext.getResources().getString(R.string.backup_failure_msg);
                showDialogWithMessage(message);
            }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Auto backups stay silent, while manual ones replace any existing progress dialog
            // each time a task starts.
            if(!mIsAutoBackup){
			    showProgressDialog();
            }
		}

		public void showProgressDialog() {
			dismissProgressDialog();
			mProgressDialog = ProgressDialog.show(mContext, "",
					mContext.getResources().getString(R.string.backup_wait_msg), true);
		}

		public void dismissProgressDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	}

	private void uploadAudioFiles(){
        // For USER_ID 42 the service receives App_Student_Data/42/SkillsHub/Audios.
        String uploadLocation = "App_Student_Data/"+ USER_ID + "/SkillsHub/Audios";
        Intent serviceIntent = new Intent(mContext ,AudioUploadService.class);
        serviceIntent.putExtra("audio_upload_location", uploadLocation);
        mContext.startService(serviceIntent);
    }

    /**
     * The context must be an Activity implementing FragmentHost, since the cast throws otherwise;
     * here that exception lands in backupUserData's handler.
     */
    private List<SkillItem> getSkillsInSection(String moduleId,
                                               int sectionId) {
        List<SkillItem> skills = new ArrayList<>();
        SkyscapeModuleAPI moduleManager = ((FragmentHost) mContext)
                .getModuleManager();
        if (moduleManager != null) {
            skills = moduleManager.getSkillList(null, moduleId, sectionId);
        }
        return skills;
    }

    private List<ModuleSection> getSectionsInModule(String moduleId) {

        List<ModuleSection> sections = new ArrayList<>();
        SkyscapeModuleAPI moduleManager = ((FragmentHost) mContext)
                .getModuleManager();
        if (moduleManager != null) {
            sections = moduleManager.getSectionList(null, moduleId);
        }
        return sections;
    }

    private void showDialogWithMessage(String message) {
        String title = mContext.getResources().getString(R.string.app_name);
		DialogUtils.showAlertDialog(mContext, title, message);
	}

}
