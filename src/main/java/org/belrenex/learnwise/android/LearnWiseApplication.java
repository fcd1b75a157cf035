/*
 * Sets up app-wide services when the process starts and offers analytics logging to the screens.
 * onCreate applies the saved language and starts Crashlytics and Loggly-backed Timber logging. It
 * then records the base context and the singleton instance and creates the Firebase Analytics
 * client that logScreenView and logEvent use. Both logging methods attach a user type label
 * derived from the stored type id.
 */
package org.belrenex.learnwise.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.github.tony19.timber.loggly.LogglyTree;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.LanguageUtils;

public class LearnWiseApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null until onCreate reaches that assignment.
     */
    private static LearnWiseApplication instance;
    private static Context appContext;
    final String appId = "YOUR_SERVICE_TOKEN";
    private FirebaseAnalytics analytics;

    public static LearnWiseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context context = base;
        // On Android 8.0 and above the base is replaced by a context built from its own
        // configuration; below that the base is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Configuration configuration = base.getResources().getConfiguration();
            context = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
        // MultiDex.install is called after super.attachBaseContext so that the application's base
        // context is already attached.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A WebView is created and destroyed before applyLanguage runs, so its first initialisation
        // happens before the app language is applied.
        WebView webView = new WebView(this);
        webView.destroy();

        String language = LanguageUtils.getLanguage(this);
        LanguageUtils.applyLanguage(this, language);

        Fabric.with(this, new Crashlytics());

        Timber.plant(new LogglyTree("YOUR_SERVICE_TOKEN"));

        initAppContext();

        // logScreenView and logEvent use analytics, which is created just below, so they must be
        // called only after onCreate has finished.
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
        Crashlytics.setUserEmail(AppUtils.getUserEmail());

    }

    private void initAppContext() {
        appContext = getBaseContext();
    }

   public void logScreenView(boolean userType, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("user_type", getUserType());
        bundle.putBoolean("user_type_id", userType);
        bundle.putString("screen_name", screenName);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    private String getUserType() {
        String type = AppUtils.getUserTypeId(getAppContext());
        // An id containing the character 4 maps to Student, any other non-empty id maps to
        // Faculty, and an empty id maps to null.
        if (!type.isEmpty()) {
            if (type.contains("4"))
                return "Student";
            else
                return "Faculty";
        }
        return null;
    }
    public void logEvent(boolean userType, String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putString("user_type", getUserType());
        bundle.putBoolean("user_type_id", userType);
        // Besides logging the event, each call refreshes the user properties, skipping the
        // institute name and the email when they are empty and the user type when it is null.
        analytics.logEvent("learnWISE_Event", bundle);
        String instituteName = AppUtils.getInstituteName(getAppContext());
        if (!instituteName.isEmpty()) {
            analytics.setUserProperty("institute_name", instituteName);
        }
        String userTypeId = getUserType();
        if (userTypeId != null) {
            analytics.setUserProperty("user_type_id", userTypeId);
        }
        String email = AppUtils.getUserEmail();
        if (!email.isEmpty()) {
            analytics.setUserProperty("email_id", email);
        }
    }
}
