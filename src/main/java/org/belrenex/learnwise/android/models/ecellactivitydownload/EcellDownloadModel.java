/*
 * Gson response wrapper that extends NetworkModel and maps its "data" JSON object into a single
 * EcellDownloadData, read and replaced through the getter and setter.
 */
package org.belrenex.learnwise.android.models.ecellactivitydownload;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class EcellDownloadModel extends NetworkModel {

    @SerializedName("data")
    private EcellDownloadData downloadData;

    public EcellDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(EcellDownloadData downloadData) {
        this.downloadData = downloadData;
    }
}
