/*
 * Gson deserializes one page of activities into a list plus its meta block. Each Activity also
 * implements Parcelable with a hand-written layout, so it can be passed between screens. The
 * constructor that takes a Parcel must read exactly what writeToParcel writes, in the same order.
 * Booleans travel as 1/0 ints, and the level, type and participant list are nested Parcelables.
 * Any change to the fields needs matching edits in both methods, or every later value is read from
 * the wrong slot.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of e-cell activities: {"data": [activity, ...], "meta": {"pagination": ...}}.
 */
public class EcellActivityListModel {

    /**
     * The field has no initializer, so it stays null when the response carries no data key;
     * callers must check for null before iterating.
     */
    @SerializedName("data")
    private List<Activity> activityList;

    /**
     * Holds the pagination block. The setter below lets code swap in different meta after parsing.
     */
    @SerializedName("meta")
    private MetaModel metaModel;

    public List<Activity> getActivityList() {
        return activityList;
    }

    public MetaModel getMetaModel() {
        return metaModel;
    }

    public void setMetaModel(MetaModel metaModel) {
        this.metaModel = metaModel;
    }

    /**
     * One e-cell activity. Dates are "yyyy-MM-dd HH:mm:ss". The join and status values are
     * StatusTypes.JoiningStatus and StatusTypes.ActivityStatus values. dayTypeColorCode is set by
     * the app, not read from the JSON.
     */
    public static class Activity implements Parcelable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("short_description")
        private String shortDescription;

        @SerializedName("description")
        private String description;

        @SerializedName("venue")
        private String activityVenue;

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("end_date")
        private String endDate;

        @SerializedName("cover_photo")
        private String coverPhoto;

        @SerializedName("logo")
        private String logo;

        @SerializedName("resource_path")
        private String resourcePath;

        @SerializedName("duration_days")
        private String durationDays;

        @SerializedName("duration_hours")
        private String durationHours;

        /**
         * Has no SerializedName, so Gson would only match a key spelled exactly like the field.
         * The value is still carried through the parcel like every other field.
         */
        private String dayTypeColorCode;

        /**
         * The JSON key participants is read here as an int seat count, not as a list; the list of
         * people comes from participant_list further down.
         */
        @SerializedName("participants")
        private int noOfSeats;

        @SerializedName("joined_member_count")
        private int joinedMemberCount;

        @SerializedName("pending_member_count")
        private int pendingMemberCount;

        @SerializedName("remaining_seats")
        private int remainingSeats;

        @SerializedName("activity_status_type")
        private int activityStatusType;

        @SerializedName("activity_join_status")
        private int activityJoinStatus;

        /**
         * The server key ecell_activity_status is mapped to a field named for the publish option.
         */
        @SerializedName("ecell_activity_status")
        private int activityPublishOption;

        @SerializedName("is_joined")
        private boolean joined;

        @SerializedName("is_invite_only")
        private boolean inviteOnly;

        @SerializedName("is_custom_activity")
        private boolean customActivity;

        /**
         * The spelling of the key has to match the server exactly, or Gson leaves the flag false.
         */
        @SerializedName("invite_alumini_status")
        private boolean aluminiInvited;

        @SerializedName("is_closed")
        private boolean closedActivity;

        /**
         * The server's ecell_activity_type object is read into a level, while ecell_activity_group
         * below becomes the activity type.
         */
        @SerializedName("ecell_activity_type")
        private EcellActivityLevelListModel.EcellActivityLevel levelName;

        @SerializedName("ecell_activity_group")
        private EcellActivityType activityType;

        @SerializedName("participant_list")
        private UserListModel.UserDataList participantsListModel;

        /**
         * No-arg constructor that Gson can use to create an instance before it sets the fields.
         */
        public Activity() {
        }

