/*
 * Extends the User model with one participant's assignment status and two per-item values, and
 * carries them through JSON and Android parcels. Gson fills mUserStatus from the nested
 * "user_assignment_status" object, while mViewType and isLastItem are set by callers. Parceling
 * first writes or reads the whole User layout through super, then mViewType, then the nested
 * UserStatus, so both sides must keep that order. UserStatus parcels itself as one int followed by
 * three strings.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubmissionParticipant extends User implements Parcelable {


    /**
     * Nested JSON object that stays null when the key is absent; writeParcelable and
     * readParcelable carry a null through as null.
     */
    @SerializedName("user_assignment_status")
    private UserStatus mUserStatus;

    private int mViewType;

    /**
     * Held only in memory: writeToParcel skips it, so an instance rebuilt from a parcel reports
     * false.
     */
    private boolean isLastItem;

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public UserStatus getmUserStatus() {
        return mUserStatus;
    }

    public void setmUserStatus(UserStatus mUserStatus) {
        this.mUserStatus = mUserStatus;
    }

    public static class UserStatus implements Parcelable {

        /**
         * An int, not a boolean: Gson reads the JSON number into it and getIsStared returns it
         * unchanged, e.g. 1 stays 1.
         */
        @SerializedName("is_starred")
        private int isStared;

        @SerializedName("starred_date")
        private String starredDate;

        @SerializedName("submission_date")
        private String submissionDate;

        @SerializedName("assignment_url")
        private String assignmentUrl;

        public UserStatus() {

        }

        /**
         * Reads in the same order writeToParcel writes; swapping two lines would shift every later
         * value.
         */
        public UserStatus(Parcel in) {
            isStared = in.readInt();
            starredDate = in.readString();
            submissionDate = in.readString();
            assignmentUrl = in.readString();
        }

        @Override
        public String toString() {
            return "UserStatus{" +
                    "isStared=" + isStared +
                    ", starredDate='" + starredDate + '\'' +
                    ", submissionDate='" + submissionDate + '\'' +
                    ", assignmentUrl='" + assignmentUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isStared);
            dest.writeString(starredDate);
            dest.writeString(submissionDate);
            dest.writeString(assignmentUrl);
        }

        /**
         * Found by name when readParcelable rebuilds a UserStatus, as the SubmissionParticipant
         * parcel constructor does.
         */
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
            @Override
            public UserStatus createFromParcel(Parcel in) {
                return new UserStatus(in);
            }

            @Override
            public UserStatus[] newArray(int size) {
                return new UserStatus[size];
            }
        };

        public int getIsStared() {
            return isStared;
        }

        public void setIsStared(int isStared) {
            this.isStared = isStared;
        }

        public String getStarredDate() {
            return starredDate;
        }

        public void setStarredDate(String starredDate) {
            this.starredDate = starredDate;
        }

        public String getSubmissionDate() {
            return submissionDate;
        }

        public void setSubmissionDate(String submissionDate) {
            this.submissionDate = submissionDate;
        }

        public String getAssignmentUrl() {
            return assignmentUrl;
        }

        public void setAssignmentUrl(String assignmentUrl) {
            this.assignmentUrl = assignmentUrl;
        }
    }


    public SubmissionParticipant() {
        super();
    }

    /**
     * super(in) must run first because writeToParcel writes the User fields before these two;
     * UserStatus's class loader lets readParcelable find its CREATOR.
     */
    public SubmissionParticipant(Parcel in) {
        super(in);
        mViewType = in.readInt();
        mUserStatus = in.readParcelable(UserStatus.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(mViewType);
        parcel.writeParcelable(mUserStatus,i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so a parcel written by a SubmissionParticipant is rebuilt as one, rather than
     * through the CREATOR inherited from User, which would not read mViewType and mUserStatus.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SubmissionParticipant createFromParcel(Parcel parcel) {
            return new SubmissionParticipant(parcel);
        }

        @Override
        public SubmissionParticipant[] newArray(int size) {
            return new SubmissionParticipant[size];
        }
    };
}
