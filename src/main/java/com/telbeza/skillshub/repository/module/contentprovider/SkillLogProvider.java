/*
 * Exposes four SQLite tables through a content provider, routing each request by URI path to the
 * table of the same name through a static UriMatcher. Every operation asks the helper created in
 * onCreate for a writable database, so onCreate must run before any request. Insert and update
 * record the time of the change in default shared preferences through saveDbUpdateStamp; delete
 * does not. Unknown URIs raise no exception: delete and update return 0, insert returns null and
 * query returns a null cursor.
 */
package com.telbeza.skillshub.repository.module.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Provider's master class, manages access to the SkillLog DB
 */
public class SkillLogProvider extends ContentProvider {

    /**
     * Built once when the class loads; match returns UriMatcher.NO_MATCH (-1) for any path other
     * than the four registered ones, and that value drives the fallback branches below.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Match codes returned by uriMatcher; each stands for one table, and the switch blocks below
     * map each code back to its table name.
     */
    private static final int LEARNED_SKILL_BY_USER = 1;
    private static final int QUESTION_ATTEMPTED_BY_USER = 2;
    private static final int SIGN_OFF_DATA = 3;
    private static final int TEXT_NOTE = 4;
    private SkillLogDbHelper dbHelper;

    /**
     * Registers the four table paths under one authority with no wildcard segments, so a URI
     * carrying a row id such as .../textNotes/5 does not match and falls to the unmatched
     * handling.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String contentAuthority = "com.telbeza.skillshub.repository.module.contentprovider";
        uriMatcher.addURI(contentAuthority, "learnedSkillsByUsers", LEARNED_SKILL_BY_USER);
        uriMatcher.addURI(contentAuthority, "questionsAttemptedByUsers", QUESTION_ATTEMPTED_BY_USER);
        uriMatcher.addURI(contentAuthority, "signOffData", SIGN_OFF_DATA);
        uriMatcher.addURI(contentAuthority, "textNotes", TEXT_NOTE);
        return uriMatcher;
    }

    /**
     * Save timestamp of DB update
     */
    public void saveDbUpdateStamp() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor e = sharedPref.edit();
        // The pattern gives a fixed 14-digit year-to-second string, so a change at 14:05:09
        // produces a value ending in 140509.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.getDefault()
        );
        // apply() commits asynchronously, so the method returns before the preference reaches
        // disk.
        e.putString("pref_db_update_datetime_stamp", formatter.format(new Date())).apply();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected = 0;
        String tableName = "";
        // Resolves the table from the URI; an unmatched URI runs no delete and returns 0.
        switch (uriMatcher.match(uri)) {
            case LEARNED_SKILL_BY_USER:
                tableName = "learnedSkillsByUsers";
                break;
            case QUESTION_ATTEMPTED_BY_USER:
                tableName = "questionsAttemptedByUsers";
                break;
            case SIGN_OFF_DATA:
                tableName = "signOffData";
                break;
            case TEXT_NOTE:
                tableName = "textNotes";
                break;
            default:
                return 0;
        }

        // A null selection deletes every row of the table, as SQLiteDatabase.delete does; unlike
        // insert and update, no update stamp is saved here.
        rowsAffected = db.delete(tableName, selection, selectionArgs);
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null values return null before any insert or stamp write happens.
        if (values == null) return null;
        Uri _uri = null;
        long row;
        switch (uriMatcher.match(uri)) {
            case LEARNED_SKILL_BY_USER:
                row = db.insert("learnedSkillsByUsers", "", values);
                // SQLiteDatabase.insert returns -1 on failure; any result not above 0 becomes an
                // SQLException, which also skips the stamp write at the end.
                if (row > 0) {
                    // Appends the new row id to the contract URI, e.g. row 7 gives CONTENT_URI/7,
                    // and observers registered on that URI are notified.
                    _uri = ContentUris.withAppendedId(SkillLogContract.LearnedSkillsContract.CONTENT_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                } else {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                break;
            case QUESTION_ATTEMPTED_BY_USER:
                row = db.insert("questionsAttemptedByUsers", "", values);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(SkillLogContract.QuestionAttemptContract.CONTENT_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                } else {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                break;
            case SIGN_OFF_DATA:
                row = db.insert("signOffData", "", values);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(SkillLogContract.SignOffContract.CONTENT_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                } else {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                break;
            case TEXT_NOTE:
                row = db.insert("textNotes", "", values);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(SkillLogContract.TextNotesContract.CONTENT_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                } else {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                break;
            // Unmatched URI: nothing is inserted and null is returned, but the stamp below is
            // still written.
            default:
                break;
        }
        saveDbUpdateStamp();
        return _uri;
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new SkillLogDbHelper(getContext());
        // Opens the database right away so it is ready, or throws, at provider start rather than
        // on the first request.
        dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A fresh builder per call keeps the table set here from carrying over into other queries.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case LEARNED_SKILL_BY_USER:
                qb.setTables("learnedSkillsByUsers");
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case QUESTION_ATTEMPTED_BY_USER:
                qb.setTables("questionsAttemptedByUsers");
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case SIGN_OFF_DATA:
                qb.setTables("signOffData");
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TEXT_NOTE:
                qb.setTables("textNotes");
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // An unmatched URI leaves cursor null, and that null is what the caller receives.
            case UriMatcher.NO_MATCH:
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // No default branch, so an unmatched URI leaves count at 0, yet saveDbUpdateStamp still
        // runs.
        switch (uriMatcher.match(uri)) {
            case LEARNED_SKILL_BY_USER:
                count = db.update("learnedSkillsByUsers", values, selection, selectionArgs);
                break;
            case QUESTION_ATTEMPTED_BY_USER:
                count = db.update("questionsAttemptedByUsers", values, selection, selectionArgs);
                break;
            case SIGN_OFF_DATA:
                count = db.update("signOffData", values, selection, selectionArgs);
                break;
            case TEXT_NOTE:
                count = db.update("textNotes", values, selection, selectionArgs);
                break;
        }
        saveDbUpdateStamp();
        return count;
    }
}