        /**
         * Reads in the order writeToParcel writes; EcellActivityViewModel reads its own fields after.
         */
        protected Activity(Parcel in) {
            id = in.readString();
            name = in.readString();
            shortDescription = in.readString();
            description = in.readString();
            activityVenue = in.readString();
            startDate = in.readString();
            endDate = in.readString();
            coverPhoto = in.readString();
            logo = in.readString();
            resourcePath = in.readString();
            durationDays = in.readString();
            durationHours = in.readString();
            dayTypeColorCode = in.readString();
            noOfSeats = in.readInt();
            joinedMemberCount = in.readInt();
            pendingMemberCount = in.readInt();
            remainingSeats = in.readInt();
            activityStatusType = in.readInt();
            activityJoinStatus = in.readInt();
            activityPublishOption = in.readInt();
            // Any stored value other than 1 reads back as false. This matches the 1/0 encoding
            // that writeToParcel uses for the five flags.
            joined = in.readInt() == 1;
            inviteOnly = in.readInt() == 1;
            customActivity = in.readInt() == 1;
            aluminiInvited = in.readInt() == 1;
            closedActivity = in.readInt() == 1;
            // Each nested object is read with its own class's loader so its CREATOR can be found.
            // A null written by writeParcelable reads back as null.
            levelName = in.readParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getClassLoader());
            activityType = in.readParcelable(EcellActivityType.class.getClassLoader());
            participantsListModel = in.readParcelable(UserListModel.UserDataList.class.getClassLoader());
        }

        /**
         * Writes thirteen strings, then seven ints, then five flags as ints, then three nested
         * Parcelables. Inserting a field anywhere in this sequence shifts every value after it
         * unless the reading constructor is changed the same way.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(shortDescription);
            dest.writeString(description);
            dest.writeString(activityVenue);
            dest.writeString(startDate);
            dest.writeString(endDate);
            dest.writeString(coverPhoto);
            dest.writeString(logo);
            dest.writeString(resourcePath);
            dest.writeString(durationDays);
            dest.writeString(durationHours);
            dest.writeString(dayTypeColorCode);
            dest.writeInt(noOfSeats);
            dest.writeInt(joinedMemberCount);
            dest.writeInt(pendingMemberCount);
            dest.writeInt(remainingSeats);
            dest.writeInt(activityStatusType);
            dest.writeInt(activityJoinStatus);
            dest.writeInt(activityPublishOption);
            // Flags are written as 1 for true and 0 for false. For example, an activity that is
            // invite-only but not joined writes 0 and then 1 in these two slots.
            dest.writeInt(joined ? 1 : 0);
            dest.writeInt(inviteOnly ? 1 : 0);
            dest.writeInt(customActivity ? 1 : 0);
            dest.writeInt(aluminiInvited ? 1 : 0);
            dest.writeInt(closedActivity ? 1 : 0);
            // The caller's flags are passed through to the nested objects unchanged.
            dest.writeParcelable(levelName, flags);
            dest.writeParcelable(activityType, flags);
            dest.writeParcelable(participantsListModel, flags);
        }

        @Override
        public int describeContents() {
            // Returns zero because the parcel contains no file descriptors.
            return 0;
        }

        /**
         * Parcel finds this public static final CREATOR by reflection. readParcelable and
         * createTypedArrayList depend on it to rebuild an Activity.
         */
        public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
            @Override
            public Activity createFromParcel(Parcel in) {
                return new Activity(in);
            }

            @Override
            public Activity[] newArray(int size) {
                return new Activity[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getDescription() {
            return description;
        }

        public String getActivityVenue() {
            return activityVenue;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public String getLogo() {
            return logo;
        }

        public String getResourcePath() {
            return resourcePath;
        }

        public String getDurationDays() {
            return durationDays;
        }

        public String getDurationHours() {
            return durationHours;
        }

        public String getDayTypeColorCode() {
            return dayTypeColorCode;
        }

        /**
         * The only String field with a setter, because its value is filled in after parsing rather
         * than taken from the response.
         */
        public void setDayTypeColorCode(String dayTypeColorCode) {
            this.dayTypeColorCode = dayTypeColorCode;
        }

        public int getNoOfSeats() {
            return noOfSeats;
        }

        public int getJoinedMemberCount() {
            return joinedMemberCount;
        }

        public int getPendingMemberCount() {
            return pendingMemberCount;
        }

        public int getRemainingSeats() {
            return remainingSeats;
        }

        /**
         * Among the server counts, only remaining seats has a setter, so it can be adjusted
         * locally without parsing the response again.
         */
        public void setRemainingSeats(int remainingSeats) {
            this.remainingSeats = remainingSeats;
        }

        public int getActivityStatusType() {
            return activityStatusType;
        }

        public int getActivityJoinStatus() {
            return activityJoinStatus;
        }

        public int getActivityPublishOption() {
            return activityPublishOption;
        }

        public boolean isJoined() {
            return joined;
        }

        public boolean isInviteOnly() {
            return inviteOnly;
        }

        public boolean isCustomActivity() {
            return customActivity;
        }

        public boolean isAluminiInvited() {
            return aluminiInvited;
        }

        /**
         * Returns the value read from is_closed.
         */
        public boolean getIsClosedActivity() {
            return closedActivity;
        }

        public EcellActivityLevelListModel.EcellActivityLevel getLevelName() {
            return levelName;
        }

        public EcellActivityType getActivityType() {
            return activityType;
        }

        public UserListModel.UserDataList getParticipantsListModel() {
            return participantsListModel;
        }

        @Override
        public String toString() {
            // Includes only the id, name and start date, so log lines stay short.
            return "Activity{id='" + id + "', name='" + name + "', startDate='" + startDate + "'}";
        }
    }
}
