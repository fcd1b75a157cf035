/*
 * Wraps the SubmissionParticipant entries under the "data" key and passes them through an Android
 * Parcel as a typed list. Each entry is written and rebuilt by SubmissionParticipant's own parcel
 * code.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubmissionListModel implements Parcelable {

    @SerializedName("data")
    private List<SubmissionParticipant> mSubmissionList = new ArrayList<>();

    public SubmissionListModel() {

    }

    public SubmissionListModel(Parcel in) {
        this();
        // readTypedList fills an existing list, so it appends each decoded entry to the empty list
        // created by the field initializer.
        in.readTypedList(mSubmissionList, SubmissionParticipant.CREATOR);
    }

    public List<SubmissionParticipant> getmSubmissionList() {
        return mSubmissionList;
    }

    public void setmSubmissionList(List<SubmissionParticipant> mSubmissionList) {
        this.mSubmissionList = mSubmissionList;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SubmissionListModel createFromParcel(Parcel source) {
            return new SubmissionListModel(source);
        }

        @Override
        public SubmissionListModel[] newArray(int size) {
            return new SubmissionListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count followed by each entry, which is the layout readTypedList
        // expects in the Parcel constructor.
        dest.writeTypedList(mSubmissionList);
    }
}
