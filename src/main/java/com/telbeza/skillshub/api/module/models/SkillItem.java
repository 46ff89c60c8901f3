/*
 * Holds one skill: an int id, title, a locked value, remote and local URLs, and lists of video
 * strings, section ids and question ids. It parcels these fields in a fixed order that the Parcel
 * constructor reads back, and CREATOR is what Android uses to rebuild instances. The list getters
 * hand out the stored lists themselves, so callers edit the item's lists in place.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SkillItem implements Parcelable {

    private int mSkillId;
    private String mSkillTitle;
    /**
     * Starts as "" so getSkillDBId never returns null until a caller sets null explicitly.
     */
    private String mSkillDBId = "";
    /**
     * A String rather than a boolean; nothing here limits which values it may hold.
     */
    private String mLocked;
    private String mSkillUrl;
    private String mSkillLocalUrl;
    private List<String> mVideoList;
    private List<Integer> mSectionList;
    private List<Integer> mQuestionList;

    /**
     * All three lists start empty so they can be added to straight away.
     */
    public SkillItem() {
        mVideoList = new ArrayList<>();
        mSectionList = new ArrayList<>();
        mQuestionList = new ArrayList<>();
    }

    /**
     * Reads in the same order writeToParcel writes: id, title, locked value, the two URLs, then
     * the video, section and question lists. A list written as null comes back as null here rather
     * than as the empty list the default constructor makes.
     */
    public SkillItem(Parcel source) {
        this.mSkillId = source.readInt();
        this.mSkillTitle = source.readString();
        this.mLocked = source.readString();
        this.mSkillUrl = source.readString();
        this.mSkillLocalUrl = source.readString();
        // The String class loader rebuilds the video entries; the Integer class loader rebuilds
        // the section and question ids.
        this.mVideoList = source.readArrayList(String.class.getClassLoader());
        this.mSectionList = source.readArrayList(Integer.class.getClassLoader());
        this.mQuestionList = source.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * The three lists go last via writeList, so any new scalar field must be added to both sides
     * at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSkillId);
        dest.writeString(this.mSkillTitle);
        dest.writeString(this.mLocked);
        dest.writeString(this.mSkillUrl);
        dest.writeString(this.mSkillLocalUrl);
        dest.writeList(this.mVideoList);
        dest.writeList(this.mSectionList);
        dest.writeList(this.mQuestionList);
    }

    public static final Creator<SkillItem> CREATOR = new Creator<SkillItem>() {
        @Override
        public SkillItem createFromParcel(Parcel source) {
            return new SkillItem(source);
        }

        @Override
        public SkillItem[] newArray(int size) {
            return new SkillItem[size];
        }
    };

    public int getSkillId() {
        return mSkillId;
    }

    public void setSkillId(int mSkillId) {
        this.mSkillId = mSkillId;
    }

    public String getSkillTitle() {
        return mSkillTitle;
    }

    public void setSkillTitle(String mSkillTitle) {
        this.mSkillTitle = mSkillTitle;
    }

    public String getSkillDBId() {
        return mSkillDBId;
    }

    public void setSkillDBId(String skillDBId) {
        mSkillDBId = skillDBId;
    }

    public String getLocked() {
        return mLocked;
    }

    public void setLocked(String mLocked) {
        this.mLocked = mLocked;
    }

    public String getSkillUrl() {
        return mSkillUrl;
    }

    public void setSkillUrl(String mSkillUrl) {
        this.mSkillUrl = mSkillUrl;
    }

    public String getSkillLocalUrl() {
        return mSkillLocalUrl;
    }

    public void setSkillLocalUrl(String skillLocalUrl) {
        mSkillLocalUrl = skillLocalUrl;
    }

    /**
     * Returns the stored list, not a copy; adding to it changes this item and what is later
     * parcelled.
     */
    public List<String> getVideoList() {
        return mVideoList;
    }

    public void setVideoList(List<String> mVideoList) {
        this.mVideoList = mVideoList;
    }

    public List<Integer> getSectionList() {
        return mSectionList;
    }

    public void setSectionList(List<Integer> mSectionList) {
        this.mSectionList = mSectionList;
    }

    public List<Integer> getQuestionList() {
        return mQuestionList;
    }

    public void setQuestionList(List<Integer> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
