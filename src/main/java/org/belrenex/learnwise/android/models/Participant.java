/*
 * Extends User with display data for one participant: a selection flag, a view type, a view title
 * and a batch status object that Gson decodes from "student_batch_status". Parceling chains to
 * User. The superclass writes and reads its own fields first, then this class appends the view
 * type, the view title and the nested UserStatus. Reading must follow the same order. UserStatus
 * is itself Parcelable and carries an id and a status name.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Participant extends User implements Parcelable {

    /**
     * Not written by writeToParcel and not read by the Parcel constructor, so a Participant
     * rebuilt from a Parcel starts with this false.
     */
    private boolean isSelected;

    private int mViewType;

    private String mViewTitle;

    @SerializedName("student_batch_status")
    private UserStatus mUserStatus;

    public Participant() {

    }

    /**
     * super(in) has to run first because User's data comes before this class's values in the
     * stream. The reads after it mirror writeToParcel below, so a null mUserStatus is read back as
     * null.
     */
    public Participant(Parcel in) {
        super(in);
        mViewType = in.readInt();
        mViewTitle = in.readString();
        // Passing UserStatus's class loader lets readParcelable locate UserStatus.CREATOR.
        mUserStatus = in.readParcelable(UserStatus.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public String getmViewTitle() {
        return mViewTitle;
    }

    public void setmViewTitle(String mViewTitle) {
        this.mViewTitle = mViewTitle;
    }

    public UserStatus getmUserStatus() {
        return mUserStatus;
    }

    public void setmUserStatus(UserStatus mUserStatus) {
        this.mUserStatus = mUserStatus;
    }

    public static class UserStatus implements Parcelable {

        @SerializedName("id")
        private String mStatusId;

        @SerializedName("status_name")
        private String mStatusName;

        public UserStatus() {}

        /**
         * Reads the id and then the name, the same order writeToParcel uses.
         */
        public UserStatus(Parcel in) {
            mStatusId = in.readString();
            mStatusName = in.readString();
        }

        public String getmStatusId() {
            return mStatusId;
        }

        public void setmStatusId(String mStatusId) {
            this.mStatusId = mStatusId;
        }

        public String getmStatusName() {
            return mStatusName;
        }

        public void setmStatusName(String mStatusName) {
            this.mStatusName = mStatusName;
        }

        @Override
        public String toString() {
            return "UserStatus{" +
                    "mStatusId='" + mStatusId + '\'' +
                    ", mStatusName='" + mStatusName + '\'' +
                    '}';
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public UserStatus createFromParcel(Parcel source) {
                return new UserStatus(source);
            }

            @Override
            public UserStatus[] newArray(int size) {
                return new UserStatus[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mStatusId);
            dest.writeString(mStatusName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first. Adding or moving a value here needs the same change in the
        // Parcel constructor, or every later read would take the wrong bytes.
        super.writeToParcel(dest, flags);
        dest.writeInt(mViewType);
        dest.writeString(mViewTitle);
        dest.writeParcelable(mUserStatus, flags);
    }
}
