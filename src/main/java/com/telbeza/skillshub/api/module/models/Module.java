/*
 * Holds one module's identifiers, title, author, a long timestamp, sign-off code, icon, background
 * colour, manifest and zip locations and type as mutable getter/setter pairs. It implements
 * Parcelable so instances can be flattened into an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle values in the same order, and CREATOR is
 * what Android uses to rebuild instances and arrays of them.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Module implements Parcelable {

    /**
     * Starts as an empty string rather than null, so getModuleDBId returns "" until setModuleDBId
     * is called.
     */
    private String mModuleDBId = "";
    private String mModuleId;
    private String mModuleTitle;
    private String mModuleAuthor;
    /**
     * A long, so it uses writeLong and readLong and takes its own slot in the parcel sequence
     * between the author and the sign-off code.
     */
    private long mModuleTimeStamp;
    private String mModuleSignOffCode;
    private String mModuleIcon;
    private String mModuleBgColor;
    private String mModuleManifestLocation;
    private String mModuleZipLocation;
    private String mModuleType;

    public Module() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so moving one read or write shifts every later value into the wrong field; for example,
     * swapping the title and author writes would swap them on every rebuilt Module.
     */
    public Module(Parcel parcel) {
        this.mModuleId = parcel.readString();
        this.mModuleTitle = parcel.readString();
        this.mModuleAuthor = parcel.readString();
        this.mModuleTimeStamp = parcel.readLong();
        this.mModuleSignOffCode = parcel.readString();
        this.mModuleIcon = parcel.readString();
        this.mModuleBgColor = parcel.readString();
        this.mModuleManifestLocation = parcel.readString();
        this.mModuleZipLocation = parcel.readString();
    }

    /**
     * Writes eight strings and the long timestamp in sequence; writeString accepts null and
     * readString gives null back, so unset string fields survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mModuleId);
        dest.writeString(this.mModuleTitle);
        dest.writeString(this.mModuleAuthor);
        dest.writeLong(this.mModuleTimeStamp);
        dest.writeString(this.mModuleSignOffCode);
        dest.writeString(this.mModuleIcon);
        dest.writeString(this.mModuleBgColor);
        dest.writeString(this.mModuleManifestLocation);
        dest.writeString(this.mModuleZipLocation);
    }

    /**
     * Android finds this static field by name when it unparcels a Module; createFromParcel
     * delegates to the Parcel constructor and newArray allocates a typed array of the requested
     * size.
     */
    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel source) {
            return new Module(source);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };


    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public String getModuleAuthor() {
        return mModuleAuthor;
    }

    public void setModuleAuthor(String mModuleAuthor) {
        this.mModuleAuthor = mModuleAuthor;
    }

    public String getModuleTitle() {
        return mModuleTitle;
    }

    public void setModuleTitle(String mModuleTitle) {
        this.mModuleTitle = mModuleTitle;
    }

    public long getModuleTimeStamp() {
        return mModuleTimeStamp;
    }

    public void setModuleTimeStamp(long mModuleTimeStamp) {
        this.mModuleTimeStamp = mModuleTimeStamp;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getModuleSignOffCode() {
        return mModuleSignOffCode;
    }

    public void setModuleSignOffCode(String mModuleSignOffCode) {
        this.mModuleSignOffCode = mModuleSignOffCode;
    }

    public String getModuleIcon() {
        return mModuleIcon;
    }

    public void setModuleIcon(String mModuleIcon) {
        this.mModuleIcon = mModuleIcon;
    }

    public String getModuleBgColor() {
        return mModuleBgColor;
    }

    public void setModuleBgColor(String mModuleBgColor) {
        this.mModuleBgColor = mModuleBgColor;
    }

    public String getModuleManifestLocation() {
        return mModuleManifestLocation;
    }

    public void setModuleManifestLocation(String mModuleManifestLocation) {
        this.mModuleManifestLocation = mModuleManifestLocation;
    }

    public String getModuleZipLocation() {
        return mModuleZipLocation;
    }

    public void setModuleZipLocation(String mModuleZipLocation) {
        this.mModuleZipLocation = mModuleZipLocation;
    }

    public String getModuleDBId() {
        return mModuleDBId;
    }

    public void setModuleDBId(String moduleDBId) {
        mModuleDBId = moduleDBId;
    }

    public String getModuleType() {
        return mModuleType;
    }

    public void setModuleType(String moduleType) {
        mModuleType = moduleType;
    }
}
