package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

public class PrivacyPolicyNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private PrivacyPolicy[] data;

    /**
     * Returns the array itself, not a copy. It is null until set.
     */
    public PrivacyPolicy[] getData() {
        return data;
    }

    public void setData(PrivacyPolicy[] data) {
        this.data = data;
    }
}
