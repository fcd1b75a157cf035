package org.belrenex.learnwise.android.models.notifications;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response wrapper whose only payload is the NotificationData annotated "data".
 */
public class ChannelsNetworkModel extends NetworkModel {

    @c_2(a = "data")
    private NotificationData data;

    public NotificationData getData() {
        return data;
    }

    public void setData(NotificationData data) {
        this.data = data;
    }
}
