/*
 * Plays a video from a URL passed in the intent in a full-screen, landscape ExoPlayer view. The
 * player is built and released from the lifecycle callbacks: on Android versions above 23 in
 * onStart and onStop, and on 23 and below in onResume and onPause. releasePlayer saves the
 * position, window index and play flag, and initializePlayer restores them, so playback resumes
 * where it stopped when the activity comes back.
 */
package org.belrenex.learnwise.android.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.belrenex_foundation.learnwise.android.R;

public class ExoPlayerActivity extends AppCompatActivity {

    private String videoUrl, videoFileName;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Kept across release and rebuild; it defaults to false, so the first playback waits for the
     * user to press play.
     */
    boolean playWhenReady;
    int currentWindow;
    long playbackPosition;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);

        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        readIntentExtras();
        initViews();
        // Forces landscape for the whole time the activity is shown.
        setLandscapeOrientation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Initialize Simple Exo Player
     **/
    private void initializePlayer() {
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            // Restores the window and position saved by releasePlayer; both are zero on first
            // start.
            player.seekTo(currentWindow, playbackPosition);
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            // Builds a progressive source from the URL; a null or unusable URL throws here, and
            // the catch shows a toast instead of crashing.
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory
                    (this, Util.getUserAgent(this, "mediaPlayerSample")), defaultExtractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
            player.prepare(audioSource);
        } catch (Exception e) {
            Toast.makeText(this, "Invalid Video", Toast.LENGTH_SHORT).show();
        }


    }


    private void initViews() {
        playerView = findViewById(R.id.video_view);
    }

    private void readIntentExtras() {
        // The extra keys come from string resources, so the sender must use the same resource
        // strings.
        videoUrl = getIntent().getStringExtra(getString(R.string.video_url));
        videoFileName = getIntent().getStringExtra(getString(R.string.videoFileName));
        try {
            // The title is set only when a file name was passed; otherwise the bar keeps its
            // default title.
            if (videoFileName != null)
                this.getSupportActionBar().setTitle(videoFileName);
        } catch (NullPointerException e) {
            Log.d((getString(R.string.exception_error_text)), String.valueOf(e));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On versions above 23 the player lives from onStart to onStop, so it can keep playing
        // while the activity is visible but paused, for example in multi-window mode.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On 23 and below the player is released as early as onPause, matching its creation in
        // onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // On newer versions the player built in onStart is normally reused; it is built here only
        // if it is still null.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Hides the status and navigation bars and lets the video draw under them; the sticky
        // immersive flag hides the bars again after the user swipes them in.
        playerView.setSystemUiVisibility(PlayerView.SYSTEM_UI_FLAG_LOW_PROFILE
                | PlayerView.SYSTEM_UI_FLAG_FULLSCREEN
                | PlayerView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | PlayerView.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | PlayerView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | PlayerView.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void releasePlayer() {
        if (player != null) {
            // State is read before release, because the released player is dropped and set to null
            // right after.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }
}
