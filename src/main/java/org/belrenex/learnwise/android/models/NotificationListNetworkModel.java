/*
 * Gson unwraps the notification listing in two steps: data becomes NotificationListData, and its
 * notifications member becomes the list model. Status and error fields are inherited from
 * NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the notification listing: {"data": {"notifications": {"data": [...]}}}.
 */
public class NotificationListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private NotificationListData mNotificationListData;

    public NotificationListData getmNotificationListData() {
        return mNotificationListData;
    }

    /**
     * Holds only the notifications member; it stays null if the response has no data object.
     */
    public static class NotificationListData {

        @SerializedName("notifications")
        private NotificationListModel mNotificationListModel;

        public NotificationListModel getmNotificationListModel() {
            return mNotificationListModel;
        }
    }
}
