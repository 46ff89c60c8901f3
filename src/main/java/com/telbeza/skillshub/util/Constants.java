/*
 * Holds app-wide constant values: intent or bundle keys, activity request codes, storage bucket
 * and folder names, file-name suffixes and fixed string values, with no behaviour of its own.
 */
package com.telbeza.skillshub.util;

public class Constants {

	/* App Name */
	public static final String APP_NAME = "SkillsHub";

	/* Keys */
	public static final String KEY_SKILL_ID = "skill_id";
	public static final String KEY_VIDEO_TYPE = "Video_type";
	public static final String KEY_CURRENT_UPLOAD = "current_upload";
	public static final String KEY_REGISTER_ACTION = "key_register_action";

	/* Request codes */
	public static final int MODULES_REQUEST_CODE = 2;
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 3;
	public static final int GET_DEVICE_ID_PERMISSIONS_REQUEST_CODE = 4;
	public static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 5;

	/**
	 * Request codes across both groups are distinct (1 to 5 and 7 to 11), so a result or
	 * permission callback can tell them apart; a new code must not reuse any of these.
	 */
	public static final int ACCOUNT_LINK_REQUEST_CODE = 1;
	public static final int LOGIN_REQUEST_CODE = 7;
	public static final int REGISTER_REQUEST_CODE = 8;
	public static final int PEER_AUDIO_RECORD_REQUEST_CODE = 9;
	public static final int INSTRUCTOR_AUDIO_RECORD_REQUEST_CODE = 10;
	public static final int PASSCODE_VERIFICATION_REQUEST_CODE = 11;

	public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
	public static final String BUCKET_NAME = "Telbeza";
	public static final String MODULE_TYPE_COURSE = "Course";
	public static final String MEDIA_UPLOAD_FOLDER = "App_Student_Data";
	public static final String VIDEOS_FOLDER = "Videos";
	public static final String AUDIOS_FOLDER = "Audios";
	/**
	 * The feedback, clinic and lab suffixes begin with an underscore, while EXTENSION_AUDIO_FILE
	 * begins with a dot like a file type.
	 */
	public static final String EXTENSION_PEER_FEEDBACK = "_peerfeedback";
	public static final String EXTENSION_FACULTY_FEEDBACK = "_facultyfeedback";
	public static final String EXTENSION_CLINIC = "_clinic";
	public static final String EXTENSION_LAB = "_lab";
	public static final String EXTENSION_AUDIO_FILE = ".m4a";
	public static final String AUDIO_UPLOAD_LOCATION = "audio_upload_location";
	public static final String AUDIO_FILE_NAME = "audio_file_name";
	public static final String TEMP_AUDIO_FILE_LOCATION = "temp_audio_file_location";
	/**
	 * VALUE_* strings are values, not keys; VALUE_LAB and VALUE_CLINIC are the lower-case
	 * counterparts of the EXTENSION_LAB and EXTENSION_CLINIC suffixes.
	 */
	public static final String VALUE_LAB = "lab";
	public static final String VALUE_CLINIC = "clinic";
	public static final String PASSCODE = "passcode";
	public static final String VALUE_SKIP_REGISTER = "skip_register";
	public static final String VALUE_LOGIN = "login";
	public static final String VALUE_SUCCESS_REGISTER = "success_register";

	/**
	 * DELAY_POPUP_AUDIO_RECORD is one sixth of DURATION_POPUP_AUDIO_RECORD, and both are in
	 * whatever time unit their callers use.
	 */
	public static final int DURATION_POPUP_AUDIO_RECORD = 3000;
	public static final int DELAY_POPUP_AUDIO_RECORD = 500;
	public static final String KET_PASSCODE_VERIFICATION_STATUS = "passcode_verification_status";
	public static final String PASSCODE_VERIFICATION_STATUS_SUCCESS = "success";
}
