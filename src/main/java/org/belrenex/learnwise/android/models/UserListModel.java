/*
 * Response model that carries a list of users under one of several possible JSON keys, and whose
 * inner list can pass through a Parcel. Gson fills the outer field from that key's object, and the
 * nested UserDataList reads its "data" array into User objects. Parcelling writes and reads that
 * same list through User's own CREATOR.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 *  Model to get list of users (students/teachers)
 */
public class UserListModel extends NetworkModel{

    /**
     * Gson accepts any one of these keys for this field, so responses that name the users object
     * differently all land here.
     */
    @SerializedName(value = "name", alternate = {"user", "teachers", "users"})
    private UserDataList mUserDataListModelData;

    public UserDataList getmStudentListData() {
        return mUserDataListModelData;
    }

    public void setmStudentListData(UserDataList data) {
        this.mUserDataListModelData = data;
    }

    public static class UserDataList implements Parcelable{
        @SerializedName("data")
        private List<User> mStudentList = new ArrayList<>();

        public List<User> getmStudentList() {
            return mStudentList;
        }

        public void setmStudentList(List<User> mStudentList) {
            this.mStudentList = mStudentList;
        }

        /**
         * Parcelable implementation of students list model
         */
        public UserDataList(Parcel parcel) {
            this();
            // The field initializer has already run by this point, so readTypedList adds the
            // unparcelled users to that existing list.
            parcel.readTypedList(mStudentList, User.CREATOR);
        }

        public UserDataList() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(mStudentList);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public UserDataList createFromParcel(Parcel in) {
                return new UserDataList(in);
            }

            @Override
            public UserDataList[] newArray(int size) {
                return new UserDataList[size];
            }
        };
    }
}
