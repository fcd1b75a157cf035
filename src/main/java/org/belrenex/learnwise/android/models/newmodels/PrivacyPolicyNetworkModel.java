/*
 * Maps the JSON "data" array to a PrivacyPolicy array. The getter returns the held array itself,
 * so changes made to its elements also change this model.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class PrivacyPolicyNetworkModel extends NetworkModel {

    @SerializedName("data")
    private PrivacyPolicy[] data;

    public PrivacyPolicy[] getData() {
        return data;
    }

    public void setData(PrivacyPolicy[] data) {
        this.data = data;
    }
}
