/*
 * Gson places the object under the response's "data" key into a TermsAndConditions value, which
 * the getter and setter pass without copying.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class TermsAndConditionsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private TermsAndConditions data;

    public TermsAndConditions getData() {
        return data;
    }

    public void setData(TermsAndConditions data) {
        this.data = data;
    }

}
