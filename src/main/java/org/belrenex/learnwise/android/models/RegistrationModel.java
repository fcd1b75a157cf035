package org.belrenex.learnwise.android.models;

import com.google.b.a.c_2;

public class RegistrationModel extends NetworkModel {

    @c_2(a = "data")
    private RegistrationData mData;

    public RegistrationData getmData() {
        return mData;
    }

    public void setmData(RegistrationData mData) {
        this.mData = mData;
    }

    /**
     * Fields start as null, false and 0 until populated.
     */
    public static class RegistrationData {

        @c_2(a = "token")
        private String mToken;

        @c_2(a = "message")
        private String mSuccessMessage;

        /**
         * Annotated "digit"; its getter is ismDigitsHasToVerify.
         */
        @c_2(a = "digit")
        private boolean mDigitsHasToVerify;

        /**
         * A primitive, so an unset code reads as 0 and cannot be told apart from a real 0.
         */
        @c_2(a = "code")
        private int mSuccessCode;

        /**
         * A flag kept separate from the string in mOTPCode.
         */
        @c_2(a = "otp")
        private boolean mOtp;

        @c_2(a = "otp_code")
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
