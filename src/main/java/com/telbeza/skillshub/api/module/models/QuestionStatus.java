/*
 * Records the state of one question for a user, with skill, question and user ids, a module id, an
 * int status, a date-time string and an answer string, all set through setters. Parcel support
 * writes the skill id as one int, and the Parcel constructor reads it back.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionStatus implements Parcelable {

    private int mSkillId;
    private int mQuestionId;
    private int mUserId;
    private String mModuleId;
    /**
     * Stored as a plain int; the setter accepts any value.
     */
    private int mStatus;
    /**
     * Kept as a string, so nothing here parses or checks its format.
     */
    private String mDateTime;
    private String mAnswer;


    public QuestionStatus() {
    }

    /**
     * Reads the single int that writeToParcel writes into mSkillId; the other fields keep their
     * Java defaults, 0 for ints and null for strings.
     */
    public QuestionStatus(Parcel source) {
        this.mSkillId = source.readInt();
    }


    public int getSkillId() {
        return mSkillId;
    }

    public void setSkillId(int mSkillId) {
        this.mSkillId = mSkillId;
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(int questionId) {
        mQuestionId = questionId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only mSkillId, so this must stay in step with the Parcel constructor's single
     * readInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSkillId);
    }

    /**
     * Android finds this static field by name to recreate QuestionStatus objects and typed arrays
     * from a Parcel.
     */
    public static final Creator<QuestionStatus> CREATOR = new Creator<QuestionStatus>() {
        @Override
        public QuestionStatus createFromParcel(Parcel source) {
            return new QuestionStatus(source);
        }

        @Override
        public QuestionStatus[] newArray(int size) {
            return new QuestionStatus[size];
        }
    };
}
