/*
 * Gson target for a response whose "data" object holds three parts: leaders under "leaders",
 * advisors under "Advisor" and permissions under "permissions". Callers go through getmDataList()
 * and then use one getter per part, each of which is null if its key was absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellLeaderNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {
        /**
         * Leaders and advisors use the same type, EcellLeadersListModel, so the same handling code
         * can apply to both lists.
         */
        @SerializedName("leaders")
        private EcellLeadersListModel ecellLeaderListModel;

        /**
         * The key starts with a capital A; Gson matches keys case-sensitively, so a response key
         * "advisor" would leave this null.
         */
        @SerializedName("Advisor")
        private EcellLeadersListModel advisorListModel;

        @SerializedName("permissions")
        private PermissionListModel permissionListModel;

        public EcellLeadersListModel getEcellLeaderListModel() {
            return ecellLeaderListModel;
        }

        public void setEcellLeaderListModel(EcellLeadersListModel ecellLeaderListModel) {
            this.ecellLeaderListModel = ecellLeaderListModel;
        }

        public EcellLeadersListModel getAdvisorListModel() {
            return advisorListModel;
        }

        public void setAdvisorListModel(EcellLeadersListModel advisorListModel) {
            this.advisorListModel = advisorListModel;
        }

        public PermissionListModel getPermissionListModel() {
            return permissionListModel;
        }

        public void setPermissionListModel(PermissionListModel permissionListModel) {
            this.permissionListModel = permissionListModel;
        }
    }

}
