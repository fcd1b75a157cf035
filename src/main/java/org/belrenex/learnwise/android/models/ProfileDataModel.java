/*
 * Gathers one user's profile fields and can pass them through an Android Parcel. These are a
 * social id and type, first and last name, password, email, picture URL, access token, mobile
 * number with country code, a student flag and an institute. It has no Gson annotations, so
 * callers fill it through setters and read it through getters. The Parcel constructor and
 * writeToParcel share one fixed order of eleven values. The institute is stored as a nested
 * Parcelable and the student flag as the last byte. The password is not in that order, so it stays
 * only in the object where it was set.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileDataModel implements Parcelable {
    private String mSocialId;
    /**
     * A primitive int, so it is 0 until set and is parceled with writeInt rather than as a string.
     */
    private int mSocialType;
    private String mFirstName;
    private String mLastName;
    private String mPassWord;
    private String mEmailId;
    private String mProfilePicUrl;
    private String mAccessToken;
    private String mMobile;
    private String mCountryCode;
    private boolean mIsStudent;
    private InstituteList.Institute mInstitute;

    public ProfileDataModel() {

    }

    /**
     * Each read matches one write in writeToParcel, in the same order. Moving or adding a value on
     * one side only shifts every later read. For example, a new string written before mSocialType
     * would make readInt consume that string's data.
     */
    public ProfileDataModel(Parcel in){
        mSocialId = in.readString();
        mSocialType = in.readInt();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmailId = in.readString();
        mProfilePicUrl = in.readString();
        mAccessToken = in.readString();
        mMobile = in.readString();
        mCountryCode = in.readString();
        // The Institute class loader lets readParcelable locate its CREATOR. A null institute
        // written by writeParcelable comes back as null.
        mInstitute = in.readParcelable(InstituteList.Institute.class.getClassLoader());
        // Only the byte 1 gives true; 0 or any other value gives false.
        mIsStudent = in.readByte() == 1;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ProfileDataModel createFromParcel(Parcel source) {
            return new ProfileDataModel(source);
        }

        @Override
        public ProfileDataModel[] newArray(int size) {
            return new ProfileDataModel[size];
        }
    };

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmSocialId() {
        return mSocialId;
    }

    public void setmSocialId(String mSocialId) {
        this.mSocialId = mSocialId;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public int getmSocialType() {
        return mSocialType;
    }

    public void setmSocialType(int mSocialType) {
        this.mSocialType = mSocialType;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmEmailId() {
        return mEmailId;
    }

    public void setmEmailId(String mEmailId) {
        this.mEmailId = mEmailId;
    }

    public String getmAccessToken() {
        return mAccessToken;
    }

    public void setmAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getmProfilePicUrl() {
        return mProfilePicUrl;
    }

    public void setmProfilePicUrl(String mProfilePicUrl) {
        this.mProfilePicUrl = mProfilePicUrl;
    }

    public boolean isStudent() {
        return mIsStudent;
    }

    public void setmIsStudent(boolean mIsStudent) {
        this.mIsStudent = mIsStudent;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public InstituteList.Institute getmInstitute() {
        return mInstitute;
    }

    public void setmInstitute(InstituteList.Institute mInstitute) {
        this.mInstitute = mInstitute;
    }

    public String getmPassWord() {
        return mPassWord;
    }

    public void setmPassWord(String mPassWord) {
        this.mPassWord = mPassWord;
    }

    @Override
    public String toString() {
        return "ProfileDataModel{" +
                "mSocialId='" + mSocialId + '\'' +
                ", mSocialType=" + mSocialType +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mPassWord='" + mPassWord + '\'' +
                ", mEmailId='" + mEmailId + '\'' +
                ", mProfilePicUrl='" + mProfilePicUrl + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mIsStudent=" + mIsStudent +
                ", mInstitute=" + mInstitute +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same eleven values, in the same order, that the Parcel constructor reads. flags
     * is passed on to the nested institute so it is written in the same context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSocialId);
        dest.writeInt(mSocialType);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmailId);
        dest.writeString(mProfilePicUrl);
        dest.writeString(mAccessToken);
        dest.writeString(mMobile);
        dest.writeString(mCountryCode);
        dest.writeParcelable(mInstitute, flags);
        // The student flag goes last as 1 or 0, matching the final readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (mIsStudent ? 1 : 0));
    }
}
