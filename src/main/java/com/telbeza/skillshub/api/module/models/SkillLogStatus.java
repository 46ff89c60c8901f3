/*
 * Tracks learning progress for one skill with three int flags for learned, practised in lab and
 * practised in clinic, a date-time string, and per-stage timestamp, location and video strings.
 * Fields are changed through setters with no checks between them. Parcel support writes the skill
 * id as one int, and the Parcel constructor reads it back.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SkillLogStatus implements Parcelable {

    private int mSkillId;
    /**
     * The three flags start at 0, and their setters accept any int.
     */
    private int mIsLearned = 0;
    private int mIsPracticedInLab = 0;
    private int mIsPracticedInClinic = 0;
    /**
     * No initial value, so this is null until setDateTime is called, unlike the other strings.
     */
    private String mDateTime;
    /**
     * Timestamps are strings that start as "", so callers can test for emptiness without a null
     * check.
     */
    private String mLearnTimeStamp = "";
    private String mLabTimeStamp = "";
    private String mClinicTimeStamp = "";
    /**
     * Lab and clinic each have an NS location, an EW location and a video string, all defaulting
     * to "".
     */
    private String mLocationNSLab = "";
    private String mLocationEWLab = "";
    private String mVideoLab = "";
    private String mLocationNSClinic = "";
    private String mLocationEWClinic = "";
    private String mVideoClinic = "";


    public SkillLogStatus() {
    }

    /**
     * Reads the one int that writeToParcel writes into mSkillId; the flags keep 0, mDateTime stays
     * null and the other strings keep "".
     */
    public SkillLogStatus(Parcel source) {
        this.mSkillId = source.readInt();
    }

    /**
     * Writes mSkillId alone, matching the constructor's single readInt; adding a field means
     * changing both in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSkillId);
    }

    /**
     * Android uses this static field to rebuild SkillLogStatus objects and typed arrays from a
     * Parcel.
     */
    public static final Creator<SkillLogStatus> CREATOR = new Creator<SkillLogStatus>() {
        @Override
        public SkillLogStatus createFromParcel(Parcel source) {
            return new SkillLogStatus(source);
        }

        @Override
        public SkillLogStatus[] newArray(int size) {
            return new SkillLogStatus[size];
        }
    };

    public int getSkillId() {
        return mSkillId;
    }

    public void setSkillId(int mSkillId) {
        this.mSkillId = mSkillId;
    }

    public int getIsLearned() {
        return mIsLearned;
    }

    public void setIsLearned(int isLearned) {
        mIsLearned = isLearned;
    }

    public int getIsPracticedInLab() {
        return mIsPracticedInLab;
    }

    public void setIsPracticedInLab(int isPracticedInLab) {
        mIsPracticedInLab = isPracticedInLab;
    }

    public int getIsPracticedInClinic() {
        return mIsPracticedInClinic;
    }

    public void setIsPracticedInClinic(int isPracticedInClinic) {
        mIsPracticedInClinic = isPracticedInClinic;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getLearnTimeStamp() {
        return mLearnTimeStamp;
    }

    public void setLearnTimeStamp(String learnTimeStamp) {
        mLearnTimeStamp = learnTimeStamp;
    }

    public String getLabTimeStamp() {
        return mLabTimeStamp;
    }

    public void setLabTimeStamp(String labTimeStamp) {
        mLabTimeStamp = labTimeStamp;
    }

    public String getClinicTimeStamp() {
        return mClinicTimeStamp;
    }

    public void setClinicTimeStamp(String clinicTimeStamp) {
        mClinicTimeStamp = clinicTimeStamp;
    }

    public String getLocationNSLab() {
        return mLocationNSLab;
    }

    public void setLocationNSLab(String locationNSLab) {
        mLocationNSLab = locationNSLab;
    }

    public String getLocationEWLab() {
        return mLocationEWLab;
    }

    public void setLocationEWLab(String locationEWLab) {
        mLocationEWLab = locationEWLab;
    }

    public String getVideoLab() {
        return mVideoLab;
    }

    public void setVideoLab(String videoLab) {
        mVideoLab = videoLab;
    }

    public String getLocationNSClinic() {
        return mLocationNSClinic;
    }

    public void setLocationNSClinic(String locationNSClinic) {
        mLocationNSClinic = locationNSClinic;
    }

    public String getLocationEWClinic() {
        return mLocationEWClinic;
    }

    public void setLocationEWClinic(String locationEWClinic) {
        mLocationEWClinic = locationEWClinic;
    }

    public String getVideoClinic() {
        return mVideoClinic;
    }

    public void setVideoClinic(String videoClinic) {
        mVideoClinic = videoClinic;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
