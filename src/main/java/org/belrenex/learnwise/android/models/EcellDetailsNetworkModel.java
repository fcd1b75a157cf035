/*
 * Gson target for a response shaped {"data": {"ecell_status": <int>, "data": {"ecell": {...}}}}.
 * The outer "data" becomes Data, and callers reach both the status and the inner EcellDataModel
 * through getmData().
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellDetailsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private Data mData;

    public Data getmData() {
        return mData;
    }

    public void setmData(Data mData) {
        this.mData = mData;
    }

    public static class Data {
        /**
         * Read as an int; a missing key leaves it at 0.
         */
        @SerializedName("ecell_status")
        private int mEcellStatusId;

        public int getmEcellStatusId() {
            return mEcellStatusId;
        }

        public void setmEcellStatusId(int mEcellStatusId) {
            this.mEcellStatusId = mEcellStatusId;
        }

        @SerializedName("data")
        private EcellDataModel mEcellDataModel;

        public EcellDataModel getmEcellDataModel() {
            return mEcellDataModel;
        }

        public void setmEcellDataModel(EcellDataModel mEcellDataModel) {
            this.mEcellDataModel = mEcellDataModel;
        }
    }

}
