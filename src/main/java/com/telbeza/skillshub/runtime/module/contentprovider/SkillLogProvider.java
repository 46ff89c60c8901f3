/*
 * Exposes the three SkillLog tables through Android's ContentResolver, turning each content URI
 * into a table name. The caller's selection, arguments and values are passed straight to SQLite. A
 * static UriMatcher maps the three table paths to match codes, and every operation switches on
 * that code. A URI outside those exact paths reaches no case, so query and insert return null
 * while delete and update return 0. The single SkillLogDatabaseHelper is built in onCreate, and
 * each later call asks it for the writable database.
 */
package com.telbeza.skillshub.runtime.module.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SkillLogProvider extends ContentProvider{

	private static final String TAG = SkillLogProvider.class.getSimpleName();

	private SkillLogDatabaseHelper mOpenHelper;

	/**
	 * URI match codes, one per table
	 * */
	private static final int ENTITY_LEARNED_SKILLS_BY_USERS = 1;
	private static final int ENTITY_QUESTIONS_ATTEMPTED_BY_USERS = 2;
	private static final int ENTITY_SIGN_OFF_DATA = 3;

	/**
	 * Builds a UriMatcher for finding the right Table for the request
	 * */
	private static UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = SkillLogDatabaseContract.CONTENT_AUTHORITY;

		matcher.addURI(authority, SkillLogDatabaseContract.PATH_LEARNED_SKILLS_BY_USERS, 
				ENTITY_LEARNED_SKILLS_BY_USERS);

		matcher.addURI(authority, SkillLogDatabaseContract.PATH_QUESTIONS_ATTEMPTED_BY_USERS, 
				ENTITY_QUESTIONS_ATTEMPTED_BY_USERS);

		matcher.addURI(authority, SkillLogDatabaseContract.PATH_SIGN_OFF_DATA, 
				ENTITY_SIGN_OFF_DATA);

		return matcher;
	}

	/**
	 * Built once when the class loads. addURI with a bare path matches only that exact path, so a
	 * row URI such as the .../signOffData/5 that insert returns yields NO_MATCH here.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	@Override
	public boolean onCreate() {
		mOpenHelper = new SkillLogDatabaseHelper(getContext());
		// Opening the database here makes file creation, or any pending onUpgrade, run at provider
		// start rather than on the first request.
		mOpenHelper.getWritableDatabase();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {


		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Cursor retCursor = null;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		/**
		 * Here's the switch statement that, given a URI, will determine what kind of request it is,
		 * and query the database accordingly.
		 */
		switch (sUriMatcher.match(uri)) 
		{	
		case ENTITY_LEARNED_SKILLS_BY_USERS:
		{
			queryBuilder.setTables(SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS);
			// Null groupBy and having leave the results ungrouped. A null projection returns every
			// column, and a null selection returns every row of the table.
			retCursor = queryBuilder.query(db, projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		}

		case ENTITY_QUESTIONS_ATTEMPTED_BY_USERS:
		{
			queryBuilder.setTables(SkillLogDatabaseContract.TABLE_QUESTIONS_ATTEMPTED_BY_USERS);
			retCursor = queryBuilder.query(db, projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		}
		case ENTITY_SIGN_OFF_DATA:
		{
			queryBuilder.setTables(SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA);
			retCursor = queryBuilder.query(db, projection,
					selection, selectionArgs, null, null, sortOrder);
			
			break;
		}
		}

		return retCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		final int match = sUriMatcher.match(uri);

		Uri returnUri = null;

		// Null values return null before any table is touched, so no row is written and no change
		// is announced.
		if(values == null)
		{
			return null;
		}

		switch (match) 
		{
		case ENTITY_LEARNED_SKILLS_BY_USERS:
		{
			// SQLiteDatabase.insert returns the new rowid, or -1 on failure such as a constraint
			// error. AUTOINCREMENT keys start at 1, so an id above 0 means a real row, and any
			// other result is raised as an SQLException.
			long _id = db.insert(SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS, "", values);
			if (_id > 0) 
			{
				returnUri = ContentUris.withAppendedId(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, _id);
			} 
			else 
			{
				throw new SQLException("Failed to add a record into " + uri);
			}
			break;

		}

		case ENTITY_QUESTIONS_ATTEMPTED_BY_USERS: 
		{
			long _id = db.insert(SkillLogDatabaseContract.TABLE_QUESTIONS_ATTEMPTED_BY_USERS, "", values);
			if (_id > 0) 
			{
				returnUri = ContentUris.withAppendedId(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, _id);
			} 
			else 
			{
				throw new SQLException("Failed to add a record into " + uri);
			}
			break;

		}
		case ENTITY_SIGN_OFF_DATA: 
		{

			long _id = db.insert(SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA, "", values);
			if (_id > 0) 
			{
				returnUri = ContentUris.withAppendedId(SkillLogDatabaseContract.SignOffData.CONTENT_URI, _id);
			} 
			else 
			{
				throw new SQLException("Failed to add a record into " + uri);
			}
			break;
		}
		}
		// Only notify when a row was actually inserted for a known table
		if (returnUri != null)
		{
			// This reaches observers registered on the row URI itself, and observers on the table
			// URI that asked for descendant notifications.
			getContext().getContentResolver().notifyChange(returnUri, null);
		}
		return returnUri;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int rowsDeleted = 0;

		switch (match)
		{
		case ENTITY_LEARNED_SKILLS_BY_USERS:
		{
			// With a null selection, SQLiteDatabase.delete removes every row of the table and
			// returns how many it removed.
			rowsDeleted = db.delete(
					SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS, selection, selectionArgs);

			break;
		}

		case ENTITY_QUESTIONS_ATTEMPTED_BY_USERS:
		{
			rowsDeleted = db.delete(
					SkillLogDatabaseContract.TABLE_QUESTIONS_ATTEMPTED_BY_USERS, selection, selectionArgs);

			break;
		}
		case ENTITY_SIGN_OFF_DATA: 
		{
			rowsDeleted = db.delete(
					SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA, selection, selectionArgs);
			break;
		}
		}

		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) 
	{


		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int rowsUpdated = 0;

		switch(match)
		{
		case ENTITY_LEARNED_SKILLS_BY_USERS:
		{
			// As with delete, a null selection updates every row in the table. values names the
			// columns to change, and the result is the number of rows matched.
			rowsUpdated = db.update(
					SkillLogDatabaseContract.TABLE_LEARNED_SKILLS_BY_USERS,
					values,
					selection,
					selectionArgs);

			break;
		}
		case ENTITY_QUESTIONS_ATTEMPTED_BY_USERS:
		{
			rowsUpdated = db.update(
					SkillLogDatabaseContract.TABLE_QUESTIONS_ATTEMPTED_BY_USERS,
					values,
					selection,
					selectionArgs);

			break;
		}
		case ENTITY_SIGN_OFF_DATA:
		{
			rowsUpdated = db.update(
					SkillLogDatabaseContract.TABLE_SIGN_OFF_DATA,
					values,
					selection,
					selectionArgs);

			break;
		}
		}

		return rowsUpdated;
	}

}
