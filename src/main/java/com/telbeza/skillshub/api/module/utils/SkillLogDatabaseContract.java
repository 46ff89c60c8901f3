package com.telbeza.skillshub.api.module.utils;

import android.net.Uri;

/**
 * The Contract class for ModuleDatabase
 * 
 */
public class SkillLogDatabaseContract {

	private static final String CONTENT_AUTHORITY = "com.telbeza.skillshub.runtime.module.contentprovider";

	/**
	 * Table names happen to equal the path segments below, but they are separate constants, so
	 * renaming one leaves the other unchanged.
	 */
	public static final String TABLE_LEARNED_SKILLS_BY_USERS = "learnedSkillsByUsers";

	public static final String TABLE_QUESTIONS_ATTEMPTED_BY_USERS = "questionsAttemptedByUsers";

	private static final String PATH_LEARNED_SKILLS_BY_USERS = "learnedSkillsByUsers";

	/**
	 * The "all" path is the table path with "all" appended with no separator, giving the segment
	 * learnedSkillsByUsersall. The provider must match that exact segment.
	 */
	private static final String PATH_LEARNED_SKILLS_BY_USERS_ALL = "learnedSkillsByUsersall";

	private static final String PATH_QUESTIONS_ATTEMPTED_BY_USERS = "questionsAttemptedByUsers";

	private static final String PATH_QUESTIONS_ATTEMPTED_BY_USERS_ALL = "questionsAttemptedByUsersall";

	private static final String PATH_SIGN_OFF_DATA = "signOffData";

	private static final Uri BASE_CONTENT_URI = Uri
			.parse("content://"
					+ CONTENT_AUTHORITY);

	/**
	 * This redeclares "_id" here instead of using android.provider.BaseColumns. It is the same
	 * name that CursorAdapter requires in a cursor.
	 */
	public interface BaseColumns {
		String _ID = "_id";
	}

	/**
	 * Every table shares _id plus these four columns. Each PROJECTION starts with the same five
	 * names in the same order, at indexes 0 to 4.
	 */
	public interface SkillLogBaseColumns extends BaseColumns {
		/** User id of the learner **/
		String USER_ID = "userId";

		/** Module Id of the skill **/
		String MODULE_ID = "moduleId";

		/** Skill ID of the skill **/
		String SKILL_ID = "skillId";

		/** Datetime **/
		String DATETIME = "datetime";

	}

	/**
	 * Sign-off rows carry the same userId, moduleId, skillId and datetime columns as the two log
	 * tables.
	 */
	public interface SignOffDataColumns extends SkillLogBaseColumns {
		String PASSWORD = "password";

		String PROFICIENCY_LAB = "proficiencyLab";

		String COMMENTS_LAB = "commentsLab";

		String AUDIO_COMMENTS_LAB = "audioCommentsLab";

		String PROFICIENCY_CLINIC = "proficiencyClinic";

		String COMMENTS_CLINIC = "commentsClinic";

		String AUDIO_COMMENTS_CLINIC = "audioCommentsClinic";

		String PEER_AUDIO_FEEDBACK_LAB = "peerAudioFeedbackLab";

		String PEER_AUDIO_FEEDBACK_CLINIC = "peerAudioFeedbackClinic";
	}

	/**
	 * These strings are sent as column names in provider queries through PROJECTION, so they must
	 * match the provider's actual columns.
	 */
	public interface LearnedSkillsColumns extends SkillLogBaseColumns {

		/** To check already Marked as known/NotKnown **/
		String ISLEARNED = "isLearned";

		/** To check if Practiced in Clinic **/
		String PRACTICED_IN_CLINIC = "practicedInClinic";

		/** To check if Practiced in Lab **/
		String PRACTICED_IN_LAB = "practicedInLab";

		/** To save learn timestamp **/
		String LEARN_TIME_STAMP = "learnTimestamp";

		/** To save lab timestamp **/
		String LAB_TIME_STAMP = "labTimestamp";

		/** To save Clinic timestamp **/
		String CLINIC_TIME_STAMP = "clinicTimestamp";

		/** Location: NS (Lab) **/
		String LOCATION_NS_LAB = "locationNSLab";

		/** Location: EW (Lab) **/
		String LOCATION_EW_LAB = "locationEWLab";

		/** Capturing Video Link for Skill Practiced in Lab **/
		String VIDEO_LAB = "videoLab";

		/** Location: NS (Clinic) **/
		String LOCATION_NS_CLINIC = "locationNSClinic";

		/** Location: EW (Clinic) **/
		String LOCATION_EW_CLINIC = "locationEWClinic";

		/** Capturing Video Link for Skill Practiced in Clinic **/
		String VIDEO_CLINIC = "videoClinic";
	}

