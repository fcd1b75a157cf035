/*
 * Maps the JSON "data" object to an ActivityData, alongside the fields inherited from
 * NetworkModel.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class PracticumNetworkModel extends NetworkModel {

    @SerializedName("data")
    private ActivityData data;

    public ActivityData getData() {
        return data;
    }

    public void setData(ActivityData data) {
        this.data = data;
    }
}
