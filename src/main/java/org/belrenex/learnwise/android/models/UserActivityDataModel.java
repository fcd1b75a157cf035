/*
 * Describes one activity entry as Gson reads it from JSON keys such as "message", "date_time" and
 * "display_user", and copies it into and out of a Parcel. writeToParcel and the protected Parcel
 * constructor form a pair: seven values go out and come back in the same sequence, so the CREATOR
 * can rebuild an equal entry on the other side.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model for a single user activity entry
 */
public class UserActivityDataModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("message")
    private String message;

    /**
     * The timestamp stays as the raw JSON string; nothing here parses it into a date type.
     */
    @SerializedName("date_time")
    private String date;

    @SerializedName("batch_id")
    private int batchId;

    /**
     * Kept as the JSON integer rather than a boolean, and this class attaches no meaning to
     * particular values.
     */
    @SerializedName("has_seen")
    private int hasSeen;

    @SerializedName("notification_setting_type")
    private NotificationListModel.NotificationSettingsType mNotificationSettingsType;

    @SerializedName("display_user")
    private User mUser;

    public UserActivityDataModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getHasSeen() {
        return hasSeen;
    }

    public void setHasSeen(int hasSeen) {
        this.hasSeen = hasSeen;
    }

    public NotificationListModel.NotificationSettingsType getmNotificationSettingsType() {
        return mNotificationSettingsType;
    }

    public void setmNotificationSettingsType(NotificationListModel.NotificationSettingsType mNotificationSettingsType) {
        this.mNotificationSettingsType = mNotificationSettingsType;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must match the read order of the Parcel constructor
        parcel.writeInt(this.id);
        parcel.writeString(this.message);
        parcel.writeString(this.date);
        parcel.writeInt(this.batchId);
        parcel.writeInt(this.hasSeen);
        // writeParcelable stores the object's class name ahead of its fields, and a null value is
        // written as a marker that readParcelable turns back into null.
        parcel.writeParcelable(this.mNotificationSettingsType, flags);
        parcel.writeParcelable(this.mUser, flags);
    }

    /**
     * Protected, so outside code builds entries through the no-arg constructor or Gson, while the
     * CREATOR below can still reach it.
     */
    protected UserActivityDataModel(Parcel in) {
        this();
        this.id = in.readInt();
        this.message = in.readString();
        this.date = in.readString();
        this.batchId = in.readInt();
        this.hasSeen = in.readInt();
        // The class loader lets readParcelable find the class named in the stream, and what it
        // reads must be the type that writeToParcel wrote at this same position.
        this.mNotificationSettingsType = in.readParcelable(NotificationListModel.NotificationSettingsType.class.getClassLoader());
        this.mUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserActivityDataModel> CREATOR = new Parcelable.Creator<UserActivityDataModel>() {
        @Override
        public UserActivityDataModel createFromParcel(Parcel source) {
            return new UserActivityDataModel(source);
        }

        @Override
        public UserActivityDataModel[] newArray(int size) {
            return new UserActivityDataModel[size];
        }
    };
}
