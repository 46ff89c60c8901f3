/*
 * Keeps a per-user skill log in three content-provider tables, each addressed by a
 * SkillLogDatabaseContract URI: attempted questions, learned skills and sign-off data. Rows are
 * keyed by userId, moduleId and skillId, and question rows add questionId. Each save method first
 * queries with its key, then updates the matching rows if any exist or inserts one new row if none
 * do. Each read method takes the first matching row and falls back to a default (0, the
 * UNATTEMPTED index, or an empty model object) when nothing matches. The transfer methods move
 * rows stored under user id 0 to a given user id.
 */
package com.telbeza.skillshub.api.module;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.telbeza.skillshub.api.module.models.QuestionStatus;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.api.module.models.SkillLogStatus;
import com.telbeza.skillshub.api.module.utils.SkillLogDatabaseContract;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Implements the SkillLogAPI operations that SkillLogManager forwards to, and does all storage
 * through the resolver given at construction.
 */
public class SkillLogAPIImpl extends SkillLogAPI {
    /**
     * Used as the log tag for the verbose message written when a question row is inserted.
     */
    private static final String TAG = SkillLogAPIImpl.class.getSimpleName();
    /**
     * Set once in the constructor and used by every method here, so all reads and writes go to
     * whatever provider this resolver reaches.
     */
    private ContentResolver mContentResolver;

    public SkillLogAPIImpl(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    @Override
    public void submitQuestionResponse(int userId, String moduleId, int skillId, int responseStatus, int
        questionId, String answer) {
        ContentValues values = new ContentValues();
        // The ? placeholders are filled in order from args, so the order of column names here must
        // match the order of values in args.
        String where = "userId = ? AND moduleId = ? AND skillId = ? AND questionId = ? ";
        // Selection arguments are strings, so the int keys are turned into text with
        // String.valueOf; for example userId 7, skillId 3 and questionId 2 become "7", "3" and
        // "2".
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId),
            String.valueOf(questionId)};
        // Taken at call time in the device's default date-time format and stored as text, so the
        // stored form depends on the locale.
        String timestamp = DateFormat.getDateTimeInstance().format(Calendar.
            getInstance().getTime());

        values.put("userId", userId);
        values.put("moduleId", moduleId);
        values.put("skillId", skillId);
        values.put("datetime", timestamp);
        values.put("questionId", questionId);
        values.put("status", responseStatus);
        values.put("answer", answer);
        // The query only decides between update and insert: for example, if user 7 has already
        // answered question 2 of skill 3 in this module, the row is overwritten with the new
        // status, answer and time; otherwise a new row is created.
        Cursor cursor = mContentResolver.query(
            SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI,
            null, where, args, null);

