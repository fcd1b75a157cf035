/*
 * Gson unwraps the settings response in two steps: data becomes DataList, and its
 * notification_settings member becomes the settings list model. Status and error fields are
 * inherited from NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the notification settings call: {"data": {"notification_settings": {"data": [...]}}}.
 */
public class NotificationSettingsListNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList dataList;

    public DataList getDataList() {
        return dataList;
    }

    /**
     * Holds only notification_settings; it stays null when that key is absent.
     */
    public static class DataList {

        @SerializedName("notification_settings")
        private NotificationSettingsListModel mNotificationSettingsListModel;

        public NotificationSettingsListModel getmNotificationSettingsListModel() {
            return mNotificationSettingsListModel;
        }
    }
}
