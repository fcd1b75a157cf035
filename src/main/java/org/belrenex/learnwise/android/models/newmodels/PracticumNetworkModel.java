package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response wrapper whose single data object stays null until set.
 */
public class PracticumNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private ActivityData data;

    public ActivityData getData() {
        return data;
    }

    public void setData(ActivityData data) {
        this.data = data;
    }
}
