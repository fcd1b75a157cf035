package org.belrenex.learnwise.android.models;

import com.google.b.a.c_2;

/**
 * Holds one DataList, which in turn holds the BatchListModel. Neither of these two levels is
 * Parcelable, unlike BatchListModel itself.
 */
public class BatchListNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {
        @c_2(a = "batches")
        private BatchListModel mBatchListModel;
        public BatchListModel getmBatchListModel() {
            return mBatchListModel;
        }

        public void setmBatchListModel(BatchListModel mBatchListModel) {
            this.mBatchListModel = mBatchListModel;
        }

    }
}
