/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeInitializationResult
 * (not served by any Maven repository): only the members the app calls. The stand-in player always
 * fails with SERVICE_MISSING, which is not user-recoverable.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
