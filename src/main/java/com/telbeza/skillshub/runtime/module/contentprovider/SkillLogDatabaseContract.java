/*
 * Defines the SkillLog database's column names, table names and content URIs as constants. The
 * database helper builds its tables from these names, and the provider uses them to map URIs to
 * tables. Column names live in nested interfaces: each table-specific interface extends
 * SkillLogBaseColumns, which extends BaseColumns, so each of the three tables has _id, userId,
 * moduleId, skillId and datetime before its own columns. Each nested class pairs a table's content
 * URI with a PROJECTION array naming every column of that table, for callers that want all columns
 * back from a query.
 */
package com.telbeza.skillshub.runtime.module.contentprovider;

import android.net.Uri;

public class SkillLogDatabaseContract {

	/**
	 * Defined base columns that are common to all the tables in the database
	 * **/
	public interface BaseColumns
	{
		/**
		 * Interface fields are implicitly public static final, and every sub-interface inherits
		 * this one, so LearnedSkillsColumns._ID, QuestionsAttemptedColumns._ID and
		 * SignOffDataColumns._ID all resolve to "_id". The helper declares this column as the
		 * autoincrementing primary key of each table.
		 */
		public static final String _ID = "_id";
	}
	
	/**
	 * Defined base columns that are common to all the tables in the SkillLog database
	 * **/
	public interface SkillLogBaseColumns extends BaseColumns
	{
		/**
		 * These four columns are shared by all three tables, and the helper gives them the same
		 * types in each: userId INTEGER, moduleId TEXT, skillId INTEGER and datetime DATE.
		 */
		public static final String USER_ID = "userId";
		public static final String MODULE_ID = "moduleId";
		public static final String SKILL_ID = "skillId";
		public static final String DATETIME = "datetime";
	}

	public interface LearnedSkillsColumns extends SkillLogBaseColumns
	{
		/**
		 * The helper stores isLearned, practicedInClinic and practicedInLab as INTEGER DEFAULT 0,
		 * so a row inserted without them reads 0. The three timestamp columns are DATE, and the
		 * location and video columns are TEXT.
		 */
		public static final String ISLEARNED = "isLearned";
		public static final String PRACTICED_IN_CLINIC = "practicedInClinic";	
		public static final String PRACTICED_IN_LAB = "practicedInLab";	
		public static final String LEARN_TIME_STAMP = "learnTimestamp";	
		public static final String LAB_TIME_STAMP = "labTimestamp";	
		public static final String CLINIC_TIME_STAMP = "clinicTimestamp";	
		public static final String LOCATION_NS_LAB = "locationNSLab";	
		public static final String LOCATION_EW_LAB = "locationEWLab";	
		public static final String VIDEO_LAB = "videoLab";	
		public static final String LOCATION_NS_CLINIC = "locationNSClinic";	
		public static final String LOCATION_EW_CLINIC = "locationEWClinic";	
		public static final String VIDEO_CLINIC = "videoClinic";	
	}
	
	public interface QuestionsAttemptedColumns extends SkillLogBaseColumns
	{
		/**
		 * In the helper's table definition questionId is INTEGER, status is INTEGER DEFAULT 0 and
		 * answer is TEXT.
		 */
		public static final String QUESTION_ID = "questionId";
		public static final String STATUS = "status";	
		public static final String ANSWER = "answer";	
	}
	
	public interface SignOffDataColumns extends SkillLogBaseColumns
	{
		/**
		 * The helper declares password as INTEGER DEFAULT 0, while every proficiency, comment and
		 * audio column below is TEXT.
		 */
		public static final String PASSWORD = "password";
		public static final String PROFICIENCY_LAB = "proficiencyLab";	
		public static final String COMMENTS_LAB = "commentsLab";	
		public static final String AUDIO_COMMENTS_LAB = "audioCommentsLab";	
		public static final String PROFICIENCY_CLINIC = "proficiencyClinic";	
		public static final String COMMENTS_CLINIC = "commentsClinic";	
		public static final String AUDIO_COMMENTS_CLINIC = "audioCommentsClinic";	
		public static final String PEER_AUDIO_FEEDBACK_LAB = "peerAudioFeedbackLab";
		public static final String PEER_AUDIO_FEEDBACK_CLINIC = "peerAudioFeedbackClinic";
		
	}
	
	
	
	/**
	 * Defining the table names of the SkillLog database
	 */
	public static final String TABLE_LEARNED_SKILLS_BY_USERS = "learnedSkillsByUsers";
	/**
	 * Each table name has the same string value as its matching PATH_ constant below. The provider
	 * still links them only through explicit match codes, so changing one string does not change
	 * the other.
	 */
	public static final String TABLE_QUESTIONS_ATTEMPTED_BY_USERS = "questionsAttemptedByUsers";
	public static final String TABLE_SIGN_OFF_DATA = "signOffData";
	
