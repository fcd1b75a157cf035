/*
 * Maps a response made of a "status" object, holding the HTTP code, a success flag and a server
 * message, and a "data" value whose shape is not fixed. Gson fills "data" with whatever JSON type
 * arrives. The class does not extend NetworkModel and carries its own nested Status type.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

public class AssignmentEvaluationModel {


    @SerializedName("status")
    private Status mStatus;

    public Status getmStatus() {
        return mStatus;
    }

    public void setmStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Because this is typed as Object, Gson produces a map, a list, a string, a Double or a
     * Boolean depending on the JSON, so callers must check the type before casting.
     */
    @SerializedName("data")
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AssignmentEvaluationModel" +
                "data=" + data;
    }

    public static class Status {

        /**
         * Defaults to 0 if "http_code" is absent; the primitive success flag below likewise
         * defaults to false.
         */
        @SerializedName("http_code")
        private int httpCode;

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

        @SerializedName("success")
        private boolean mIsSuccess;

        public String getmServerMessage() {
            return mServerMessage;
        }

        public void setmServerMessage(String mServerMessage) {
            this.mServerMessage = mServerMessage;
        }

        @SerializedName("message")
        private String mServerMessage;
    }
}
