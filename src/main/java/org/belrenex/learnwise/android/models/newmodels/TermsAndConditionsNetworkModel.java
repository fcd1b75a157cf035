package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response wrapper whose single payload is the TermsAndConditions object annotated "data".
 */
public class TermsAndConditionsNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private TermsAndConditions data;

    public TermsAndConditions getData() {
        return data;
    }

    public void setData(TermsAndConditions data) {
        this.data = data;
    }

}
