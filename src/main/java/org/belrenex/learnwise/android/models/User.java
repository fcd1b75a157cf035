/*
 * Holds a user account as Gson parses it from JSON and as it moves between Android components as a
 * Parcelable. Most fields map to snake_case keys through @SerializedName, while mCountryCode,
 * mLoginType, mPassword, mSocialId, mSocialType and mAccessToken have none. The parcel constructor
 * and writeToParcel walk the same 38 fields in the same order, each boolean sent as one byte and
 * the nested Institute, UserRoleModel and User objects sent through writeParcelable. toString
 * builds a text form that masks the password and access token.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.rolesandpermissions.UserRoleModel;

public class User  extends NetworkModel implements Parcelable {

    public User() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: strings with readString, flags as one byte
     * compared with 1, ints with readInt and nested objects with readParcelable. Adding, removing
     * or reordering one line here without the same change in writeToParcel shifts every later
     * field, e.g. a string would be read where an int was written.
     */
    public User(Parcel in) {
        mId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mFullName = in.readString();
        mEmailId = in.readString();
        mPhone = in.readString();
        mCountryCode = in.readString();
        mUserTypeId = in.readString();
        mProfilePic = in.readString();
        mStatusChangeTime = in.readString();
        mHasCompletedProfile = in.readByte() == 1;
        mLoginType = in.readInt();
        // The class loader of InstituteList.Institute lets readParcelable find that type's
        // CREATOR; a null written on the other side comes back null.
        mInstitute = in.readParcelable(InstituteList.Institute.class.getClassLoader());
        mHasToNavigateForgotPWD = in.readByte() == 1;
        mUserIsActive = in.readByte() == 1;
        mPassword = in.readString();
        mSocialId = in.readString();
        mSocialType = in.readInt();
        mAccessToken = in.readString();
        mGender = in.readString();
        mPassingYear = in.readString();
        mStreamId = in.readString();
        mStream = in.readString();
        mOtherStream = in.readString();
        mUserLanguage = in.readString();
        // The nested User is read with User's own loader, so this same constructor handles it; the
        // recursion stops where a null was written.
        mUser = in.readParcelable(User.class.getClassLoader());
        mUserRole = in.readParcelable(UserRoleModel.class.getClassLoader());
        termsAccepted = in.readByte() == 1;
        privacyPolicyAccepted = in.readByte() == 1;
        mCreatedAt = in.readString();
        mEmailStatus = in.readString();
        mEmailBounced = in.readInt();
        mEmailValid = in.readInt();
        mTempEmail = in.readString();
        mNotificationDisable = in.readString();
        isUserDeleted = in.readByte() == 1;
        languageCode = in.readString();
        isLanguageConsentAccepted = in.readByte() == 1;
    }

    /**
     * Returns 0 because nothing here writes file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the layout the parcel constructor reads; the flags argument is passed unchanged to
     * each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mFullName);
        parcel.writeString(mEmailId);
        parcel.writeString(mPhone);
        parcel.writeString(mCountryCode);
        parcel.writeString(mUserTypeId);
        parcel.writeString(mProfilePic);
        parcel.writeString(mStatusChangeTime);
        // True becomes byte 1 and false byte 0, matching the readByte() == 1 test in the
        // constructor.
        parcel.writeByte((byte) (mHasCompletedProfile ? 1 : 0));
        parcel.writeInt(mLoginType);
        // writeParcelable records the object's class name before its fields, or a null marker when
        // the field is null, so readParcelable can rebuild the matching type.
        parcel.writeParcelable(mInstitute, i);
        parcel.writeByte((byte) (mHasToNavigateForgotPWD ? 1 : 0));
        parcel.writeByte((byte) (mUserIsActive ? 1 : 0));
        parcel.writeString(mPassword);
        parcel.writeString(mSocialId);
        parcel.writeInt(mSocialType);
        parcel.writeString(mAccessToken);
        parcel.writeString(mGender);
        parcel.writeString(mPassingYear);
        parcel.writeString(mStreamId);
        parcel.writeString(mStream);
        parcel.writeString(mOtherStream);
        parcel.writeString(mUserLanguage);
        // When mUser holds its own mUser, the write recurses one level per link until a null is
        // reached.
        parcel.writeParcelable(mUser, i);
        parcel.writeParcelable(mUserRole, i);
        parcel.writeByte((byte) (termsAccepted ? 1 : 0));
        parcel.writeByte((byte) (privacyPolicyAccepted ? 1 : 0));
        parcel.writeString(mCreatedAt);
        parcel.writeString(mEmailStatus);
        parcel.writeInt(mEmailBounced);
        parcel.writeInt(mEmailValid);
        parcel.writeString(mTempEmail);
        parcel.writeString(mNotificationDisable);
        parcel.writeByte((byte) (isUserDeleted ? 1 : 0));
        parcel.writeString(languageCode);
        // Last value of the User layout. SubmissionParticipant writes its own fields right after
        // calling this method, so a field added here must also be read at the same place in the
        // parcel constructor, or those values shift too.
        parcel.writeByte((byte) (isLanguageConsentAccepted ? 1 : 0));
    }

    /**
     * Found by name when a User is read from a parcel; SubmissionParticipant declares its own so
     * its extra fields are read as well.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public boolean isLanguageConsentAccepted() {
        return isLanguageConsentAccepted;
    }

    public void setLanguageConsentAccepted(boolean languageConsentAccepted) {
        isLanguageConsentAccepted = languageConsentAccepted;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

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

    private String mCountryCode;

    @SerializedName("user_type_id")
    private String mUserTypeId;

    @SerializedName("profile_pic")
    private String mProfilePic;

    @SerializedName("status_change_time")
    private String mStatusChangeTime;

    @SerializedName("is_profile_completed")
    private boolean mHasCompletedProfile;

    private int mLoginType;

    @SerializedName("institute")
    private InstituteList.Institute mInstitute;

    /**
     * Takes its value from the "is_first_login" key.
     */
    @SerializedName("is_first_login")
    private boolean mHasToNavigateForgotPWD;

    @SerializedName("is_active")
    private boolean mUserIsActive;

    private String mPassword;

    private String mSocialId;

    private int mSocialType;

    private String mAccessToken;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("passing_year")
    private String mPassingYear;

    @SerializedName("stream_id")
    private String mStreamId;

    @SerializedName("stream")
    private String mStream;

    @SerializedName("other_stream")
    private String mOtherStream;

    @SerializedName("user_language")
    private String mUserLanguage;

    /**
     * Nested account of this same type under the "user" key; toString prints it first, through
     * this same method.
     */
    @SerializedName("user")
    private User mUser;

    @SerializedName("role")
    private UserRoleModel mUserRole;

    @SerializedName("is_term_condition_accepted")
    private boolean termsAccepted;

    @SerializedName("is_privacy_policy_accepted")
    private boolean privacyPolicyAccepted;

    @SerializedName("created_at")
    private String mCreatedAt;

    /**
     * Takes its value from the "user_status" key; toString prints it without the quotes used for
     * the other strings.
     */
    @SerializedName("user_status")
    private String mEmailStatus;

    /**
     * mEmailBounced and mEmailValid are ints rather than booleans, so they hold whatever number
     * the JSON carries and are 0 when the key is absent.
     */
    @SerializedName("is_email_bounced")
    private int mEmailBounced;

    @SerializedName("is_email_valid")
    private int mEmailValid;

    @SerializedName("temp_email")
    private String mTempEmail;

    /**
     * Its key is camelCase, "notificationDisableDuration", unlike the snake_case keys around it.
     */
    @SerializedName("notificationDisableDuration")
    private String mNotificationDisable;

    @SerializedName("is_deleted")
    private boolean isUserDeleted;

    /**
     * The "language" key lands here, apart from mUserLanguage, which reads "user_language".
     */
    @SerializedName("language")
    private String languageCode;

    /**
     * False when the key is absent; parceled as the final byte of the User layout.
     */
    @SerializedName("is_language_consent_accepted")
    private boolean isLanguageConsentAccepted;

    public String getmNotificationDisable() {
        return mNotificationDisable;
    }

    public void setmNotificationDisable(String mNotificationDisable) {
        this.mNotificationDisable = mNotificationDisable;
    }


    public String getmUserLanguage() {
        return mUserLanguage;
    }

    public void setmUserLanguage(String mUserLanguage) {
        this.mUserLanguage = mUserLanguage;
    }

    public String getmStream() {
        return mStream;
    }

    public void setmStream(String mStream) {
        this.mStream = mStream;
    }

    public String getmPassingYear() {
        return mPassingYear;
    }

    public void setmPassingYear(String mPassingYear) {
        this.mPassingYear = mPassingYear;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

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

    public String getmStatusChangeTime() {
        return mStatusChangeTime;
    }

    public void setmStatusChangeTime(String mStatusChangeTime) {
        this.mStatusChangeTime = mStatusChangeTime;
    }

    public int getmLoginType() {
        return mLoginType;
    }

    public void setmLoginType(int mLoginType) {
        this.mLoginType = mLoginType;
    }

    public InstituteList.Institute getmInstitute() {
        return mInstitute;
    }

    public void setmInstitute(InstituteList.Institute mInstitute) {
        this.mInstitute = mInstitute;
    }

    public boolean ismHasToNavigateForgotPWD() {
        return mHasToNavigateForgotPWD;
    }

    public void setmHasToNavigateForgotPWD(boolean mHasToNavigateForgotPWD) {
        this.mHasToNavigateForgotPWD = mHasToNavigateForgotPWD;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmSocialId() {
        return mSocialId;
    }

    public void setmSocialId(String mSocialId) {
        this.mSocialId = mSocialId;
    }

    public int getmSocialType() {
        return mSocialType;
    }

    public void setmSocialType(int mSocialType) {
        this.mSocialType = mSocialType;
    }

    public String getmAccessToken() {
        return mAccessToken;
    }

    public void setmAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getmGender() {
        return mGender;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }

    public String getmStreamId() {
        return mStreamId;
    }

    public void setmStreamId(String mStreamId) {
        this.mStreamId = mStreamId;
    }

    public String getmOtherStream() {
        return mOtherStream;
    }

    public void setmOtherStream(String mOtherStream) {
        this.mOtherStream = mOtherStream;
    }

    public UserRoleModel getmUserRole() {
        return mUserRole;
    }

    public void setmUserRole(UserRoleModel mUserRole) {
        this.mUserRole = mUserRole;
    }

    /**
     * Named with get rather than is, unlike the other boolean getters here.
     */
    public boolean getTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public boolean isPrivacyPolicyAccepted() {
        return privacyPolicyAccepted;
    }

    public void setPrivacyPolicyAccepted(boolean privacyPolicyAccepted) {
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public String getmEmailStatus() {
        return mEmailStatus;
    }

    public void setmEmailStatus(String mEmailStatus) {
        this.mEmailStatus = mEmailStatus;
    }

    public int getmEmailBounced() {
        return mEmailBounced;
    }

    public void setmEmailBounced(int mEmailBounced) {
        this.mEmailBounced = mEmailBounced;
    }

    public int getmEmailValid() {
        return mEmailValid;
    }

    public void setmEmailValid(int mEmailValid) {
        this.mEmailValid = mEmailValid;
    }

    public String getmTempEmail() {
        return mTempEmail;
    }

    public void setmTempEmail(String mTempEmail) {
        this.mTempEmail = mTempEmail;
    }

    /**
     * Prints mUser first, then the other fields; mPassword and mAccessToken show as '****' when
     * set and as 'null' when not, e.g. a password "abc" prints mPassword='****'.
     * mNotificationDisable, languageCode and isLanguageConsentAccepted are not included.
     */
    @Override
    public String toString() {
        return "User{" +
                "mUser=" + mUser +
                ", mId='" + mId + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mFullName='" + mFullName + '\'' +
                ", mEmailId='" + mEmailId + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mUserTypeId='" + mUserTypeId + '\'' +
                ", mProfilePic='" + mProfilePic + '\'' +
                ", mStatusChangeTime='" + mStatusChangeTime + '\'' +
                ", mHasCompletedProfile=" + mHasCompletedProfile +
                ", mInstitute=" + mInstitute +
                ", mHasToNavigateForgotPWD=" + mHasToNavigateForgotPWD +
                ", mUserIsActive=" + mUserIsActive +
                ", mGender='" + mGender + '\'' +
                ", mStream='" + mStream + '\'' +
                ", mStreamId='" + mStreamId + '\'' +
                ", mOtherStream='" + mOtherStream + '\'' +
                ", mPassingYear='" + mPassingYear + '\'' +
                ", mUserLanguage='" + mUserLanguage + '\'' +
                ", mUserRole=" + mUserRole +
                ", termsAccepted=" + termsAccepted +
                ", privacyPolicyAccepted=" + privacyPolicyAccepted +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mEmailStatus=" + mEmailStatus +
                ", mEmailBounced=" + mEmailBounced +
                ", mEmailValid=" + mEmailValid +
                ", mTempEmail='" + mTempEmail + '\'' +
                ", mLoginType=" + mLoginType +
                ", mSocialId='" + mSocialId + '\'' +
                ", mSocialType=" + mSocialType +
                ", mPassword='" + (mPassword == null ? null : "****") + '\'' +
                ", mAccessToken='" + (mAccessToken == null ? null : "****") + '\'' +
                ", is_deleted='" + isUserDeleted + '\'' +
                '}';
    }

    public boolean ismUserIsActive() {
        return mUserIsActive;
    }

    public void setmUserIsActive(boolean mUserIsActive) {
        this.mUserIsActive = mUserIsActive;
    }

    /**
     * Reflects the "is_deleted" key; false when the key is absent.
     */
    public boolean isUserDeleted() {
        return isUserDeleted;
    }

    public void setUserDeleted(boolean userDeleted) {
        isUserDeleted = userDeleted;
    }
}
