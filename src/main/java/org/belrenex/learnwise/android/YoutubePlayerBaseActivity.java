/*
 * Base for activities that host a YouTube player and act as its initialization listener. A
 * recoverable failure opens the library's error dialog under request code 1, and any other failure
 * shows a toast. A result for code 1 re-initializes through the subclass's provider, so the
 * outcome reaches these callbacks again.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import org.belrenex_foundation.learnwise.android.R;

public abstract class YoutubePlayerBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // request code 1 marks the recovery dialog
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not checked, so initialization is retried even when the user backs
        // out of the recovery dialog.
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            getPlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * Must return the provider this activity initialized, because the retry calls initialize on
     * it.
     */
    protected abstract YouTubePlayer.Provider getPlayerProvider();
}
