/*
 * Carries one sign-in result from a channel activity to the SocialLoginManager listener. Each text
 * field stays null unless the channel sets it; the Facebook and Google Plus channels store an
 * empty string for a missing picture url. toString prints every field except profilePicUrl.
 */
package org.belrenex.learnwise.android.socialchannels;

/**
 * POJO to handle the social login attributes.
 */
public class SocialSignInInfo {
    /**
     * Stays 0 until a channel sets it: Facebook uses 1, LinkedIn 2 and Google Plus 3, matching
     * launchSocialLogin.
     */
    private int socialType = 0;
    private String firstName = null;
    private String lastName = null;
    private String emailId = null;
    private String accessToken = null;
    private String profilePicUrl = null;
    private String socialId = null;

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getSocialType() {
        return socialType;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    @Override
    public String toString() {
        return "SocialSignInfo{" +
                "mSocialId='" + socialId + '\'' +
                ", mSocialType=" + socialType +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmailId='" + emailId + '\'' +
                ", mAccessToken='" + accessToken + '\'' +
                '}';
    }

}
