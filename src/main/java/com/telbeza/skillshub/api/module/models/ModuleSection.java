/*
 * Describes a section with an int id, a title and a list of skill ids, and lets sections be
 * parcelled and sorted. Parcelling writes the id, the title and then the list, and the Parcel
 * constructor reads them back in that same order. Sorting uses the title alone.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModuleSection implements Parcelable, Comparable<ModuleSection> {

    private int mSectionId;
    private String mSectionTitle;
    private List<Integer> mSkillList;
    /**
     * Empty string by default, so getSectionDBId returns "" rather than null before it is set.
     */
    private String mSectionDBId = "";

    /**
     * Creates an empty list so getSkillList can be added to without calling setSkillList first.
     */
    public ModuleSection() {
        mSkillList = new ArrayList<>();
    }

    public ModuleSection(Parcel parcel) {
        this.mSectionId = parcel.readInt();
        this.mSectionTitle = parcel.readString();
        // Rebuilds the list that writeList stored, using the Integer class loader; a list written
        // as null comes back as null.
        this.mSkillList = parcel.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSectionId);
        dest.writeString(this.mSectionTitle);
        dest.writeList(this.mSkillList);
    }

    public static final Creator<ModuleSection> CREATOR = new Creator<ModuleSection>() {
        @Override
        public ModuleSection createFromParcel(Parcel source) {
            return new ModuleSection(source);
        }

        @Override
        public ModuleSection[] newArray(int size) {
            return new ModuleSection[size];
        }
    };

    public String getSectionTitle() {
        return mSectionTitle;
    }

    public void setSectionTitle(String mSectionTitle) {
        this.mSectionTitle = mSectionTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Integer> getSkillList() {
        return mSkillList;
    }

    public void setSkillList(List<Integer> mSkillList) {
        this.mSkillList = mSkillList;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public void setSectionId(int mSectionId) {
        this.mSectionId = mSectionId;
    }

    public String getSectionDBId() {
        return mSectionDBId;
    }

    public void setSectionDBId(String sectionDBId) {
        mSectionDBId = sectionDBId;
    }

    /**
     * Orders sections by title with String.compareTo, which compares characters by code value, so
     * "Basics" sorts before "advanced" because 'B' (66) is less than 'a' (97). Either title being
     * null throws a NullPointerException.
     */
    @Override
    public int compareTo(ModuleSection another) {
        return this.mSectionTitle.compareTo(another.getSectionTitle());
    }
}
