/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer
 * (not served by any Maven repository): only the members the app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideo(String videoId);

    /**
     * These enums keep one constant each, unlike the real API, whose PlayerStyle adds DEFAULT and
     * CHROMELESS.
     */
    enum PlayerStyle {
        MINIMAL
    }

    enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
