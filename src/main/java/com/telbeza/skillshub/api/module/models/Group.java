/*
 * Holds one group's id, name, member role and module list, and carries them between components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (id, name, role, then modules), because a parcel is read back by position, not by name. Android
 * uses CREATOR to rebuild a Group, or an array of them, from a parcel.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A group the user belongs to, with the modules published to it.
 */
public class Group implements Parcelable {

    private int mGroupId;
    private String mGroupName;
    private String mMemberRole;
    /**
     * Starts empty, so a Group made with the no-argument constructor returns an empty list rather
     * than null until setModules replaces it.
     */
    private ArrayList<Module> mModules = new ArrayList<Module>();

    public Group() {
    }

    public Group(Parcel parcel) {
        this.mGroupId = parcel.readInt();
        this.mGroupName = parcel.readString();
        this.mMemberRole = parcel.readString();
        // Modules are rebuilt with Module.CREATOR, so Module must itself be Parcelable, matching
        // the writeTypedList call in writeToParcel.
        this.mModules = parcel.createTypedArrayList(Module.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mGroupId);
        dest.writeString(this.mGroupName);
        dest.writeString(this.mMemberRole);
        dest.writeTypedList(this.mModules);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public void setMemberRole(String memberRole) {
        mMemberRole = memberRole;
    }

    public ArrayList<Module> getModules() {
        return mModules;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getModules.
     */
    public void setModules(ArrayList<Module> modules) {
        mModules = modules;
    }
}
