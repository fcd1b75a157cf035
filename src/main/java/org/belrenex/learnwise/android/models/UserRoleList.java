/*
 * Holds the list of user roles that Gson reads from a "data" array, with each role being an id and
 * a name kept as strings. Both the list and each UserType move through a Parcel: the list writes
 * itself as a typed list, and each element writes its id then its name, which the element's Parcel
 * constructor reads back in that order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for User roles
 */
public class UserRoleList implements Parcelable{
    /**
     * Has no initializer, so it stays null until Gson, the setter or the Parcel constructor
     * assigns it.
     */
    @SerializedName("data")
    private List<UserType> mUserTypesList;
    public List<UserType> getUserTypesList() {
        return mUserTypesList;
    }
    public void setUserTypesList(List<UserType> list) {
        this.mUserTypesList = list;
    }

    public UserRoleList(Parcel in) {
        // A fresh list is needed here because readTypedList adds to an existing list instead of
        // returning one.
        mUserTypesList = new ArrayList<>();
        in.readTypedList(mUserTypesList, UserType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mUserTypesList);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public UserRoleList createFromParcel(Parcel in) {
            return new UserRoleList(in);
        }

        @Override
        public UserRoleList[] newArray(int size) {
            return new UserRoleList[size];
        }
    };

    static class UserType implements Parcelable {
        @SerializedName("user_type_id")
        private String mUserId;
        @SerializedName("user_type_name")
        private String mUserType;

        /**
         * Reads the id before the name; changing this order without changing writeToParcel to
         * match would swap the two fields after unparcelling.
         */
        public UserType(Parcel parcel) {
            mUserId = parcel.readString();
            mUserType = parcel.readString();
        }

        public String getmUserId() { return mUserId; }
        public void setmUserId(String id) { this.mUserId = id; }

        public String getmUserType() { return mUserType; }
        public void setmUserType(String usertype) { this.mUserType = usertype; }


        public static final Creator CREATOR = new Creator() {
            @Override
            public UserType createFromParcel(Parcel in) {
                return new UserType(in);
            }

            @Override
            public UserType[] newArray(int size) {
                return new UserType[size];
            }
        };

        @Override
        public String toString() {
            // Wraps both values in quotes, so an id "2" with the name "Teacher" prints as
            // UserType{mUserId='2', mUserType='Teacher'}.
            return "UserType{" +
                    "mUserId='" + mUserId + '\'' +
                    ", mUserType='" + mUserType + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mUserId);
            dest.writeString(mUserType);
        }
    }
}
