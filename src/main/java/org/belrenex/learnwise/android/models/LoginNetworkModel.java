/*
 * Maps the login response: NetworkModel supplies status and error, and LoginData under data
 * carries the session token, a notification disable duration and the user object.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class LoginNetworkModel extends NetworkModel {

    @SerializedName("data")
    private LoginData mLoginData;

    public LoginData getmLoginData() {
        return mLoginData;
    }

    public void setmLoginData(LoginData loginData) {
        mLoginData = loginData;
    }

    @Override
    public String toString() {
        return "LoginNetworkModel{" +
                "mLoginData=" + mLoginData +
                '}';
    }

    public static class LoginData{
        @SerializedName("token")
        private String mUserToken;

        /**
         * Kept as the raw string from the server; nothing here parses it into a number or a
         * duration.
         */
        @SerializedName("notificationDisableDuration")
        private String mNotificatonDisableDuration;


        /**
         * Gson parses this into the User model; it is null if the response omits the user key.
         */
        @SerializedName("user")
        private User mUserData;

        public String getmNotificatonDisableDuration() {
            return mNotificatonDisableDuration;
        }

        public void setmNotificatonDisableDuration(String mNotificatonDisableDuration) {
            this.mNotificatonDisableDuration = mNotificatonDisableDuration;
        }

        public String getmUserToken() {
            return mUserToken;
        }

        public void setmUserToken(String mUserToken) {
            this.mUserToken = mUserToken;
        }

        public User getmUserData() {
            return mUserData;
        }

        public void setmUserData(User mUserData) {
            this.mUserData = mUserData;
        }

        /**
         * Prints the token and the user but not the notification duration.
         */
        @Override
        public String toString() {
            return "LoginData{" +
                    "mUserToken='" + mUserToken + '\'' +
                    ", mUserData=" + mUserData +
                    '}';
        }
    }
}
