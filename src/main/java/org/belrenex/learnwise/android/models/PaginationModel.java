/*
 * Page counter that Gson parses from current_page and total_pages. It is also Parcelable, so a
 * list screen can hand it on together with its items. The parcel holds two ints, current page
 * first.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "pagination" block of a list's "meta": the page shown and the number of pages.
 */
public class PaginationModel implements Parcelable {

    @SerializedName("current_page")
    private int currentPage;

    /**
     * The JSON key total_pages is stored in a field named totalPage.
     */
    @SerializedName("total_pages")
    private int totalPage;

    public PaginationModel() {
    }

    /**
     * Reads currentPage before totalPage, matching writeToParcel. Both are ints, so a reordering
     * would swap them without any error.
     */
    protected PaginationModel(Parcel in) {
        currentPage = in.readInt();
        totalPage = in.readInt();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only the current page has a setter, so a caller can advance it locally while the total stays
     * as parsed.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentPage);
        dest.writeInt(totalPage);
    }

    /**
     * Parcel looks up this CREATOR by reflection to rebuild the pager state.
     */
    public static final Parcelable.Creator<PaginationModel> CREATOR = new Parcelable.Creator<PaginationModel>() {
        @Override
        public PaginationModel createFromParcel(Parcel in) {
            return new PaginationModel(in);
        }

        @Override
        public PaginationModel[] newArray(int size) {
            return new PaginationModel[size];
        }
    };

    @Override
    public String toString() {
        // Prints both counters, for example currentPage=2, totalPage=5.
        return "PaginationModel{currentPage=" + currentPage + ", totalPage=" + totalPage + '}';
    }
}
