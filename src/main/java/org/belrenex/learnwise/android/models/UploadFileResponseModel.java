/*
 * Gson target for an upload response whose "data" object is read into an UploadModelData.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class UploadFileResponseModel extends NetworkModel {


    @SerializedName("data")
    private  UploadModelData data;

    public UploadModelData getData() {
        return data;
    }

    public void setData(UploadModelData data) {
        this.data = data;
    }
}
