/*
 * Starts the sign-in activity for a social type and relays what that activity reports to one
 * SocialLoginListener. getOrCreateInstance must run first with the current Activity, because the
 * channel activities read the singleton through getInstance, which returns null before that. They
 * call deliverSignInResult or requestSocialLogin on it. The launching activity is held only
 * weakly, in a static field, so once it has been collected the start methods do nothing.
 */
package org.belrenex.learnwise.android.socialchannels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import org.belrenex.learnwise.android.utility.AppUtils2;

/**
 * Handle Social login requests
 * activity - used to start the Facebook|Google|Linkedin activity
 */
public class SocialLoginManager implements SocialChannelListener {
    private static SocialLoginManager instance = null;
    /**
     * Static and shared by every instance; the constructor and getOrCreateInstance both replace
     * it.
     */
    private static WeakReference<Activity> activityRef;
    private SocialLoginListener listener;

    public SocialLoginManager(Context context) {
        activityRef = new WeakReference<>((Activity) context);
    }

    /**
     * context must be an Activity, or the cast throws. A later call with another activity keeps
     * the same instance and listener but points it at the new activity.
     */
    public static SocialLoginManager getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new SocialLoginManager(context);
        } else {
            //If different context then keep the new one
            if (activityRef.get() != (Activity) context) {
                activityRef = new WeakReference<>((Activity) context);
            }
        }
        return instance;
    }

    public static SocialLoginManager getInstance() {
        return instance;
    }

    public void setListener(SocialLoginListener listener) {
        this.listener = listener;
    }

    /**
     * 1 starts Facebook, 2 LinkedIn and 3 Google Plus; any other value does nothing.
     */
    public void launchSocialLogin(int socialType) {
        switch (socialType) {
            case 1:
                startFacebookActivity();
                break;
            case 2:
                startLinkedInActivity();
                break;
            case 3:
                startGoogleplusActivity();
                break;
        }
    }

    /**
     * FacebookActivity-Launch
     */
    public void startFacebookActivity() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        Intent intentL = new Intent(activity, FacebookActivity.class);
        // Purpose 1 makes the activity log in rather than log out.
        intentL.putExtra("intent_purpose", 1);
        activity.startActivity(intentL);
    }

    /**
     * GoogleplusActivity-Launch
     */
    public void startGoogleplusActivity() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        Intent mIntent = new Intent(activity, GoogleplusActivity.class);
        mIntent.putExtra("intent_purpose", 1);
        activity.startActivity(mIntent);
    }

    /**
     * LinkedInActivity-Launch
     */
    public void startLinkedInActivity() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        Intent linkedInIntent = new Intent(activity, LinkedInActivity.class);
        // No purpose extra is sent, because this activity always runs the login flow.
        activity.startActivity(linkedInIntent);
    }

    /**
     * Callbacks from different social media.
     */
    @Override
    public void deliverSignInResult(SocialSignInInfo signInfo) {
        // Null results, which the channel activities send on failure, are dropped here, so the
        // listener only hears of successful sign-ins.
        if (signInfo != null) {
            //Deliver to the listener if set.
            AppUtils2.log("Type " + signInfo.getSocialType());
            if (listener != null)
                listener.onSignInResult(signInfo);
        }
    }

    @Override
    public void requestSocialLogin(int socialType) {
        if (listener != null) {
            // The Facebook and Google Plus activities call this after a logout, each with its own
            // type number.
            listener.onLoginRequested(socialType);
        }
    }
    //Login listener to send the fetched signin info
    public interface SocialLoginListener {

        void onSignInResult(SocialSignInInfo signInInfo);

        void onLoginRequested(int socialType);
    }

}
