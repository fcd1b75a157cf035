/*
 * Holds a list of VideoModel items read from a JSON array under data and lets the whole list be
 * parceled. writeToParcel writes it with writeTypedList, and the Parcel constructor reads it back
 * through VideoModel.CREATOR, so VideoModel must stay Parcelable.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MediaListModel implements Parcelable {

    @SerializedName("data")
    private List<VideoModel> mVideoList;


    public MediaListModel(Parcel in) {
        // readTypedList fills an existing list, so one has to be there first
        mVideoList = new ArrayList<>();
        in.readTypedList(mVideoList, VideoModel.CREATOR);
    }


    public List<VideoModel> getmVideoList() {
        return mVideoList;
    }

    public void setmVideoList(List<VideoModel> mVideoList) {
        this.mVideoList = mVideoList;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MediaListModel createFromParcel(Parcel in) {
            return new MediaListModel(in);
        }

        @Override
        public MediaListModel[] newArray(int size) {
            return new MediaListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and then each video, which is the layout that readTypedList in
        // the constructor expects.
        dest.writeTypedList(mVideoList);
    }
}
