/*
 * Base for the response models: each subclass adds its own data field, while the status and error
 * objects here are read from the top-level status and error keys of the response. Status reports
 * the HTTP code, a success flag and a message. Error carries an error code, an HTTP code, a
 * message and a map of per-field messages.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class NetworkModel {

    /**
     * Null when the response has no status key, so callers should check it before calling
     * ismIsSuccess.
     */
    @SerializedName("status")
    protected Status mStatus;

    @SerializedName("error")
    protected Error mErrorObj;

    public Status getmStatus() {
        return mStatus;
    }

    public void setmStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    public Error getmErrorObj() {
        return mErrorObj;
    }

    public void setmErrorObj(Error mErrorObj) {
        this.mErrorObj = mErrorObj;
    }

    public static class Status {

        /**
         * Status and Error both read a key named http_code, each from its own JSON object.
         */
        @SerializedName("http_code")
        private int httpCode;

        /**
         * A primitive, so a missing key leaves it false rather than null.
         */
        @SerializedName("success")
        private boolean mIsSuccess;

        @SerializedName("message")
        private String mServerMessage;

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        public boolean ismIsSuccess() {
            return mIsSuccess;
        }

        public void setmIsSuccess(boolean mIsSuccess) {
            this.mIsSuccess = mIsSuccess;
        }

        public String getmServerMessage() {
            return mServerMessage;
        }

        public void setmServerMessage(String mServerMessage) {
            this.mServerMessage = mServerMessage;
        }


    }

    public static class Error {

        /**
         * A primitive int, so an absent key reads as 0.
         */
        @SerializedName("error_code")
        private int mErrorCode;

        @SerializedName("http_code")
        private int mHttpErrorCode;

        @SerializedName("message")
        private String mErrorMsg;

        /**
         * Gson fills this map from the JSON object under field_errors, one entry per key with a
         * string value; it is null when the key is absent.
         */
        @SerializedName("field_errors")
        private Map<String, String> mErrorFieldList;

        public int getmErrorCode() {
            return mErrorCode;
        }

        public void setmErrorCode(int mErrorCode) {
            this.mErrorCode = mErrorCode;
        }

        public int getmHttpErrorCode() {
            return mHttpErrorCode;
        }

        public void setmHttpErrorCode(int mHttpErrorCode) {
            this.mHttpErrorCode = mHttpErrorCode;
        }

        public String getmErrorMsg() {
            return mErrorMsg;
        }

        public void setmErrorMsg(String mErrorMsg) {
            this.mErrorMsg = mErrorMsg;
        }

        public Map<String, String> getmErrorFieldList() {
            return mErrorFieldList;
        }

        public void setmErrorFieldList(Map<String, String> mErrorFieldList) {
            this.mErrorFieldList = mErrorFieldList;
        }

    }

}
