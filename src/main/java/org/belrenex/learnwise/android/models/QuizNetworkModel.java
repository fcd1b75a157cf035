/*
 * A Gson response model that keeps the "data" value as one string, next to the fields inherited
 * from NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class QuizNetworkModel extends NetworkModel {

    @SerializedName("data")
    private String mData;

    public String getmData() {
        return mData;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }
}
