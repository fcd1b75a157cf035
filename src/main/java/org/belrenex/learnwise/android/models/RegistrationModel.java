/*
 * A Gson response model for a registration reply. Its "data" object carries a token, a message, a
 * numeric code, two booleans from the "digit" and "otp" keys, and a separate "otp_code" string.
 * The outer class adds only this object to the fields inherited from NetworkModel. Callers read
 * everything through getters and setters, with no logic in between.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class RegistrationModel extends NetworkModel {

    @SerializedName("data")
    private RegistrationData mData;

    public RegistrationData getmData() {
        return mData;
    }

    public void setmData(RegistrationData mData) {
        this.mData = mData;
    }

    public static class RegistrationData {

        @SerializedName("token")
        private String mToken;

        @SerializedName("message")
        private String mSuccessMessage;

        /**
         * The JSON key "digit" fills this flag, which is read through ismDigitsHasToVerify.
         */
        @SerializedName("digit")
        private boolean mDigitsHasToVerify;

        /**
         * Primitive fields take their defaults when a key is absent, so a missing "code" reads as
         * 0 and missing flags read as false.
         */
        @SerializedName("code")
        private int mSuccessCode;

        @SerializedName("otp")
        private boolean mOtp;

        /**
         * A string held apart from the boolean "otp" key, so both may appear in one reply.
         */
        @SerializedName("otp_code")
        private String mOTPCode;

        public int getmSuccessCode() {
            return mSuccessCode;
        }

        public void setmSuccessCode(int mSuccessCode) {
            this.mSuccessCode = mSuccessCode;
        }

        public String getmSuccessMessage() {
            return mSuccessMessage;
        }

        public void setmSuccessMessage(String mSuccessMessage) {
            this.mSuccessMessage = mSuccessMessage;
        }

        public String getmOTPCode() {
            return mOTPCode;
        }

        public void setmOTPCode(String mOTPCode) {
            this.mOTPCode = mOTPCode;
        }

        public String getmToken() {
            return mToken;
        }

        public void setmToken(String mToken) {
            this.mToken = mToken;
        }

        public boolean ismDigitsHasToVerify() {
            return mDigitsHasToVerify;
        }

        public void setmDigitsHasToVerify(boolean mDigitsHasToVerify) {
            this.mDigitsHasToVerify = mDigitsHasToVerify;
        }

        public boolean ismOtp() {
            return mOtp;
        }

        public void setmOtp(boolean mOtp) {
            this.mOtp = mOtp;
        }
    }


}