	/***
	 * Defining the content provider details
	 * */
	public static final String CONTENT_AUTHORITY = "com.telbeza.skillshub.runtime.module.contentprovider";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	public static final String PATH_LEARNED_SKILLS_BY_USERS = "learnedSkillsByUsers";
	public static final String PATH_QUESTIONS_ATTEMPTED_BY_USERS = "questionsAttemptedByUsers";
	/**
	 * The two ..._ALL paths differ from the plain table paths only by a trailing "all" and feed
	 * the CONTENT_URI_..._ALL constants below.
	 */
	public static final String PATH_QUESTIONS_ATTEMPTED_BY_USERS_ALL = "questionsAttemptedByUsersall";
	public static final String PATH_LEARNED_SKILLS_BY_USERS_ALL = "learnedSkillsByUsersall";
	public static final String PATH_SIGN_OFF_DATA = "signOffData";
	
	
	/**
	 * Defining the LearnedSkillsByUsers table and content provider details
	 **/
	public static class LearnedSkillsByUsers
	{

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEARNED_SKILLS_BY_USERS).build();

		public static final Uri CONTENT_URI_PATH_LEARNED_SKILLS_ALL = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEARNED_SKILLS_BY_USERS_ALL).build();

		/**
		 * Full projection list of this Table
		 * */
		public static final String[] PROJECTION = {
													SkillLogDatabaseContract.LearnedSkillsColumns._ID,
													SkillLogDatabaseContract.LearnedSkillsColumns.USER_ID,
													SkillLogDatabaseContract.LearnedSkillsColumns.MODULE_ID,
													SkillLogDatabaseContract.LearnedSkillsColumns.SKILL_ID,
													SkillLogDatabaseContract.LearnedSkillsColumns.DATETIME,
													SkillLogDatabaseContract.LearnedSkillsColumns.ISLEARNED,
													SkillLogDatabaseContract.LearnedSkillsColumns.PRACTICED_IN_CLINIC,
													SkillLogDatabaseContract.LearnedSkillsColumns.PRACTICED_IN_LAB,
													SkillLogDatabaseContract.LearnedSkillsColumns.LEARN_TIME_STAMP,
													SkillLogDatabaseContract.LearnedSkillsColumns.LAB_TIME_STAMP,
													SkillLogDatabaseContract.LearnedSkillsColumns.CLINIC_TIME_STAMP,
													SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_LAB,
													SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_LAB,
													SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_LAB,
													SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_CLINIC,
													SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_CLINIC,
													SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_CLINIC,
													};
	}
	
	/**
	 * A cursor's column indexes follow the projection passed in, not the table's creation order.
	 * With this PROJECTION, status is index 5 and questionId is index 6, even though the helper
	 * creates questionId before status.
	 */
	public static class QuestionsAttemptedByUsers
	{

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTIONS_ATTEMPTED_BY_USERS).build();
		
		public static final Uri CONTENT_URI_QUESTIONS_ATTEMPTED_ALL = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTIONS_ATTEMPTED_BY_USERS_ALL).build();

		/**
		 * Full projection list of this Table
		 * */
		public static final String[] PROJECTION = {
													SkillLogDatabaseContract.QuestionsAttemptedColumns._ID,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.USER_ID,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.MODULE_ID,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.SKILL_ID,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.DATETIME,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.STATUS,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.QUESTION_ID,
													SkillLogDatabaseContract.QuestionsAttemptedColumns.ANSWER,
													};
	}

	/**
	 * PROJECTION here lists all fourteen signOffData columns in the same order the helper creates
	 * them, so index 0 is _id and index 13 is peerAudioFeedbackClinic.
	 */
	public static class SignOffData
	{

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SIGN_OFF_DATA).build();

		/**
		 * Full projection list of this Table
		 * */
		public static final String[] PROJECTION = {
													SkillLogDatabaseContract.SignOffDataColumns._ID,
													SkillLogDatabaseContract.SignOffDataColumns.USER_ID,
													SkillLogDatabaseContract.SignOffDataColumns.MODULE_ID,
													SkillLogDatabaseContract.SignOffDataColumns.SKILL_ID,
													SkillLogDatabaseContract.SignOffDataColumns.DATETIME,
													SkillLogDatabaseContract.SignOffDataColumns.PASSWORD,
													SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_LAB,
													SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_LAB,
													SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_LAB,
													SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_CLINIC,
													SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_CLINIC,
													SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_CLINIC,
													SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_LAB,
													SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_CLINIC
													};
	}
	
}
