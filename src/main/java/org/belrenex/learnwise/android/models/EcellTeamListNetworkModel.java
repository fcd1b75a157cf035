/*
 * Maps a team response whose "data" object holds leaders, advisers, external advisers and a
 * permission set, each read by Gson into its own model. The three people lists all use
 * EcellLeadersListModel, so each arrives as an object wrapping its own "data" array rather than as
 * a bare array.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellTeamListNetworkModel extends NetworkModel {

    /**
     * Groups the four parts of the team payload; the group itself is not Parcelable, though each
     * of its three leader lists is.
     */
    public static class ELeadersData{
        @SerializedName(value = "leaders")
        private EcellLeadersListModel mEcellLeaderList;

        @SerializedName(value = "advisers")
        private EcellLeadersListModel mAdvisoryList;

        @SerializedName(value = "permissions")
        private PermissionListModel mPermissionList;

        /**
         * Read from "external_advisers", a key separate from "advisers"; an absent key leaves the
         * matching field null.
         */
        @SerializedName(value = "external_advisers")
        private EcellLeadersListModel externalAdvisorListModel;

        public EcellLeadersListModel getmEcellLeaderList() {
            return mEcellLeaderList;
        }

        public void setmEcellLeaderList(EcellLeadersListModel mEcellLeaderList) {
            this.mEcellLeaderList = mEcellLeaderList;
        }

        public EcellLeadersListModel getmAdvisoryList() {
            return mAdvisoryList;
        }

        public void setmAdvisoryList(EcellLeadersListModel mAdvisoryList) {
            this.mAdvisoryList = mAdvisoryList;
        }

        public PermissionListModel getmPermissionList() {
            return mPermissionList;
        }

        public void setmPermissionList(PermissionListModel mPermissionList) {
            this.mPermissionList = mPermissionList;
        }

        public EcellLeadersListModel getExternalAdvisorListModel() {
            return externalAdvisorListModel;
        }

        public void setExternalAdvisorListModel(EcellLeadersListModel externalAdvisorListModel) {
            this.externalAdvisorListModel = externalAdvisorListModel;
        }

    }

    @SerializedName(value = "data")
    private ELeadersData eleaderData;

    public ELeadersData getEleaderData() {
        return eleaderData;
    }

    public void setEleaderData(ELeadersData eleaderData) {
        this.eleaderData = eleaderData;
    }
}
