package org.belrenex.learnwise.android.models;

import com.google.b.a.c_2;

/**
 * The data payload is kept as one raw string and is not parsed into fields here.
 */
public class QuizNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private String mData;

    public String getmData() {
        return mData;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }
}
