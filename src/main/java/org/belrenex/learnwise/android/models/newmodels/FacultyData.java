/*
 * Holds a list of faculty records taken from a JSON "data" array. Each FacultyDataList maps user
 * profile keys, such as names, contact details, login state and language, to fields.
 * FacultyDataList implements Parcelable so that one record can be passed between Android
 * components. writeToParcel and the Parcel constructor move all sixteen fields in one shared
 * order, with booleans as single bytes, so the two must change together.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FacultyData {

    @SerializedName("data")
    private List<FacultyDataList> mFacultyDataList;

    /**
     * Starts with an empty list, so getmFacultyDataList is non-null for an object built in code.
     * When Gson builds the object through this constructor, a response without "data" keeps the
     * empty list. An explicit JSON null replaces it with null.
     */
    public FacultyData() {
        mFacultyDataList = new ArrayList<>();
    }

    public List<FacultyDataList> getmFacultyDataList() {
        return mFacultyDataList;
    }

    /**
     * Stores the reference as given, null included, which replaces the empty-list default.
     */
    public void setmFacultyDataList(List<FacultyDataList> mFacultyDataList) {
        this.mFacultyDataList = mFacultyDataList;
    }

    @Override
    public String toString() {
        return "FacultyData{" +
                "mFacultyDataList=" + mFacultyDataList +
                '}';
    }

    /**
     * One faculty user record, filled from JSON or rebuilt from a Parcel.
     */
    public static class FacultyDataList implements Parcelable {
        @SerializedName("id")
        private int mId;

        @SerializedName("first_name")
        private String mFirstName;

        @SerializedName("last_name")
        private String LastName;

        @SerializedName("full_name")
        private String mFullName;

        @SerializedName("name")
        private String mName;

        @SerializedName("email")
        private String mMail;

        @SerializedName("phone")
        private String mPhone;

        @SerializedName("gender")
        private String mGender;

        @SerializedName("profile_pic")
        private String mProfilePic;

        /**
         * The user type id is kept as a String exactly as received, not as a number.
         */
        @SerializedName("user_type_id")
        private String mUserTypeId;

        @SerializedName("is_first_login")
        private boolean mIsFirstLogin;

        /**
         * Gson fills this field from either "mLastLogin" or "last_login" in the JSON. When
         * serializing, it always writes the field back under "mLastLogin".
         */
        @SerializedName(value = "mLastLogin", alternate = {"last_login"})
        private String last_login;

        /**
         * Held as a String exactly as received, not converted to a boolean like the other yes/no
         * fields.
         */
        @SerializedName("is_rofile_completed")
        private String mIsProfileCompleted;

        @SerializedName("hasInstitute")
        private boolean mHasInstitute;

        @SerializedName("tribyteRedirectUrl")
        private String mTribyteRedirectUrl;

        @SerializedName("user_language")
        private String mUserLanguage;

        /**
         * Android's factory for FacultyDataList parcels: createFromParcel delegates to the Parcel
         * constructor, and newArray only allocates an empty array of the given size.
         */
        public static final Creator<FacultyDataList> CREATOR = new Creator<FacultyDataList>() {
            @Override
            public FacultyDataList createFromParcel(Parcel in) {
                return new FacultyDataList(in);
            }

            @Override
            public FacultyDataList[] newArray(int size) {
                return new FacultyDataList[size];
            }
        };

        /**
         * Leaves every field at its default, 0, false or null, for Gson or for code that fills the
         * record through setters.
         */
        public FacultyDataList() {
        }

        /**
         * Reads in write order: the int id, then nine strings from first name through user type
         * id. Next come the first-login byte and two strings (last login and profile completed),
         * then the institute byte and the last two strings. Any byte other than 0 reads back as
         * true.
         */
        protected FacultyDataList(Parcel in) {
            mId = in.readInt();
            mFirstName = in.readString();
            LastName = in.readString();
            mFullName = in.readString();
            mName = in.readString();
            mMail = in.readString();
            mPhone = in.readString();
            mGender = in.readString();
            mProfilePic = in.readString();
            mUserTypeId = in.readString();
            mIsFirstLogin = in.readByte() != 0;
            last_login = in.readString();
            mIsProfileCompleted = in.readString();
            mHasInstitute = in.readByte() != 0;
            mTribyteRedirectUrl = in.readString();
            mUserLanguage = in.readString();
        }

        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public String getmFirstName() {
            return mFirstName;
        }

        public void setmFirstName(String mFirstName) {
            this.mFirstName = mFirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getmFullName() {
            return mFullName;
        }

        public void setmFullName(String mFullName) {
            this.mFullName = mFullName;
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public String getmMail() {
            return mMail;
        }

        public void setmMail(String mMail) {
            this.mMail = mMail;
        }

        public String getmPhone() {
            return mPhone;
        }

        public void setmPhone(String mPhone) {
            this.mPhone = mPhone;
        }

        public String getmGender() {
            return mGender;
        }

        public void setmGender(String mGender) {
            this.mGender = mGender;
        }

        public String getmProfilePic() {
            return mProfilePic;
        }

        public void setmProfilePic(String mProfilePic) {
            this.mProfilePic = mProfilePic;
        }

        public String getmUserTypeId() {
            return mUserTypeId;
        }

        public void setmUserTypeId(String mUserTypeId) {
            this.mUserTypeId = mUserTypeId;
        }

        public boolean ismIsFirstLogin() {
            return mIsFirstLogin;
        }

        public void setmIsFirstLogin(boolean mIsFirstLogin) {
            this.mIsFirstLogin = mIsFirstLogin;
        }

        public String getLast_login() {
            return last_login;
        }

        public void setLast_login(String last_login) {
            this.last_login = last_login;
        }

        public String getmIsProfileCompleted() {
            return mIsProfileCompleted;
        }

        public void setmIsProfileCompleted(String mIsProfileCompleted) {
            this.mIsProfileCompleted = mIsProfileCompleted;
        }

        public boolean ismHasInstitute() {
            return mHasInstitute;
        }

        public void setmHasInstitute(boolean mHasInstitute) {
            this.mHasInstitute = mHasInstitute;
        }

        public String getmTribyteRedirectUrl() {
            return mTribyteRedirectUrl;
        }

        public void setmTribyteRedirectUrl(String mTribyteRedirectUrl) {
            this.mTribyteRedirectUrl = mTribyteRedirectUrl;
        }

        public String getmUserLanguage() {
            return mUserLanguage;
        }

        public void setmUserLanguage(String mUserLanguage) {
            this.mUserLanguage = mUserLanguage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must mirror the Parcel constructor step for step. For example, a record with
         * mIsFirstLogin true and mHasInstitute false writes bytes 1 and 0 at those two positions.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mId);
            dest.writeString(this.mFirstName);
            dest.writeString(this.LastName);
            dest.writeString(this.mFullName);
            dest.writeString(this.mName);
            dest.writeString(this.mMail);
            dest.writeString(this.mPhone);
            dest.writeString(this.mGender);
            dest.writeString(this.mProfilePic);
            dest.writeString(this.mUserTypeId);
            dest.writeByte((byte) (this.mIsFirstLogin ? 1 : 0));
            dest.writeString(this.last_login);
            dest.writeString(this.mIsProfileCompleted);
            dest.writeByte((byte) (this.mHasInstitute ? 1 : 0));
            dest.writeString(this.mTribyteRedirectUrl);
            dest.writeString(this.mUserLanguage);
        }

        @Override
        public String toString() {
            return "FacultyDataList{" +
                    "mId=" + mId +
                    ", mFirstName='" + mFirstName + '\'' +
                    ", LastName='" + LastName + '\'' +
                    ", mFullName='" + mFullName + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mMail='" + mMail + '\'' +
                    ", mPhone='" + mPhone + '\'' +
                    ", mGender='" + mGender + '\'' +
                    ", mProfilePic='" + mProfilePic + '\'' +
                    ", mUserTypeId='" + mUserTypeId + '\'' +
                    ", mIsFirstLogin=" + mIsFirstLogin +
                    ", last_login='" + last_login + '\'' +
                    ", mIsProfileCompleted='" + mIsProfileCompleted + '\'' +
                    ", mHasInstitute=" + mHasInstitute +
                    ", mTribyteRedirectUrl='" + mTribyteRedirectUrl + '\'' +
                    ", mUserLanguage='" + mUserLanguage + '\'' +
                    '}';
        }
    }

}
