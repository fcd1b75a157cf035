/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not on Maven Central): only the
 * members the app calls. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserEmail(String email) {
    }
}
