package org.belrenex.learnwise.android.socialchannels;

/**
 * Channel activities report back through this. A null result means sign-in failed.
 */
public interface SocialChannelListener {

    //Delivers the social sign-in result
    void deliverSignInResult(SocialSignInInfo signInInfo);

    //Requested social logout
    void requestSocialLogin(int socialType);

}
