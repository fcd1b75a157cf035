/*
 * Top-level response for a user lookup: Gson maps "data" to UserData and its "user" object to a
 * User, so the profile is read with getmUserData() followed by getmUserDeatils(). Either step
 * returns null when the matching key is missing from the JSON.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Root model for user details network request
 */
public class UserDetailsNetworkModel extends NetworkModel {
    @SerializedName("data")
    private UserData mUserData;

    public UserData getmUserData() {
        return mUserData;
    }

    public void setmUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    public static class UserData {
        @SerializedName("user")
        private User mUserDeatils;

        public User getmUserDeatils() {
            return mUserDeatils;
        }

        public void setmUserDeatils(User mUserDeatils) {
            this.mUserDeatils = mUserDeatils;
        }

    }
}
