/*
 * A network response whose "data" object wraps a "batches" entry, and that entry is parsed into a
 * BatchListModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class BatchListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Matches the inner "data" object, so the batch list sits at data.batches.data in the JSON.
     */
    public static class DataList {
        @SerializedName("batches")
        private BatchListModel mBatchListModel;
        public BatchListModel getmBatchListModel() {
            return mBatchListModel;
        }

        public void setmBatchListModel(BatchListModel mBatchListModel) {
            this.mBatchListModel = mBatchListModel;
        }

    }
}
