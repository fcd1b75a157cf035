/*
 * Holds the notification channels the server lists, each with an id and a name, under the channels
 * key.
 */
package org.belrenex.learnwise.android.models.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification channels the server uses: {"channels": [{"id": .., "name": ..}]}.
 */
public class NotificationData {

    /**
     * Starts as an empty list, so it is not null when the JSON has no channels key.
     */
    @SerializedName("channels")
    private List<Channel> channels = new ArrayList<>();

    public static class Channel {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
