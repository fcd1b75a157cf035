package org.belrenex.learnwise.android.models.ecellactivitydownload;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Holds a single EcellDownloadData, which stays null until setDownloadData is called.
 */
public class EcellDownloadModel extends NetworkModel {

    @c_2(a = "data")
    private EcellDownloadData downloadData;

    public EcellDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(EcellDownloadData downloadData) {
        this.downloadData = downloadData;
    }
}
