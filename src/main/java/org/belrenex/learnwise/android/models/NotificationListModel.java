/*
 * Holds the notifications Gson reads from a JSON array under data, together with
 * NotificationSettingsType, which describes one kind of notification and whether the user
 * subscribes to it. Notification and NotificationSettingsType are both Parcelable. Each
 * writeToParcel has a matching Parcel constructor reached through its CREATOR, and a Notification
 * parcels its settings type and its user as nested objects. Two Notification fields have no
 * SerializedName and are set through their setters.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationListModel {

    /**
     * Null when the response has no data key.
     */
    @SerializedName("data")
    private List<Notification> notificationList;

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    public static class Notification implements Parcelable{

        @SerializedName("id")
        private String id;

        @SerializedName("message")
        private String notificationText;

        /**
         * The date arrives as a string and nothing here parses it; notificationDateInMS is a
         * separate field set through its own setter.
         */
        @SerializedName("date_time")
        private String notificationDate;

        /**
         * Read as a JSON number; an absent key gives 0.
         */
        @SerializedName("notification_type")
        private int notificationType;

        @SerializedName("display_user")
        private User user;

        /**
         * Has no SerializedName, so Gson fills it only if the JSON has a key named exactly
         * notificationSettingsType; otherwise it is set through its setter.
         */
        private NotificationSettingsType notificationSettingsType;

        /**
         * Not mapped from a server key and not written to the parcel, so a copy rebuilt from a
         * parcel holds 0 here.
         */
        private long notificationDateInMS;

        public Notification(){}

        /**
         * Reads in the order writeToParcel writes: three strings, an int, then the settings type
         * and the user. The settings type comes before the user in both methods; swapping them on
         * one side would make each readParcelable pick up the wrong object.
         */
        public Notification(Parcel in){
            id = in.readString();
            notificationText = in.readString();
            notificationDate = in.readString();
            notificationType = in.readInt();
            // The class loader of each nested type lets the parcel find that type's CREATOR; a
            // null written on the other side reads back as null.
            notificationSettingsType = in.readParcelable(NotificationSettingsType.class.getClassLoader());
            user = in.readParcelable(User.class.getClassLoader());

        }

        /**
         * Android looks up this static field to rebuild Notification objects, and arrays of them,
         * from a parcel.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Notification createFromParcel(Parcel in) {
                return new Notification(in);
            }

            @Override
            public Notification[] newArray(int size) {
                return new Notification[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNotificationText() {
            return notificationText;
        }

        public void setNotificationText(String notificationText) {
            this.notificationText = notificationText;
        }

        public String getNotificationDate() {
            return notificationDate;
        }

        public void setNotificationDate(String notificationDate) {
            this.notificationDate = notificationDate;
        }

        public long getNotificationDateInMS() {
            return notificationDateInMS;
        }

        public void setNotificationDateInMS(long notificationDateInMS) {
            this.notificationDateInMS = notificationDateInMS;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public NotificationSettingsType getNotificationSettingsType() {
            return notificationSettingsType;
        }

        public void setNotificationSettingsType(NotificationSettingsType notificationSettingsType) {
            this.notificationSettingsType = notificationSettingsType;
        }

        public int getNotificationType() {
            return notificationType;
        }

        public void setNotificationType(int notificationType) {
            this.notificationType = notificationType;
        }

        @Override
        public String toString() {
            return "Notification{" +
                    "id='" + id + '\'' +
                    ", notificationText='" + notificationText + '\'' +
                    ", notificationDate='" + notificationDate + '\'' +
                    ", notificationType=" + notificationType +
                    ", user=" + user +
                    ", notificationSettingsType=" + notificationSettingsType +
                    ", notificationDateInMS=" + notificationDateInMS +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must mirror the Parcel constructor field for field; notificationDateInMS is left out of
         * both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(notificationText);
            dest.writeString(notificationDate);
            dest.writeInt(notificationType);
            dest.writeParcelable(notificationSettingsType, flags);
            dest.writeParcelable(user, flags);

        }
    }

    /**
     * Describes one notification category: its id, its type name and whether the user is
     * subscribed to it.
     */
    public static class NotificationSettingsType implements Parcelable{

        @SerializedName("id")
        private String mId;

        @SerializedName("type_name")
        private String mNotificationTypeName;

        /**
         * A JSON boolean; a missing key leaves it false, which is the same as not subscribed.
         */
        @SerializedName("is_user_subscribed_to_notification_type")
        private boolean isUserSubscribed;

        public NotificationSettingsType(){}

        /**
         * Reads the id, the name and then the subscription byte, the order writeToParcel writes
         * them; only the byte value 1 reads as true.
         */
        public NotificationSettingsType(Parcel in){
            mId = in.readString();
            mNotificationTypeName = in.readString();
            isUserSubscribed = in.readByte() == 1;
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public NotificationSettingsType createFromParcel(Parcel in) {
                return new NotificationSettingsType(in);
            }

            @Override
            public NotificationSettingsType[] newArray(int size) {
                return new NotificationSettingsType[size];
            }
        };

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmNotificationTypeName() {
            return mNotificationTypeName;
        }

        public void setmNotificationTypeName(String mNotificationTypeName) {
            this.mNotificationTypeName = mNotificationTypeName;
        }

        public boolean isUserSubscribed() {
            return isUserSubscribed;
        }

        public void setIsUserSubscribed(boolean isUserSubscribed) {
            this.isUserSubscribed = isUserSubscribed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the flag as 1 or 0 after the two strings.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mNotificationTypeName);
            dest.writeByte((byte) (isUserSubscribed ? 1 : 0));
        }
    }
}
