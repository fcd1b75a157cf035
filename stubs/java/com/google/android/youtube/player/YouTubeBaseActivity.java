/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeBaseActivity
 * (the player library is not served by any Maven repository): a plain Activity, as the real one is.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
