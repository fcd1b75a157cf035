/*
 * Maps a response whose "data" object Gson reads into one EcellDataModel, alongside the fields
 * NetworkModel supplies.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellNetworkModel extends NetworkModel {

    @SerializedName(value = "data")
    private EcellDataModel mEcellDataModel;

    public EcellDataModel getmEcellDataModel() {
        return mEcellDataModel;
    }

    public void setmEcellDataModel(EcellDataModel mEcellDataModel) {
        this.mEcellDataModel = mEcellDataModel;
    }


}
