/*
 * Response wrapper on top of NetworkModel whose JSON "data" value is a single boolean. Gson leaves
 * it false when the key is missing.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class CheckMyBatchNetworkModel extends NetworkModel {
    @SerializedName(value = "data")
    private boolean batchPresent;

    public boolean isBatchPresent() {
        return batchPresent;
    }

    public void setBatchPresent(boolean batchPresent) {
        this.batchPresent = batchPresent;
    }
}
