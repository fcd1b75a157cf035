/*
 * Wraps one e-cell record that Gson reads from an "ecell" key and that moves between Android
 * components as a Parcelable. The nested Ecell holds the record's strings (identity, images,
 * links, description, status id, date range, creator id), two User references, permissions,
 * location, a participant count and a participant list. In each Parcelable class here, the Parcel
 * constructor and writeToParcel must touch the same fields in the same order, and CREATOR is what
 * the framework calls to run that constructor. Nested objects go through
 * writeParcelable/readParcelable, which store the class name so the right CREATOR is found when
 * reading.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EcellDataModel implements Parcelable {


    @SerializedName("ecell")
    private Ecell ecell;

    /**
     * Restores the single nested Ecell written by writeToParcel; a null Ecell is written as a null
     * marker and comes back as null.
     */
    public EcellDataModel(Parcel in) {
        ecell = in.readParcelable(Ecell.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellDataModel createFromParcel(Parcel in) {
            return new EcellDataModel(in);
        }

        @Override
        public EcellDataModel[] newArray(int size) {
            return new EcellDataModel[size];
        }
    };

    /**
     * May be null when the JSON had no "ecell" key or when the parcel held null.
     */
    public Ecell getEcell() {
        return ecell;
    }

    public void setEcell(Ecell ecell) {
        this.ecell = ecell;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on, so the nested write sees the same context.
        dest.writeParcelable(ecell, flags);
    }

    /**
     * Full e-cell record. Its strings stay null when their JSON key is absent, and
     * participantCount stays 0.
     */
    public static class Ecell implements Parcelable {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("image")
        private String image;
        @SerializedName("cover_photo")
        private String coverPhoto;
        /**
         * The JSON key "website" maps to websitUrl; the getter and setter use the same spelling.
         */
        @SerializedName("website")
        private String websitUrl;
        @SerializedName("fb_link")
        private String facebookUrl;
        @SerializedName("twitter_link")
        private String twitterUrl;
        @SerializedName("instagram_link")
        private String instagramUrl;
        @SerializedName("description")
        private String description;
        @SerializedName("ecell_status_id")
        private String ecellStatusId;
        /**
         * The JSON key is spelled "internal_adviser", while the field and its accessors say
         * Advisor; the response must use the key as written here.
         */
        @SerializedName("internal_adviser")
        private User internalAdvisor;
        @SerializedName("president")
        private User president;
        /**
         * Read from "permission" as one PermissionListModel object and parcelled as a single
         * nested Parcelable.
         */
        @SerializedName("permission")
        private PermissionListModel permissionListModel;
        @SerializedName("ecell_location")
        private LocationModel location;
        /**
         * Count as received; it is held apart from participantsListModel, and nothing in this
         * class keeps the two in step.
         */
        @SerializedName("participant_count")
        private int participantCount;
        /**
         * Participant list nested inside UserListModel; null when "participant_list" is missing.
         */
        @SerializedName("participant_list")
        private UserListModel.UserDataList participantsListModel;
        @SerializedName("from_date")
        private String mFromDate;

        @SerializedName("to_date")
        private String mToDate;

        @SerializedName("created_user_id")
        private String mCreatorId;

        /**
         * Reads ten strings, two Users, permissions, location, an int, the participant list and
         * three more strings. This sequence must match writeToParcel exactly, or every later read
         * picks up the wrong bytes.
         */
        public Ecell(Parcel in) {
            id = in.readString();
            name = in.readString();
            image = in.readString();
            coverPhoto = in.readString();
            websitUrl = in.readString();
            facebookUrl = in.readString();
            twitterUrl = in.readString();
            instagramUrl = in.readString();
            description = in.readString();
            ecellStatusId = in.readString();
            // readParcelable reads the class name that writeParcelable stored and finds that
            // class's CREATOR through the given class loader; a stored null comes back as null.
            internalAdvisor = in.readParcelable(User.class.getClassLoader());
            president = in.readParcelable(User.class.getClassLoader());
            permissionListModel = in.readParcelable(PermissionListModel.Permission.class.getClassLoader());
            location = in.readParcelable(LocationModel.class.getClassLoader());
            // The count sits between location and the participant list on both sides; a primitive
            // int carries no null marker.
            participantCount = in.readInt();
            participantsListModel = in.readParcelable(UserListModel.UserDataList.class.getClassLoader());
            mFromDate = in.readString();
            mToDate = in.readString();
            mCreatorId = in.readString();
        }

        /**
         * Builds a debug string of every field; nested objects appear through their own toString,
         * and unset strings show as 'null'.
         */
        @Override
        public String toString() {
            return "Ecell{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", image='" + image + '\'' +
                    ", coverPhoto='" + coverPhoto + '\'' +
                    ", websitUrl='" + websitUrl + '\'' +
                    ", facebookUrl='" + facebookUrl + '\'' +
                    ", twitterUrl='" + twitterUrl + '\'' +
                    ", instagramUrl='" + instagramUrl + '\'' +
                    ", description='" + description + '\'' +
                    ", ecellStatusId='" + ecellStatusId + '\'' +
                    ", internalAdvisor=" + internalAdvisor +
                    ", president=" + president +
                    ", permissionListModel=" + permissionListModel +
                    ", location=" + location +
                    ", participantCount=" + participantCount +
                    ", participantsListModel=" + participantsListModel +
                    ", mFromDate='" + mFromDate + '\'' +
                    ", mToDate='" + mToDate + '\'' +
                    ", mCreatorId='" + mCreatorId + '\'' +
                    '}';
        }

        /**
         * Run by readParcelable in EcellDataModel when an Ecell was written through
         * writeParcelable.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Ecell createFromParcel(Parcel in) {
                return new Ecell(in);
            }

            @Override
            public Ecell[] newArray(int size) {
                return new Ecell[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes in the same sequence the Parcel constructor reads, so a new field must go at the
         * same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(image);
            dest.writeString(coverPhoto);
            dest.writeString(websitUrl);
            dest.writeString(facebookUrl);
            dest.writeString(twitterUrl);
            dest.writeString(instagramUrl);
            dest.writeString(description);
            dest.writeString(ecellStatusId);
            // Nested objects receive the same flags, so their own writeToParcel sees the same
            // context.
            dest.writeParcelable(internalAdvisor, flags);
            dest.writeParcelable(president, flags);
            dest.writeParcelable(permissionListModel, flags);
            dest.writeParcelable(location, flags);
            dest.writeInt(participantCount);
            dest.writeParcelable(participantsListModel, flags);
            dest.writeString(mFromDate);
            dest.writeString(mToDate);
            dest.writeString(mCreatorId);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getWebsitUrl() {
            return websitUrl;
        }

        public void setWebsitUrl(String websitUrl) {
            this.websitUrl = websitUrl;
        }

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public String getFacebookUrl() {
            return facebookUrl;
        }

        public void setFacebookUrl(String facebookUrl) {
            this.facebookUrl = facebookUrl;
        }

        public String getTwitterUrl() {
            return twitterUrl;
        }

        public void setTwitterUrl(String twitterUrl) {
            this.twitterUrl = twitterUrl;
        }

        public String getInstagramUrl() {
            return instagramUrl;
        }

        public void setInstagramUrl(String instagramUrl) {
            this.instagramUrl = instagramUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public User getInternalAdvisor() {
            return internalAdvisor;
        }

        public void setInternalAdvisor(User internalAdvisor) {
            this.internalAdvisor = internalAdvisor;
        }

        public String getEcellStatusId() {
            return ecellStatusId;
        }

        public void setEcellStatusId(String ecellStatusId) {
            this.ecellStatusId = ecellStatusId;
        }

        public User getPresident() {
            return president;
        }

        public void setPresident(User president) {
            this.president = president;
        }

        public PermissionListModel getPermissionListModel() {
            return permissionListModel;
        }

        public void setPermissionListModel(PermissionListModel permissionListModel) {
            this.permissionListModel = permissionListModel;
        }

        public LocationModel getLocation() {
            return location;
        }

        public void setLocation(LocationModel location) {
            this.location = location;
        }

        public int getParticipantCount() {
            return participantCount;
        }

        public void setParticipantCount(int participantCount) {
            this.participantCount = participantCount;
        }

        public UserListModel.UserDataList getParticipantsListModel() {
            return participantsListModel;
        }

        public void setParticipantsListModel(UserListModel.UserDataList participantsListModel) {
            this.participantsListModel = participantsListModel;
        }

        /**
         * Date strings are returned as received, with no parsing or format check.
         */
        public String getmFromDate() {
            return mFromDate;
        }

        public void setmFromDate(String mFromDate) {
            this.mFromDate = mFromDate;
        }

        public String getmToDate() {
            return mToDate;
        }

        public void setmToDate(String mToDate) {
            this.mToDate = mToDate;
        }

        public String getmCreatorId() {
            return mCreatorId;
        }

        public void setmCreatorId(String mCreatorId) {
            this.mCreatorId = mCreatorId;
        }
    }
}
