/*
 * Maps the unread notification count response: the count sits at data.unread_notification_count
 * under the status and error fields from NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class NotificationCountNetworkModel extends NetworkModel {
    @SerializedName("data")
    protected NotificationCountData notificationCountData;

    public NotificationCountData getNotificationCountData() {
        return notificationCountData;
    }

    public void setNotificationCountData(NotificationCountData notificationCountData) {
        this.notificationCountData = notificationCountData;
    }

    public static class NotificationCountData {

        /**
         * A primitive int, so a missing key reads as 0, which looks the same as having no unread
         * notifications.
         */
        @SerializedName("unread_notification_count")
        private int notificationCount;

        public int getNotificationCount() {
            return notificationCount;
        }

        public void setNotificationCount(int notificationCount) {
            this.notificationCount = notificationCount;
        }

    }

}