	public interface QuestionsAttemptedColumns extends SkillLogBaseColumns {
		/** SKill Question ID **/
		String QUESTION_ID = "questionId";

		/** Status **/
		String STATUS = "status";

		/** Answer given **/
		String ANSWER = "answer";
	}

	/**
	 * PROJECTION order fixes cursor column indexes. Here _ID is 0, ISLEARNED is 5 and VIDEO_CLINIC
	 * is 16, for 17 columns in total. Code that reads by index breaks if entries are inserted or
	 * reordered.
	 */
	public static class LearnedSkillsByUsers {

		/** URI for database **/
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_LEARNED_SKILLS_BY_USERS).build();

		/** URI for getting all records **/
		public static final Uri CONTENT_URI_PATH_LEARNED_SKILLS_ALL = BASE_CONTENT_URI
				.buildUpon().appendPath(PATH_LEARNED_SKILLS_BY_USERS_ALL)
				.build();

		/**
		 * Table project (columns) used in the ContentProvider query for
		 * learnedSkillsByUsers
		 **/
		public static final String[] PROJECTION = new String[] { LearnedSkillsColumns._ID, LearnedSkillsColumns.USER_ID,
				LearnedSkillsColumns.MODULE_ID, LearnedSkillsColumns.SKILL_ID, LearnedSkillsColumns.DATETIME,
				LearnedSkillsColumns.ISLEARNED, LearnedSkillsColumns.PRACTICED_IN_CLINIC,
				LearnedSkillsColumns.PRACTICED_IN_LAB, LearnedSkillsColumns.LEARN_TIME_STAMP,
				LearnedSkillsColumns.LAB_TIME_STAMP, LearnedSkillsColumns.CLINIC_TIME_STAMP,
				LearnedSkillsColumns.LOCATION_NS_LAB, LearnedSkillsColumns.LOCATION_EW_LAB,
				LearnedSkillsColumns.VIDEO_LAB, LearnedSkillsColumns.LOCATION_NS_CLINIC,
				LearnedSkillsColumns.LOCATION_EW_CLINIC, LearnedSkillsColumns.VIDEO_CLINIC };
	}

	/**
	 * In PROJECTION, STATUS (index 5) comes before QUESTION_ID (6), unlike the order in which the
	 * interface declares them. ANSWER is 7, for 8 columns in total.
	 */
	public static class QuestionsAttemptedByUsers {

		/** URI for database **/
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_QUESTIONS_ATTEMPTED_BY_USERS).build();

		/** URI for getting all records **/
		public static final Uri CONTENT_URI_QUESTIONS_ATTEMPTED_ALL = BASE_CONTENT_URI
				.buildUpon().appendPath(PATH_QUESTIONS_ATTEMPTED_BY_USERS_ALL)
				.build();

		/**
		 * Table project (columns) used in the ContentProvider query for
		 * questionsAttemptedByUsers
		 **/
		public static final String[] PROJECTION = new String[] { QuestionsAttemptedColumns._ID,
				QuestionsAttemptedColumns.USER_ID, QuestionsAttemptedColumns.MODULE_ID,
				QuestionsAttemptedColumns.SKILL_ID, QuestionsAttemptedColumns.DATETIME,
				QuestionsAttemptedColumns.STATUS, QuestionsAttemptedColumns.QUESTION_ID,
				QuestionsAttemptedColumns.ANSWER };
	}

	/**
	 * This table has a single URI with no "all" variant. Its PROJECTION has 14 columns, from _ID
	 * at index 0 to PEER_AUDIO_FEEDBACK_CLINIC at 13.
	 */
	public static class SignOffData {

		/** URI for database **/
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_SIGN_OFF_DATA).build();

		/**
		 * Table project (columns) used in the ContentProvider query for
		 * signOffData
		 **/
		public static final String[] PROJECTION = new String[] { SignOffDataColumns._ID, SignOffDataColumns.USER_ID,
				SignOffDataColumns.MODULE_ID, SignOffDataColumns.SKILL_ID, SignOffDataColumns.DATETIME,
				SignOffDataColumns.PASSWORD, SignOffDataColumns.PROFICIENCY_LAB,
				SignOffDataColumns.COMMENTS_LAB, SignOffDataColumns.AUDIO_COMMENTS_LAB,
				SignOffDataColumns.PROFICIENCY_CLINIC, SignOffDataColumns.COMMENTS_CLINIC,
				SignOffDataColumns.AUDIO_COMMENTS_CLINIC, SignOffDataColumns.PEER_AUDIO_FEEDBACK_LAB,
				SignOffDataColumns.PEER_AUDIO_FEEDBACK_CLINIC };
	}
}
