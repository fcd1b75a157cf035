/*
 * Response wrapper that inherits the common NetworkModel fields and keeps the JSON "data" object
 * as a BatchesData instance. The object is exposed through a getter and setter pair.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class BatchesUidModel extends NetworkModel {
    @SerializedName(value = "data")
    private BatchesData batchesdata;

    public BatchesData getBatchesdata() {
        return batchesdata;
    }

    public void setBatchesdata(BatchesData batchesdata) {
        this.batchesdata = batchesdata;
    }

    @Override
    public String toString() {
        return "BatchesUidModel{" +
                "batchesdata=" + batchesdata +
                '}';
    }
}
