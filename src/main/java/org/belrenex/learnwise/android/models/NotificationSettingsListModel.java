/*
 * Holds a list of notification settings that Gson decodes from the "data" key. Each item carries
 * an id, a type name and whether the user is subscribed to that type. The outer class is only a
 * Gson container and does not implement Parcelable. Each NotificationSettings item can pass
 * through an Android Parcel on its own.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationSettingsListModel {

    @SerializedName("data")
    private List<NotificationSettings> mSettingsList;

    public List<NotificationSettings> getmSettingsList() {
        return mSettingsList;
    }

    public void setmSettingsList(List<NotificationSettings> mSettingsList) {
        this.mSettingsList = mSettingsList;
    }

    public static class NotificationSettings implements Parcelable {
        @SerializedName("id")
        private String id;

        @SerializedName("type_name")
        private String settingsTypeName;

        /**
         * Filled from the server's subscription flag. isSelected() reads it and setIsSelected
         * changes it. In a Parcel it travels as a single byte, 1 for true and 0 for false.
         */
        @SerializedName("is_user_subscribed_to_notification_type")
        private boolean isSelected;

        public NotificationSettings(){}

        /**
         * Sets only the id and the type name, so isSelected keeps its default of false.
         */
        public NotificationSettings(String id, String typeName){
            this.settingsTypeName = typeName;
            this.id = id;
        }

        /**
         * Reads the three values in the order writeToParcel writes them. The flag comes back true
         * only when the stored byte is 1.
         */
        public NotificationSettings(Parcel in){
            id = in.readString();
            settingsTypeName = in.readString();
            isSelected = in.readByte() == 1;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSettingsTypeName() {
            return settingsTypeName;
        }

        public void setSettingsTypeName(String settingsTypeName) {
            this.settingsTypeName = settingsTypeName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Parcel readers find this field by name to rebuild items. createFromParcel delegates to
         * the Parcel constructor above.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public NotificationSettings createFromParcel(Parcel source) {
                return new NotificationSettings(source);
            }

            @Override
            public NotificationSettings[] newArray(int size) {
                return new NotificationSettings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(settingsTypeName);
            dest.writeByte((byte) (isSelected ? 1 : 0));
        }
    }
}
