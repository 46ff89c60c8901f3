/*
 * Creates and migrates the SQLite database behind the SkillLog provider, building each table from
 * the contract's name constants. SQLiteOpenHelper calls onCreate when the database file does not
 * exist yet, and onUpgrade when the stored schema version is below DB_VERSION. Both run inside a
 * transaction, so a failing statement rolls the whole step back and leaves the stored version
 * unchanged. A fresh install and an upgraded database must end with the same tables and columns.
 * Every schema change therefore belongs both in onCreate and in a new onUpgrade step, together
 * with a higher DB_VERSION.
 */
package com.telbeza.skillshub.runtime.module.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telbeza.skillshub.runtime.R;

/**
 * This class creates and maintains the database structure for the SkillLog tables
 * 
 */

public class SkillLogDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number is what makes SQLiteOpenHelper run onUpgrade on existing installs.
	 * Setting it below a device's stored version makes opening fail with a downgrade error,
	 * because onDowngrade is not overridden.
	 */
	private static final int DB_VERSION = 3;

	public SkillLogDatabaseHelper(Context context)
	{
		// The file name comes from the database_name string resource, so changing that resource
		// opens a new, empty database rather than renaming the existing one. The null factory
		// selects the default cursor factory.
		super(context, context.getString(R.string.database_name), null, DB_VERSION);
	}

	/**
	 * IF NOT EXISTS turns each statement into a no-op for a table that is already present, so
	 * running it again cannot fail on existing tables. Under SQLite's affinity rules the DATE
	 * columns get NUMERIC affinity, and each INTEGER DEFAULT 0 column reads 0 in any row inserted
	 * without it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Table for LearnedSkillsByUsers
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS + " ("
				+ SkillLogDatabaseContract.LearnedSkillsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.USER_ID + " INTEGER , "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.MODULE_ID + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.SKILL_ID + " INTEGER, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.DATETIME + " DATE, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.ISLEARNED + " INTEGER DEFAULT 0, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.PRACTICED_IN_CLINIC + " INTEGER DEFAULT 0, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.PRACTICED_IN_LAB + " INTEGER DEFAULT 0, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LEARN_TIME_STAMP + " DATE, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LAB_TIME_STAMP + " DATE, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.CLINIC_TIME_STAMP + " DATE, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_LAB + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_LAB + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_LAB + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_CLINIC + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_CLINIC + " TEXT, "
				+ SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_CLINIC + " TEXT); "
				);
		
		// Table for QuestionsAttemptedByUsers
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ SkillLogDatabaseContract.TABLE_QUESTIONS_ATTEMPTED_BY_USERS + " ("
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.USER_ID + " INTEGER , "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.MODULE_ID + " TEXT, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.SKILL_ID + " INTEGER, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.DATETIME + " DATE, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.QUESTION_ID + " INTEGER, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.STATUS + " INTEGER DEFAULT 0, "
				+ SkillLogDatabaseContract.QuestionsAttemptedColumns.ANSWER + " TEXT); "
					);
		
		// Fresh installs get signOffData from this statement, while older databases get it from
		// the oldVersion <= 2 step in onUpgrade. The two statements must stay identical so that
		// both paths end with the same columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA + " ("
				+ SkillLogDatabaseContract.SignOffDataColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.USER_ID + " INTEGER , "
				+ SkillLogDatabaseContract.SignOffDataColumns.MODULE_ID + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.SKILL_ID + " INTEGER, "
				+ SkillLogDatabaseContract.SignOffDataColumns.DATETIME + " DATE, "
				+ SkillLogDatabaseContract.SignOffDataColumns.PASSWORD + " INTEGER DEFAULT 0, "
				+ SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_LAB + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_LAB + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_LAB+ " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_CLINIC + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_CLINIC + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_CLINIC + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_LAB + " TEXT, "
				+ SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_CLINIC + " TEXT); "
					);
	}

	/**
	 * The steps run in order and add up. Upgrading from version 1 runs the column additions and
	 * then the signOffData creation, while upgrading from version 2 runs only the latter. Each
	 * step depends on oldVersion alone; newVersion is never read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only a version-1 database takes these nine ALTERs, which add three timestamp, four
		// location and two video columns to learnedSkillsByUsers. None of the new columns has a
		// default, so existing rows read NULL in each. Running an ADD COLUMN for a column that
		// already exists fails with a duplicate column error.
		if(oldVersion == 1)
		{
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LEARN_TIME_STAMP + " DATE");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LAB_TIME_STAMP + " DATE");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.CLINIC_TIME_STAMP + " DATE");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_LAB + " TEXT");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_LAB + " TEXT");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_LAB + " TEXT");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_NS_CLINIC + " TEXT");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.LOCATION_EW_CLINIC + " TEXT");
			db.execSQL("ALTER TABLE " + SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS +
					" ADD COLUMN " + SkillLogDatabaseContract.LearnedSkillsColumns.VIDEO_CLINIC + " TEXT");
		}
		
		// This condition covers versions 1 and 2 alike, so a version-1 database also gains
		// signOffData after the columns above are added.
		if(oldVersion <= 2)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA + " ("
					+ SkillLogDatabaseContract.SignOffDataColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.USER_ID + " INTEGER , "
					+ SkillLogDatabaseContract.SignOffDataColumns.MODULE_ID + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.SKILL_ID + " INTEGER, "
					+ SkillLogDatabaseContract.SignOffDataColumns.DATETIME + " DATE, "
					+ SkillLogDatabaseContract.SignOffDataColumns.PASSWORD + " INTEGER DEFAULT 0, "
					+ SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_LAB + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_LAB + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_LAB+ " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.PROFICIENCY_CLINIC + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.COMMENTS_CLINIC + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.AUDIO_COMMENTS_CLINIC + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_LAB + " TEXT, "
					+ SkillLogDatabaseContract.SignOffDataColumns.PEER_AUDIO_FEEDBACK_CLINIC + " TEXT); "
						);	
		}
	}

}
