/*
 * Holds one question: its complexity, a type id, the question text, an option count, a map of
 * options, the list of correct options, an explanation, a layout name and a boxed id. All fields
 * are mutable through getters and setters. Parcel support writes the fields in a fixed order that
 * the Parcel constructor reads back, and CREATOR is what Android uses to rebuild instances.
 */
package com.telbeza.skillshub.api.module.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class Question implements Parcelable {

    private String mComplexity;
    private String mTypeId;
    private String mQuestion;
    /**
     * Stored separately from mOptions; nothing in this class keeps it equal to the map's size.
     */
    private int mNumberOfOptions;
    /**
     * Option texts keyed by string; getOptions returns the stored map itself, so changes made
     * through it change this question.
     */
    private Map<String, String> mOptions;
    private List<String> mCorrectOptions;
    private String mExplaination;
    private String mLayout;
    /**
     * A boxed Integer, while writeToParcel uses writeInt, so this must be non-null before the
     * question is parcelled or unboxing throws a NullPointerException.
     */
    private Integer mUId;

    public Question() {
    }

    /**
     * Mirrors writeToParcel step for step; the id is read third because it is written third,
     * between the type id and the question text.
     */
    public Question(Parcel source) {
        this.mComplexity = source.readString();
        this.mTypeId = source.readString();
        this.mUId = source.readInt();
        this.mQuestion = source.readString();
        this.mNumberOfOptions = source.readInt();
        // readHashMap gives back a HashMap whatever Map implementation was set before writing, and
        // readArrayList gives an ArrayList.
        this.mOptions = source.readHashMap(String.class.getClassLoader());
        this.mCorrectOptions = source.readArrayList(String.class.getClassLoader());
        this.mExplaination = source.readString();
        this.mLayout = source.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getComplexity() {
        return mComplexity;
    }

    public void setComplexity(String mComplexity) {
        this.mComplexity = mComplexity;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String mTypeId) {
        this.mTypeId = mTypeId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }

    public int getNumberOfOptions() {
        return mNumberOfOptions;
    }

    public void setNumberOfOptions(int mNumberOfOptions) {
        this.mNumberOfOptions = mNumberOfOptions;
    }

    public Map<String, String> getOptions() {
        return mOptions;
    }

    public void setOptions(Map<String, String> mOptions) {
        this.mOptions = mOptions;
    }

    public List<String> getCorrectOptions() {
        return mCorrectOptions;
    }

    public void setCorrectOptions(List<String> mCorrectOptions) {
        this.mCorrectOptions = mCorrectOptions;
    }

    public String getExplaination() {
        return mExplaination;
    }

    public void setExplaination(String mExplaination) {
        this.mExplaination = mExplaination;
    }

    public String getLayout() {
        return mLayout;
    }

    public void setLayout(String mLayout) {
        this.mLayout = mLayout;
    }

    public Integer getUId() {
        return mUId;
    }

    public void setUId(Integer mUId) {
        this.mUId = mUId;
    }

    /**
     * Writes strings and ints in the order the Parcel constructor reads them; the map and list go
     * through writeMap and writeList, which store their String elements as values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mComplexity);
        dest.writeString(this.mTypeId);
        dest.writeInt(this.mUId);
        dest.writeString(this.mQuestion);
        dest.writeInt(this.mNumberOfOptions);
        dest.writeMap(this.mOptions);
        dest.writeList(this.mCorrectOptions);
        dest.writeString(this.mExplaination);
        dest.writeString(this.mLayout);

    }

    /**
     * Android looks up this static field by name to recreate a Question from a Parcel or to
     * allocate a typed array.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
