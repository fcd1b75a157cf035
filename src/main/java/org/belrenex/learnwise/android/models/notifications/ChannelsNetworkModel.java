/*
 * Wraps a response so that Gson parses the object under its "data" key into a NotificationData,
 * which is read and replaced through the getter and setter.
 */
package org.belrenex.learnwise.android.models.notifications;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class ChannelsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private NotificationData data;

    public NotificationData getData() {
        return data;
    }

    public void setData(NotificationData data) {
        this.data = data;
    }
}
