/*
 * Bundles a video, a string map of its details, start and end times and a player state, so they
 * can be passed through a Parcel and rebuilt by the CREATOR. Each field is a plain get/set value;
 * the only logic is the paired write and read sequence, which must stay in step.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.belrenex.learnwise.android.YoutubeVideoPlayerActivity;

public class VideoPlayerStateModel implements Parcelable {
    private VideoModel videoModel;
    /**
     * Declared as a HashMap so it matches the cast the Parcel constructor applies to the result of
     * readSerializable.
     */
    private HashMap<String, String> videoMetaDetailsMap;
    private long startTime;
    private long endTime;
    private YoutubeVideoPlayerActivity.PlayerState playerState;

    /**
     * Reads videoModel, the meta map, startTime, endTime and playerState in the same order
     * writeToParcel writes them. Any change must be made in both places.
     */
    public VideoPlayerStateModel(Parcel parcel){
        videoModel = parcel.readParcelable(VideoModel.class.getClassLoader());
        // readSerializable rebuilds the map through Java serialization, so the keys and values
        // come back as new objects, and the cast is unchecked.
        videoMetaDetailsMap = (HashMap<String, String>) parcel.readSerializable();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        // The class loader lets readValue resolve the written class, and the cast assumes that
        // either a PlayerState or null was written in this last slot.
        playerState = (YoutubeVideoPlayerActivity.PlayerState) parcel.readValue(
                YoutubeVideoPlayerActivity.PlayerState.class.getClassLoader());
    }

    public VideoPlayerStateModel(){

    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public HashMap<String, String> getVideoMetaDetailsMap() {
        return videoMetaDetailsMap;
    }

    public void setVideoMetaDetailsMap(HashMap<String, String> videoMetaDetailsMap) {
        this.videoMetaDetailsMap = videoMetaDetailsMap;
    }

    public YoutubeVideoPlayerActivity.PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(YoutubeVideoPlayerActivity.PlayerState playerState) {
        this.playerState = playerState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(videoModel,i);
        // Works through Java serialization because both HashMap and String are Serializable, and a
        // null map reads back as null.
        parcel.writeSerializable(videoMetaDetailsMap);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        // writeValue tags the value with its kind, so readValue can rebuild it with only a class
        // loader as input.
        parcel.writeValue(playerState);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public VideoPlayerStateModel createFromParcel(Parcel in) {
            return new VideoPlayerStateModel(in);
        }

        @Override
        public VideoPlayerStateModel[] newArray(int size) {
            return new VideoPlayerStateModel[size];
        }
    };
}
