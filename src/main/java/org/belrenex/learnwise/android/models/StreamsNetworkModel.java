package org.belrenex.learnwise.android.models;

import com.google.b.a.c_2;

import java.util.List;

/**
 * Holds a list of StreamsData; it is null until set.
 */
public class StreamsNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private List<StreamsData> data;

    public List<StreamsData> getData() {
        return data;
    }

    public void setData(List<StreamsData> data) {
        this.data = data;
    }
}
