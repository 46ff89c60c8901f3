/*
 * Holds the user's profile fields and group list, filled through setters, plus a flat module list
 * that only parseGroupModules builds. getModules does not follow setGroupInfo by itself, so
 * parseGroupModules must run after setGroupInfo and again whenever the groups change.
 */
package com.telbeza.skillshub.api.module.models;

import java.util.ArrayList;

/**
 * The signed-in user's profile and groups, as published by the module list server.
 */
public class User {

    private String mUserId;
    private String mUserName;
    private String mFirstName;
    private String mLastName;
    private String mProfession;
    private String mSpeciality;
    private String mAccCreationDate;
    /**
     * Starts as an empty list; setGroupInfo may replace it with null, which parseGroupModules
     * tolerates.
     */
    private ArrayList<Group> mGroupInfo = new ArrayList<Group>();
    private ArrayList<Module> mModules = new ArrayList<Module>();

    public User() {
    }

    /**
     * Rebuilds getModules from the groups' modules, group by group in list order.
     */
    public void parseGroupModules() {
        // A fresh list is made before the null check, so with no groups getModules returns an
        // empty list, not null, and nothing from an earlier call remains.
        mModules = new ArrayList<Module>();
        if (mGroupInfo == null) {
            return;
        }
        for (Group group : mGroupInfo) {
            if (group.getModules() != null) {
                // Modules keep group order and are not deduplicated: groups holding [m1, m2] and
                // [m2, m3] give [m1, m2, m2, m3].
                mModules.addAll(group.getModules());
            }
        }
    }

    public ArrayList<Module> getModules() {
        return mModules;
    }

    public ArrayList<Group> getGroupInfo() {
        return mGroupInfo;
    }

    public void setGroupInfo(ArrayList<Group> groupInfo) {
        mGroupInfo = groupInfo;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setProfession(String profession) {
        mProfession = profession;
    }

    public void setSpeciality(String speciality) {
        mSpeciality = speciality;
    }

    public void setAccCreationDate(String accCreationDate) {
        mAccCreationDate = accCreationDate;
    }
}
