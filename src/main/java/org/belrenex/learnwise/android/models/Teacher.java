/*
 * Parcelable and Gson model of a teacher's profile: nine fields, eight strings and one flag,
 * filled from JSON keys such as "first_name" and "is_profile_completed". It stands alone rather
 * than extending User, although several keys match User's. The parcel constructor reads the fields
 * in the exact order writeToParcel writes them, and the boolean travels as a single byte, 1 for
 * true and 0 for false.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Teacher implements Parcelable{

    public Teacher() {
    }

    /**
     * Strings written as null come back as null; the last readByte is compared with 1, so any
     * other byte value reads as false.
     */
    public Teacher(Parcel in) {
        mId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mFullName = in.readString();
        mEmailId = in.readString();
        mPhone = in.readString();
        mUserTypeId = in.readString();
        mProfilePic = in.readString();
        mHasCompletedProfile = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mFullName);
        parcel.writeString(mEmailId);
        parcel.writeString(mPhone);
        parcel.writeString(mUserTypeId);
        parcel.writeString(mProfilePic);
        // Must stay last, matching the constructor; a new field has to go at the same position on
        // both sides, or every later value shifts.
        parcel.writeByte((byte) (mHasCompletedProfile ? 1 : 0));
    }

    /**
     * Found by name when a Teacher is read from a parcel; each call builds a fresh instance
     * through the parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Teacher createFromParcel(Parcel parcel) {
            return new Teacher(parcel);
        }

        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };

    /**
     * Keeps the id as text; every field here stays null until Gson, a setter or the parcel
     * constructor fills it.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("full_name")
    private String mFullName;

    @SerializedName("email")
    private String mEmailId;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("user_type_id")
    private String mUserTypeId;

    @SerializedName("profile_pic")
    private String mProfilePic;

    /**
     * False when the key is missing from the JSON.
     */
    @SerializedName("is_profile_completed")
    private boolean mHasCompletedProfile;


    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmFullName() {
        return mFullName;
    }

    public void setmFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getmEmailId() {
        return mEmailId;
    }

    public void setmEmailId(String mEmailId) {
        this.mEmailId = mEmailId;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getmUserTypeId() {
        return mUserTypeId;
    }

    public void setmUserTypeId(String mUserTypeId) {
        this.mUserTypeId = mUserTypeId;
    }

    public boolean ismHasCompletedProfile() {
        return mHasCompletedProfile;
    }

    public void setmHasCompletedProfile(boolean mHasCompletedProfile) {
        this.mHasCompletedProfile = mHasCompletedProfile;
    }

    public String getmProfilePic() {
        return mProfilePic;
    }

    public void setmProfilePic(String mProfilePic) {
        this.mProfilePic = mProfilePic;
    }

    /**
     * Prints the nine fields in parcel order with string values quoted, e.g. mId='7', and null
     * fields as null.
     */
    @Override
    public String toString() {
        return "User{" +
                "mId='" + mId + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mFullName='" + mFullName + '\'' +
                ", mEmailId='" + mEmailId + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mUserTypeId='" + mUserTypeId + '\'' +
                ", mProfilePic='" + mProfilePic + '\'' +
                ", mHasCompletedProfile=" + mHasCompletedProfile +
                '}';
    }

}
