/*
 * A Gson response model whose "data" object holds two SubmissionListModel lists. The "submissions"
 * key fills mLiveParticipants and the "pending" key fills mPendingParticipants. A missing key
 * leaves its field null. A present key yields a SubmissionListModel whose own list defaults to
 * empty.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class SubmissionListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private SubmissionData mParticipantsParticipantsData;

    public SubmissionData getmParticipantsParticipantsData() {
        return mParticipantsParticipantsData;
    }

    public void setmParticipantsParticipantsData(SubmissionData mParticipantsParticipantsData) {
        this.mParticipantsParticipantsData = mParticipantsParticipantsData;
    }

    public static class SubmissionData {

        /**
         * The getter and setter names follow the field names, so getmLiveParticipants returns the
         * "submissions" list.
         */
        @SerializedName("submissions")
        private SubmissionListModel mLiveParticipants;
        @SerializedName("pending")
        private SubmissionListModel mPendingParticipants;

        public SubmissionListModel getmPendingParticipants() {
            return mPendingParticipants;
        }

        public void setmPendingParticipants(SubmissionListModel mPendingParticipants) {
            this.mPendingParticipants = mPendingParticipants;
        }

        public SubmissionListModel getmLiveParticipants() {
            return mLiveParticipants;
        }

        public void setmLiveParticipants(SubmissionListModel mLiveParticipants) {
            this.mLiveParticipants = mLiveParticipants;
        }
    }
}
