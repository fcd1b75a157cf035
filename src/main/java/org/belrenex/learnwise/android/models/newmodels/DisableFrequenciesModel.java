/*
 * Maps the JSON "data" array to a list of DisableFrequenciesDataModel entries, on top of the
 * fields inherited from NetworkModel.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class DisableFrequenciesModel extends NetworkModel {

/**
 * Package-private, so classes in this package can read or replace the list without the accessors.
 */
@SerializedName("data")
List<DisableFrequenciesDataModel> data;

    public List<DisableFrequenciesDataModel> getData() {
        return data;
    }

    public void setData(List<DisableFrequenciesDataModel> data) {
        this.data = data;
    }
}
