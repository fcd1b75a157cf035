/*
 * Response wrapper on top of NetworkModel whose JSON "data" object Gson maps to a CopyBatch.
 * CopyBatch holds a batch_unique_id string and a numeric id, and exposes both through plain
 * getters and setters.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class CopyBatchModel extends NetworkModel {
    @SerializedName(value = "data")
    private CopyBatch copyBatchData;

    public CopyBatch getCopyBatchData() {
        return copyBatchData;
    }

    public void setCopyBatchData(CopyBatch copyBatchData) {
        this.copyBatchData = copyBatchData;
    }

    /**
     * CopyBatch is a non-static inner class, so Java code has to create it from an existing
     * CopyBatchModel, for example with outer.new CopyBatch().
     */
    public class CopyBatch {
        @SerializedName(value = "batch_unique_id")
        private String batchUniqueId;
        @SerializedName(value = "id")
        private int id;

        public String getBatchUniqueId() {
            return batchUniqueId;
        }

        public void setBatchUniqueId(String batchUniqueId) {
            this.batchUniqueId = batchUniqueId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
