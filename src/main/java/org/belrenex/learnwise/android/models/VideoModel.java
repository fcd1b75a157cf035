/*
 * Carries one video's id, title and description as Gson reads them from JSON, plus a view count
 * the app sets afterwards through setViewCount. It can also travel between Android components as a
 * Parcelable. The Parcel constructor reads the four strings in exactly the order writeToParcel
 * writes them. CREATOR is what Android calls to rebuild an instance, or an array of them, from a
 * Parcel.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One video of an agenda item. viewCount is filled by the app later; null means not fetched yet.
 */
public class VideoModel implements Parcelable {

    @SerializedName("video_id")
    private String videoId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String videoDesc;

    /**
     * Has no SerializedName, so Gson maps it by its field name; it is parcelled like the other
     * three fields.
     */
    private String viewCount;

    public VideoModel() {
    }

    /**
     * The read order must match writeToParcel field for field; swapping two reads would put, for
     * example, the title into videoId without any error.
     */
    protected VideoModel(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        videoDesc = in.readString();
        viewCount = in.readString();
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(videoDesc);
        dest.writeString(viewCount);
    }

    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public String toString() {
        return "VideoModel{videoId='" + videoId + "', title='" + title + "'}";
    }
}
