/*
 * Gson response wrapper that extends NetworkModel with a "data" list of strings, which stays empty
 * when the JSON has no such key.
 */
package org.belrenex.learnwise.android.models.batches;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class ClosedBatchResponseNetworkModel extends NetworkModel {
    @SerializedName("data")
    private List<String> data = new ArrayList<>();
}
