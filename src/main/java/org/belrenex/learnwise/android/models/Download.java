/*
 * Mutable progress record that can travel inside an Intent because it is written to and rebuilt
 * from a Parcel. The parcel layout is three ints in a fixed order: progress, then current size,
 * then total size.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one file download, broadcast by DownloadService as the "download" extra. Sizes are
 * in MB and progress in percent.
 */
public class Download implements Parcelable {

    private int progress;
    private int currentFileSize;
    private int totalFileSize;

    public Download() {
    }

    /**
     * Reads the ints in the same order writeToParcel writes them. All three are ints, so swapping
     * two reads would silently exchange their values instead of failing.
     */
    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readInt();
        totalFileSize = in.readInt();
    }

    /**
     * Parcel looks up this public static final field named CREATOR by reflection when it
     * unmarshals a Download.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
    }
}
