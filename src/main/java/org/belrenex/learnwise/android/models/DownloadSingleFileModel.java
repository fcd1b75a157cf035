/*
 * Maps a single file download response whose data key is one string, exposed as a URL through
 * getmUrl.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class DownloadSingleFileModel extends NetworkModel {
    @SerializedName(value = "data")
    private String mUrl;

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
