package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One study stream of the streams list, e.g. "Science".
 */
public class StreamsData {

    @SerializedName("stream_name")
    private String streamName;

    public String getStreamName() {
        return streamName;
    }
}
