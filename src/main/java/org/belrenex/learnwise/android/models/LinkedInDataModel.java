/*
 * Holds the data exchanged in a LinkedIn sign-in: the authorization code, the access token and the
 * basic profile fields. Gson maps each one from its JSON key, on top of the status and error
 * fields inherited from NetworkModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class LinkedInDataModel extends NetworkModel {
    /**
     * These fields are protected, so subclasses and classes in this package can read them directly
     * without going through the getters.
     */
    @SerializedName("code")
    protected String mAutorizationCode;

    @SerializedName("access_token")
    protected String mAccessToken;

    @SerializedName("id")
    protected String mProfileId;

    /**
     * These profile keys are camelCase, unlike the snake_case keys in the other models, so they
     * must match the payload exactly; a mismatch leaves the field null without any error.
     */
    @SerializedName("firstName")
    protected String mFirstName;

    @SerializedName("lastName")
    protected String mLastName;

    @SerializedName("pictureUrl")
    protected String mProfilePicUrl;

    @SerializedName("emailAddress")
    protected String mEmailAddress;

    public String getmAutorizationCode() {
        return mAutorizationCode;
    }

    public void setmAutorizationCode(String mAutorizationCode) {
        this.mAutorizationCode = mAutorizationCode;
    }

    public String getmAccessToken() {
        return mAccessToken;
    }

    public void setmAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getmProfileId() {
        return mProfileId;
    }

    public void setmProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmEmailAddress() {
        return mEmailAddress;
    }

    public void setmEmailAddress(String mEmailAddress) {
        this.mEmailAddress = mEmailAddress;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmProfilePicUrl() {
        return mProfilePicUrl;
    }

    public void setmProfilePicUrl(String mProfilePicUrl) {
        this.mProfilePicUrl = mProfilePicUrl;
    }

}
