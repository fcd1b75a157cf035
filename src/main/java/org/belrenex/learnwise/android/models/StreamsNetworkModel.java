/*
 * A Gson response model whose "data" array is decoded into a list of StreamsData items. The field
 * stays null when the key is absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private List<StreamsData> data;

    public List<StreamsData> getData() {
        return data;
    }

    public void setData(List<StreamsData> data) {
        this.data = data;
    }
}
