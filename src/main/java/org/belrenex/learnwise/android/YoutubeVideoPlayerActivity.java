/*
 * Plays one YouTube video described by a VideoPlayerStateModel carried in the launch intent, and
 * records its progress. Callers build the intent with createIntent. onCreate reads the model back
 * and then initializes the layout's player fragment, whose result arrives in
 * onInitializationSuccess or in the base class's failure handler. On a fresh initialization the
 * player is styled, given a state listener and loaded. Each listener callback goes through
 * updatePlayerState, which writes the state into the shared model and, on start and end, stamps
 * the time and sends an analytics event.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.Calendar;

import org.belrenex.learnwise.android.models.VideoPlayerStateModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class YoutubeVideoPlayerActivity extends YoutubePlayerBaseActivity {

    /**
     * Null when the intent carries no model. setupPlayer then attaches no listener and loads
     * nothing, so updatePlayerState only runs once this and its video model are set.
     */
    private VideoPlayerStateModel playerState;


    public enum PlayerState {
        LOADING,
        LOADED,
        ADSTARTED,
        VIDEOSTARTED,
        VIDEOENDED,
        VIDEOERROR
    }

    public static Intent createIntent(Activity context, VideoPlayerStateModel videoToPlay) {
        Intent intent = new Intent(context, YoutubeVideoPlayerActivity.class);
        // The key must match the one read in loadModelFromIntent.
        intent.putExtra("url_extra_tag", videoToPlay);
        return intent;
    }

    private void loadModelFromIntent(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra("url_extra_tag")) {
            playerState = intent.getExtras().getParcelable("url_extra_tag");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);

        // Load the model before initializing, so it is in place when the asynchronous success
        // callback reaches setupPlayer.
        loadModelFromIntent(getIntent());
        initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs another view.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), " Youtube Video player screen ");
    }

    public void initPlayer() {
        // The cast requires activity_videoplayer to hold a YouTubePlayerFragment with id
        // youtube_fragment; getPlayerProvider looks up the same fragment for retries.
        YouTubePlayerFragment playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    private void setupPlayer(YouTubePlayer player) {
        // Connectivity is checked only once, when initialization succeeds; without a network an
        // error is shown and nothing in this class loads the video afterwards.
        if (AppUtils2.isNetworkAvailable(this)) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            if(playerState!=null&&playerState.getVideoModel() != null) {
                // The listener is attached before loadVideo so the first LOADING callback is
                // captured.
                player.setPlayerStateChangeListener(new PlayerListener());
                player.loadVideo(playerState.getVideoModel().getVideoId());
            }
        } else
            AppUtils2.showNetworkError(this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // A restored player resumes its saved state, so it is not reloaded and no listener is
        // attached here.
        if (!wasRestored) {
            setupPlayer(player);
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    private final class PlayerListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
            updatePlayerState(PlayerState.LOADING);
        }

        @Override
        public void onLoaded(String videoId) {
            updatePlayerState(PlayerState.LOADED);
        }

        @Override
        public void onAdStarted() {
            updatePlayerState(PlayerState.ADSTARTED);
        }

        @Override
        public void onVideoStarted() {
            updatePlayerState(PlayerState.VIDEOSTARTED);
        }

        @Override
        public void onVideoEnded() {
            updatePlayerState(PlayerState.VIDEOENDED);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            updatePlayerState(PlayerState.VIDEOERROR);
            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                // nothing is done for a lost service connection
            }
        }
    }

    /**
     * Records every state on the model; only VIDEOSTARTED and VIDEOENDED also stamp the current
     * time in epoch milliseconds and log an event.
     */
    private void updatePlayerState(PlayerState playerStateUpdate) {
        playerState.setPlayerState(playerStateUpdate);
        switch (playerStateUpdate) {
            case VIDEOSTARTED:
                playerState.setStartTime(Calendar.getInstance().getTimeInMillis());
                if(playerState!=null&& playerState.getVideoModel()!=null){
                // The event text joins the stored user_email-tag preference with the video's title
                // and id.
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this),"Video Play", "Video Started", AppUtils2.getPreference(this, "user_email-tag") + " Started to playing " + playerState.getVideoModel().getTitle() + " with id " + playerState.getVideoModel().getVideoId());}
                break;

            case VIDEOENDED:
                playerState.setEndTime(Calendar.getInstance().getTimeInMillis());
                if(playerState!=null&& playerState.getVideoModel()!=null){
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this),"Video Play", "Video Ended", AppUtils2.getPreference(this, "user_email-tag") + " finished to playing " + playerState.getVideoModel().getTitle() + " with id " + playerState.getVideoModel().getVideoId());}
                break;

            // VIDEOERROR also falls through to default; these states are only recorded.
            case ADSTARTED:
            case LOADING:
            case LOADED:
            default:

                break;
        }
    }

}
