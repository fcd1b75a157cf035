/*
 * Maps the participants response for an activity: under data, the approved key and the pending key
 * each hold a participant list wrapper, read through separate getters.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellActivityParticipantsNetworkModel extends NetworkModel {

    public EcellActivityParticipantsData getmParticipantData() {
        return mParticipantsEcellActivityParticipantsData;
    }

    public void setmParticipantData(EcellActivityParticipantsData mParticipantsEcellActivityParticipantsData) {
        this.mParticipantsEcellActivityParticipantsData = mParticipantsEcellActivityParticipantsData;
    }

    @SerializedName(value = "data")
    private EcellActivityParticipantsData mParticipantsEcellActivityParticipantsData;

    /**
     * Either wrapper stays null when its key is missing, so callers check each one separately.
     */
    public static class EcellActivityParticipantsData {

        /**
         * Despite the general field name, mParticipants holds only the entries under the approved
         * key.
         */
        @SerializedName(value = "approved")
        private EcellActivityParticipantsListModel mParticipants;

        /**
         * Filled from the pending key; it is kept apart from the approved list.
         */
        @SerializedName(value = "pending")
        private EcellActivityParticipantsListModel mPendingParticipants;

        public EcellActivityParticipantsListModel getmPendingParticipants() {
            return mPendingParticipants;
        }

        public void setmPendingParticipants(EcellActivityParticipantsListModel mPendingParticipants) {
            this.mPendingParticipants = mPendingParticipants;
        }

        public EcellActivityParticipantsListModel getmParticipants() {
            return mParticipants;
        }

        public void setmParticipants(EcellActivityParticipantsListModel mParticipants) {
            this.mParticipants = mParticipants;
        }
    }
}
