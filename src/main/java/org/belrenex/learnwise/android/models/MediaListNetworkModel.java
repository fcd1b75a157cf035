/*
 * Maps the media list response, where the videos sit at data.media.data under the status and error
 * fields inherited from NetworkModel. getMediaListData().getMediaListModel().getmVideoList() walks
 * that path, and either wrapper may be null.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class MediaListNetworkModel extends NetworkModel {


    @SerializedName("data")
    protected MediaListData mediaListData;

    public MediaListData getMediaListData() {
        return mediaListData;
    }

    public void setMediaListData(MediaListData mediaListData) {
        this.mediaListData = mediaListData;
    }

    public static class MediaListData {

        @SerializedName("media")
        private MediaListModel mediaListModel;

        public MediaListModel getMediaListModel() {
            return mediaListModel;
        }
        public void setMediaListModel(MediaListModel mediaListModel) {
            this.mediaListModel = mediaListModel;
        }


    }

}
