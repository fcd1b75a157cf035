/*
 * Holds a list of user activity entries that Gson reads from a JSON "data" array, and lets that
 * list travel through an Android Parcel. Writing and reading both use the typed-list calls, which
 * hand each element to UserActivityDataModel's own parcel code, so the per-entry format is defined
 * only in that class.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for user activity list
 */
public class UserActivitiesModel implements Parcelable {

    @SerializedName("data")
    private List<UserActivityDataModel> mUserActivityDataList = new ArrayList<>();

    public List<UserActivityDataModel> getmUserActivityDataList() {
        return mUserActivityDataList;
    }

    public void setmUserActivityDataList(List<UserActivityDataModel> mUserActivityDataList) {
        this.mUserActivityDataList = mUserActivityDataList;
    }

    public UserActivitiesModel() {
    }

    public UserActivitiesModel(Parcel parcel) {
        this();
        // readTypedList adds to the existing list in place rather than returning a new one, and it
        // uses the element CREATOR to rebuild each entry.
        parcel.readTypedList(mUserActivityDataList, UserActivityDataModel.CREATOR);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public UserActivitiesModel createFromParcel(Parcel in) {
            return new UserActivitiesModel(in);
        }

        @Override
        public UserActivitiesModel[] newArray(int size) {
            return new UserActivitiesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mUserActivityDataList);
    }
}
