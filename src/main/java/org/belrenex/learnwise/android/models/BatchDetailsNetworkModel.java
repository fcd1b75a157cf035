/*
 * Response wrapper extending NetworkModel whose "data" object contains a "batch" entry, parsed
 * into a BatchListModel.Batch and reached through getmDataList().getmBatchDetails().
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class BatchDetailsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList mDataList;

    /**
     * This is null when the JSON had no "data" object, so check it before calling
     * getmBatchDetails.
     */
    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {
        @SerializedName("batch")
        private BatchListModel.Batch mBatchDetails;

        public BatchListModel.Batch getmBatchDetails() {
            return mBatchDetails;
        }

        public void setmBatchDetails(BatchListModel.Batch mBatchDetails) {
            this.mBatchDetails = mBatchDetails;
        }
    }
}
