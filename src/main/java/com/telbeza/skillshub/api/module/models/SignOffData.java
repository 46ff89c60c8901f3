/*
 * Gathers one sign-off record: user and skill ids, a module id, a date-time string, an int
 * password, and for lab and clinic each a proficiency value, comments, audio comments and peer
 * audio feedback. All fields are set and read through plain getters and setters. Parcel support
 * writes the skill id as one int and the Parcel constructor reads it back.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SignOffData  implements Parcelable{

    private int mUserId;
    private String mDateTime;
    /**
     * An int, so a value entered as 0042 is held and returned as 42.
     */
    private int mPassword;
    private int mSkillId;
    private String mModuleId;
    /**
     * The lab and clinic fields come in matching pairs (proficiency, comments, audio comments,
     * peer audio feedback), each a string with no format enforced here.
     */
    private String mProficiencyLab;
    private String mCommentsLab;
    private String mAudioCommentsLab;
    private String mProficiencyClinic;
    private String mCommentsClinic;
    private String mAudioCommentsClinic;
    private String mPeerAudioFeedbackLab;
    private String mPeerAudioFeedbackClinic;

    public SignOffData() {
    }

    /**
     * Reads the one int written by writeToParcel into mSkillId; every other field keeps its
     * default, 0 or null.
     */
    public SignOffData(Parcel source) {
        this.mSkillId = source.readInt();
    }

    /**
     * Writes mSkillId alone; the read side must consume exactly one int to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSkillId);
    }

    /**
     * Android locates this static field by name; createFromParcel uses the Parcel constructor and
     * newArray allocates a typed array.
     */
    public static final Creator<SignOffData> CREATOR = new Creator<SignOffData>() {
        @Override
        public SignOffData createFromParcel(Parcel source) {
            return new SignOffData(source);
        }

        @Override
        public SignOffData[] newArray(int size) {
            return new SignOffData[size];
        }
    };

    public int getSkillId() {
        return mSkillId;
    }

    public void setSkillId(int mSkillId) {
        this.mSkillId = mSkillId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public int getPassword() {
        return mPassword;
    }

    public void setPassword(int password) {
        mPassword = password;
    }

    public String getProficiencyLab() {
        return mProficiencyLab;
    }

    public void setProficiencyLab(String proficiencyLab) {
        mProficiencyLab = proficiencyLab;
    }

    public String getCommentsLab() {
        return mCommentsLab;
    }

    public void setCommentsLab(String commentsLab) {
        mCommentsLab = commentsLab;
    }

    public String getAudioCommentsLab() {
        return mAudioCommentsLab;
    }

    public void setAudioCommentsLab(String audioCommentsLab) {
        mAudioCommentsLab = audioCommentsLab;
    }

    public String getProficiencyClinic() {
        return mProficiencyClinic;
    }

    public void setProficiencyClinic(String proficiencyClinic) {
        mProficiencyClinic = proficiencyClinic;
    }

    public String getCommentsClinic() {
        return mCommentsClinic;
    }

    public void setCommentsClinic(String commentsClinic) {
        mCommentsClinic = commentsClinic;
    }

    public String getAudioCommentsClinic() {
        return mAudioCommentsClinic;
    }

    public void setAudioCommentsClinic(String audioCommentsClinic) {
        mAudioCommentsClinic = audioCommentsClinic;
    }

    public String getPeerAudioFeedbackLab() {
        return mPeerAudioFeedbackLab;
    }

    public void setPeerAudioFeedbackLab(String peerAudioFeedbackLab) {
        mPeerAudioFeedbackLab = peerAudioFeedbackLab;
    }

    public String getPeerAudioFeedbackClinic() {
        return mPeerAudioFeedbackClinic;
    }

    public void setPeerAudioFeedbackClinic(String peerAudioFeedbackClinic) {
        mPeerAudioFeedbackClinic = peerAudioFeedbackClinic;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