        if (cursor.getCount() > 0) {
            // The values also hold the key columns, which are rewritten with the same values;
            // every row matching the key is updated, not just the first.
            mContentResolver.update(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, values, where, args);
        } else {
            Uri uri = mContentResolver.insert(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, values);
            // Logs the URI returned by the provider for the new row.
            Log.v(TAG, uri.toString() + "inserted");
        }
        // Closed only after the update or insert, since getCount is read before the branch.
        cursor.close();
    }

    @Override
    public void markSkillLearned(int userId, String moduleId, int skillId, int isLearned, int practicedInClinic,
                                 int practicedInLab) {
        // Writes only the three flags and datetime, so on update any other columns already in the
        // learned-skills row (timestamps, locations, videos) keep their stored values.
        ContentValues values = new ContentValues();
        // Learned-skill rows have no questionId, so there is one logical row per user, module and
        // skill.
        String where = "userId = ? AND moduleId = ? AND skillId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId)};

        String timestamp = DateFormat.getDateTimeInstance().format(Calendar.
            getInstance().getTime());

        values.put("userId", userId);
        values.put("moduleId", moduleId);
        values.put("skillId", skillId);
        values.put("datetime", timestamp);
        values.put("isLearned", isLearned);
        values.put("practicedInClinic", practicedInClinic);
        values.put("practicedInLab", practicedInLab);

        Cursor cursor = mContentResolver.query(
            SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI,
            null, where, args, null);

        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, values, where, args);
        } else {
            mContentResolver.insert(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, values);
        }

        cursor.close();
    }

    @Override
    public int getQuestionAttemptStatus(int userId, String moduleId, int skillId, int questionId) {
        // Starts at the UNATTEMPTED index (0) and is returned unchanged when no row matches the
        // key.
        int question_status = SkillLogManager.
                QuestionResponseStatus.UNATTEMPTED.getIndex();
        String where = "userId = ? AND moduleId = ? AND skillId = ? AND questionId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId),
                String.valueOf(questionId)};

        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI,
                null, where, args, null);

        // Only the first row is read; if several rows share the key, the rest are ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The column position is looked up by name, so this depends on the provider returning
            // a column called status.
            question_status = cursor.getInt(cursor.getColumnIndex("status"));
        }
        cursor.close();
        return question_status;
    }

    @Override
    public QuestionStatus getStatusOfQuestion(int userId, String moduleId, int skillId, int questionId) {
        // If no row matches, this object is returned with none of its setters called, so callers
        // get its default field values.
        QuestionStatus questionStatus = new QuestionStatus();
        String where = "userId = ? AND moduleId = ? AND skillId = ? AND questionId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId),
                String.valueOf(questionId)};

        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI,
                null, where, args, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The key fields come from the arguments, not from the row, and are set only when a
            // row was found.
            questionStatus.setUserId(userId);
            questionStatus.setModuleId(moduleId);
            questionStatus.setSkillId(skillId);
            questionStatus.setQuestionId(questionId);
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            questionStatus.setStatus(status);
            String datetime = cursor.getString(cursor.getColumnIndex("datetime"));
            questionStatus.setDateTime(datetime);
            String answer = cursor.getString(cursor.getColumnIndex("answer"));
            questionStatus.setAnswer(answer);
        }
        cursor.close();
        return questionStatus;
    }

    @Override
    public void saveQuestionStatus(QuestionStatus questionStatus) {
        ContentValues values = new ContentValues();
        String where = "userId = ? AND moduleId = ? AND skillId = ? AND questionId = ? ";
        String[] args = {String.valueOf(questionStatus.getUserId()), questionStatus.getModuleId(), String.valueOf(questionStatus.getSkillId()),
                String.valueOf(questionStatus.getQuestionId())};

        values.put("userId", questionStatus.getUserId());
        values.put("moduleId", questionStatus.getModuleId());
        values.put("skillId", questionStatus.getSkillId());
        values.put("datetime", questionStatus.getDateTime());
        values.put("questionId", questionStatus.getQuestionId());
        values.put("status", questionStatus.getStatus());
        values.put("answer", questionStatus.getAnswer());
        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI,
                null, where, args, null);

        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, values, where, args);
        } else {
            Uri uri = mContentResolver.insert(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, values);
            Log.v(TAG, uri.toString() + "inserted");
        }
        cursor.close();
    }

    @Override
    public int getSkillLearnedStatus(int userId, String moduleId, int skillId) {
        // 0 is returned when no row exists, which matches SKILL_NOT_YET_LEARNED in
        // SkillLogManager.
        int status = 0;
        // The helper returns an open cursor, so this method owns it and closes it below.
        Cursor cursor = getSkillStatus(userId, moduleId, skillId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getInt(cursor.getColumnIndex("isLearned"));
        }
        cursor.close();
        return status;
    }

    @Override
    public int getClinicPracticeStatus(int userId, String moduleId, int skillId) {
        // Same lookup as getSkillLearnedStatus but reads practicedInClinic; 0 means not yet
        // practiced in clinic.
        int status = 0;
        Cursor cursor = getSkillStatus(userId, moduleId, skillId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getInt(cursor.getColumnIndex("practicedInClinic"));
        }
        cursor.close();
        return status;
    }

    @Override
    public int getLabPracticeStatus(int userId, String moduleId, int skillId) {
        // Same lookup again, reading practicedInLab; 0 means not yet practiced in lab.
        int status = 0;
        Cursor cursor = getSkillStatus(userId, moduleId, skillId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getInt(cursor.getColumnIndex("practicedInLab"));
        }
        cursor.close();
        return status;
    }

    /**
     * Shared query for the three status getters and getSkillLogStatus; the cursor is returned
     * open, and each caller must close it.
     */
    private Cursor getSkillStatus(int userId, String moduleId, int skillId) {
        String where = "userId = ? AND moduleId = ? AND skillId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId)};

        Cursor cursor = mContentResolver.query(
            SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI,
            null, where, args, null);
        return cursor;
    }

    /**
     * Same pattern as getSkillStatus but on the sign-off table, used by getSignOffData.
     */
    private Cursor getSignOffStatus(int userId, String moduleId, int skillId) {
        String where = "userId = ? AND moduleId = ? AND skillId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId)};

        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.SignOffData.CONTENT_URI,
                null, where, args, null);
        return cursor;
    }
    @Override
    public void resetQuestion(int userId, String moduleId, int skillId, int questionId) {
        String where = "userId = ? AND moduleId = ? AND skillId = ? AND questionId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId),
                String.valueOf(questionId)};

        // Deletes every row matching the key, so a later getQuestionAttemptStatus returns
        // UNATTEMPTED and getStatusOfQuestion returns an empty object.
        mContentResolver.delete(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, where, args);
    }

    @Override
    public SkillLogStatus getSkillLogStatus(int userId, String moduleId, int skillId) {
        // Returned empty if no row matches; if any step throws, the exception is printed and the
        // object is returned with whatever fields were set before the failure.
        SkillLogStatus skillLogStatus = new SkillLogStatus();
        try {
            Cursor cursor = getSkillStatus(userId, moduleId, skillId);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only skillId is copied onto the result; userId and moduleId are not set on it.
                skillLogStatus.setSkillId(skillId);
                int status = cursor.getInt(cursor.getColumnIndex("isLearned"));
                skillLogStatus.setIsLearned(status);
                status = cursor.getInt(cursor.getColumnIndex("practicedInLab"));
                skillLogStatus.setIsPracticedInLab(status);
                status = cursor.getInt(cursor.getColumnIndex("practicedInClinic"));
                skillLogStatus.setIsPracticedInClinic(status);
                // Each activity has its own timestamp column, separate from the row-level datetime
                // column.
                String timestamp = cursor.getString(cursor.getColumnIndex("learnTimestamp"));
                skillLogStatus.setLearnTimeStamp(timestamp);
                timestamp = cursor.getString(cursor.getColumnIndex("labTimestamp"));
                skillLogStatus.setLabTimeStamp(timestamp);
                timestamp = cursor.getString(cursor.getColumnIndex("clinicTimestamp"));
                skillLogStatus.setClinicTimeStamp(timestamp);
                String location = cursor.getString(cursor.getColumnIndex("locationNSLab"));
                skillLogStatus.setLocationNSLab(location);
                location = cursor.getString(cursor.getColumnIndex("locationEWLab"));
                skillLogStatus.setLocationEWLab(location);
                // The location variable is reused for the video columns; each value is read from
                // its own named column.
                location = cursor.getString(cursor.getColumnIndex("videoLab"));
                skillLogStatus.setVideoLab(location);
                location = cursor.getString(cursor.getColumnIndex("locationNSClinic"));
                skillLogStatus.setLocationNSClinic(location);
                location = cursor.getString(cursor.getColumnIndex("locationEWClinic"));
                skillLogStatus.setLocationEWClinic(location);
                location = cursor.getString(cursor.getColumnIndex("videoClinic"));
                skillLogStatus.setVideoClinic(location);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skillLogStatus;
    }

    @Override
    public void saveSkillLogStatus(int userId, String moduleId, int skillId, SkillLogStatus skillLogStatus) {
        ContentValues values = new ContentValues();
        String where = "userId = ? AND moduleId = ? AND skillId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId)};
        // Defaults to the current time, but a datetime already carried by the object wins; for
        // example, an object whose getDateTime returns a stored string is saved with that string
        // instead of now.
        String timestamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        if(skillLogStatus.getDateTime() != null)
        {
            timestamp = skillLogStatus.getDateTime();
        }
        values.put("userId", userId);
        values.put("moduleId", moduleId);
        values.put("skillId", skillId);
        values.put("datetime", timestamp);
        values.put("isLearned", skillLogStatus.getIsLearned());
        values.put("practicedInClinic", skillLogStatus.getIsPracticedInClinic());
        values.put("practicedInLab", skillLogStatus.getIsPracticedInLab());
        // Every column listed here is written from the object, so on update each stored value is
        // replaced by the object's current field.
        values.put("learnTimestamp",skillLogStatus.getLearnTimeStamp());
        values.put("labTimestamp",skillLogStatus.getLabTimeStamp());
        values.put("clinicTimestamp",skillLogStatus.getClinicTimeStamp());
        values.put("locationNSLab",skillLogStatus.getLocationNSLab());
        values.put("locationEWLab",skillLogStatus.getLocationEWLab());
        values.put("videoLab",skillLogStatus.getVideoLab());
        values.put("locationNSClinic",skillLogStatus.getLocationNSClinic());
        values.put("locationEWClinic",skillLogStatus.getLocationEWClinic());
        values.put("videoClinic",skillLogStatus.getVideoClinic());

        Cursor cursor = mContentResolver.query(
            SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI,
            null, where, args, null);

        // Same query-then-update-or-insert pattern as the other save methods, on the
        // learned-skills table.
        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, values, where, args);
        } else {
            mContentResolver.insert(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, values);
        }

        cursor.close();
    }

    @Override
    public SignOffData getSignOffData(int userId, String moduleId, int skillId) {
        // Same pattern as getSkillLogStatus: an empty object when nothing matches, and exceptions
        // are caught and printed instead of thrown.
        SignOffData signOffData = new SignOffData();
        try {
            Cursor cursor = getSignOffStatus(userId, moduleId, skillId);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                signOffData.setSkillId(skillId);
                // The password column is read as an int and passed to setPassword unchanged.
                int password= cursor.getInt(cursor.getColumnIndex("password"));
                signOffData.setPassword(password);
                //Lab data
                String labData = cursor.getString(cursor.getColumnIndex("proficiencyLab"));
                signOffData.setProficiencyLab(labData);
                labData = cursor.getString(cursor.getColumnIndex("commentsLab"));
                signOffData.setCommentsLab(labData);
                labData = cursor.getString(cursor.getColumnIndex("audioCommentsLab"));
                signOffData.setAudioCommentsLab(labData);
                //Clinic Data
                String clinicData = cursor.getString(cursor.getColumnIndex("proficiencyClinic"));
                signOffData.setProficiencyClinic(clinicData);
                clinicData = cursor.getString(cursor.getColumnIndex("commentsClinic"));
                signOffData.setCommentsClinic(clinicData);
                clinicData = cursor.getString(cursor.getColumnIndex("audioCommentsClinic"));
                signOffData.setAudioCommentsClinic(clinicData);

                //Peerfeedback Data
                String peerFeedback = cursor.getString(cursor.getColumnIndex("peerAudioFeedbackLab"));
                signOffData.setPeerAudioFeedbackLab(peerFeedback);
                peerFeedback = cursor.getString(cursor.getColumnIndex("peerAudioFeedbackClinic"));
                signOffData.setPeerAudioFeedbackClinic(peerFeedback);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signOffData;
    }

    @Override
    public void saveSignOffData(int userId, String moduleId, int skillId, SignOffData signOffData) {
        ContentValues values = new ContentValues();
        String where = "userId = ? AND moduleId = ? AND skillId = ? ";
        String[] args = {String.valueOf(userId), moduleId, String.valueOf(skillId)};
        // The same timestamp rule as saveSkillLogStatus: now by default, or the object's own
        // datetime when it is not null.
        String timestamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        if(signOffData.getDateTime() != null)
        {
            timestamp = signOffData.getDateTime();
        }
        values.put("userId", userId);
        values.put("moduleId", moduleId);
        values.put("skillId", skillId);
        values.put("datetime", timestamp);
        // All sign-off columns are written from the object, so on update each stored value is
        // replaced by the object's field.
        values.put("password", signOffData.getPassword());
        values.put("proficiencyLab", signOffData.getProficiencyLab());
        values.put("commentsLab", signOffData.getCommentsLab());
        values.put("audioCommentsLab", signOffData.getAudioCommentsLab());
        values.put("proficiencyClinic", signOffData.getProficiencyClinic());
        values.put("commentsClinic", signOffData.getCommentsClinic());
        values.put("audioCommentsClinic", signOffData.getAudioCommentsClinic());
        values.put("peerAudioFeedbackLab", signOffData.getPeerAudioFeedbackLab());
        values.put("peerAudioFeedbackClinic", signOffData.getPeerAudioFeedbackClinic());

        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.SignOffData.CONTENT_URI,
                null, where, args, null);

        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.SignOffData.CONTENT_URI, values, where, args);
        } else {
            mContentResolver.insert(SkillLogDatabaseContract.SignOffData.CONTENT_URI, values);
        }

        cursor.close();
    }

    @Override
    public void transferAnonymousDataToUser(String userid) {
        // Each table is moved by a separate update, in this order; a failure in one call leaves
        // the tables before it already moved.
        transferLearnedSkillsByUser(userid);
        transferQuestionsAttemptedByUser(userid);
        transferSignOffData(userid);
    }


    /**
     * Finds rows whose userId is "0" and rewrites only their userId column to the given id; for
     * example, a learned-skill row for user 0 and skill 5 becomes a row for user "42" and skill 5.
     * Rows the target user already has for the same key are not merged or removed.
     */
    private void transferLearnedSkillsByUser(String userID) {
        ContentValues values = new ContentValues();
        String where = "userId = ? ";
        // String.valueOf(0) yields "0", the user id whose rows are moved.
        String[] args = {String.valueOf(0)};
        values.put("userId", userID);
        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI,
                null, where, args, null);

        // The query only decides whether to run the update; when no user-0 rows exist, nothing is
        // written.
        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.LearnedSkillsByUsers.CONTENT_URI, values, where, args);
        }
        cursor.close();
    }

    /**
     * Same move as transferLearnedSkillsByUser, applied to the sign-off table.
     */
    private void transferSignOffData(String userID) {
        ContentValues values = new ContentValues();
        String where = "userId = ? ";
        String[] args = {String.valueOf(0)};
        values.put("userId", userID);
        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.SignOffData.CONTENT_URI,
                null, where, args, null);

        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.SignOffData.CONTENT_URI, values, where, args);
        }
        cursor.close();
    }

    /**
     * Same move applied to the attempted-questions table; questionId and the other columns are
     * left as they are.
     */
    private void transferQuestionsAttemptedByUser(String userID) {
        ContentValues values = new ContentValues();
        String where = "userId = ? ";
        String[] args = {String.valueOf(0)};

        values.put("userId", userID);
        Cursor cursor = mContentResolver.query(
                SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI,
                null, where, args, null);

        if (cursor.getCount() > 0) {
            mContentResolver.update(SkillLogDatabaseContract.QuestionsAttemptedByUsers.CONTENT_URI, values, where, args);
        }

        cursor.close();
    }
}
