/*
 * A Gson response model whose "data" object splits participants into seven lists by state: current
 * participants, pending, pending join requests, pending release requests, and rejected, removed
 * and released students. Each list is a ParticipantsListModel holding that state's Participant
 * entries under its own "data" key. Fields inherited from NetworkModel are decoded from the same
 * response object.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class ParticipantsListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private ParticipantsData mParticipantData;

    public ParticipantsData getmParticipantData() {
        return mParticipantData;
    }

    public void setmParticipantData(ParticipantsData mParticipantData) {
        this.mParticipantData = mParticipantData;
    }

    /**
     * None of these fields has an initializer, so any key missing from the response leaves its
     * field null. Callers must check each getter before reading its list.
     */
    public static class ParticipantsData {

        /**
         * The key "participants" fills mLiveParticipants. The getter and setter names follow the
         * field names, not the JSON keys.
         */
        @SerializedName("participants")
        private ParticipantsListModel mLiveParticipants;
        /**
         * "pending", "pending_request" and "pending_request_release" are three distinct keys, each
         * filling its own list.
         */
        @SerializedName("pending")
        private ParticipantsListModel mPendingParticipants;
        @SerializedName("pending_request")
        private ParticipantsListModel mPendingJoinRequests;
        @SerializedName("pending_request_release")
        private ParticipantsListModel mPendingReleaseRequests;
        /**
         * Rejected, removed and released students each arrive under their own key and are kept in
         * separate lists.
         */
        @SerializedName("rejected_students")
        private ParticipantsListModel mRejectedStudents;
        @SerializedName("removed_students")
        private ParticipantsListModel mRemovedStudents;
        @SerializedName("released_students")
        private ParticipantsListModel mReleasedStudents;

        public ParticipantsListModel getmPendingParticipants() {
            return mPendingParticipants;
        }

        public void setmPendingParticipants(ParticipantsListModel mPendingParticipants) {
            this.mPendingParticipants = mPendingParticipants;
        }

        public ParticipantsListModel getmLiveParticipants() {
            return mLiveParticipants;
        }

        public void setmLiveParticipants(ParticipantsListModel mLiveParticipants) {
            this.mLiveParticipants = mLiveParticipants;
        }

        public ParticipantsListModel getmPendingJoinRequests() {
            return mPendingJoinRequests;
        }

        public void setmPendingJoinRequests(ParticipantsListModel mPendingJoinRequests) {
            this.mPendingJoinRequests = mPendingJoinRequests;
        }

        public ParticipantsListModel getmPendingReleaseRequests() {
            return mPendingReleaseRequests;
        }

        public void setmPendingReleaseRequests(ParticipantsListModel mPendingReleaseRequests) {
            this.mPendingReleaseRequests = mPendingReleaseRequests;
        }

        public ParticipantsListModel getmRejectedStudents() {
            return mRejectedStudents;
        }

        public void setmRejectedStudents(ParticipantsListModel mRejectedStudents) {
            this.mRejectedStudents = mRejectedStudents;
        }

        public ParticipantsListModel getmRemovedStudents() {
            return mRemovedStudents;
        }

        public void setmRemovedStudents(ParticipantsListModel mRemovedStudents) {
            this.mRemovedStudents = mRemovedStudents;
        }

        public ParticipantsListModel getmReleasedStudents() {
            return mReleasedStudents;
        }

        public void setmReleasedStudents(ParticipantsListModel mReleasedStudents) {
            this.mReleasedStudents = mReleasedStudents;
        }
    }
}
