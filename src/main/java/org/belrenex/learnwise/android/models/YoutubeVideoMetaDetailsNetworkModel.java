/*
 * Maps the YouTube video response so a view count can be read as items[i].statistics.viewCount.
 * The count arrives as a JSON string, so it is kept as a String and not as a number.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * YouTube Data API answer for one video ("items" → "statistics"), read only for its view count.
 */
public class YoutubeVideoMetaDetailsNetworkModel extends NetworkModel {

    @SerializedName("items")
    private List<Item> youtubeVideoList;

    /**
     * Null when the response has no items key, since the field has no default list.
     */
    public List<Item> getYoutubeVideoList() {
        return youtubeVideoList;
    }

    public static class Item {

        @SerializedName("statistics")
        private Statistics videoStatics;

        public Statistics getVideoStatics() {
            return videoStatics;
        }
    }

    public static class Statistics {

        @SerializedName("viewCount")
        private String viewCount;

        public String getViewCount() {
            return viewCount;
        }
    }
}
