/*
 * Wraps the pagination block of a response under the key pagination and makes it Parcelable by
 * delegating to PaginationModel, which must itself be Parcelable.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MetaModel implements Parcelable {

    @SerializedName("pagination")
    private PaginationModel mPagination;


    public MetaModel(Parcel in){
        // Reads back the single object that writeToParcel writes; a null pagination written there
        // reads back as null.
        mPagination = in.readParcelable(PaginationModel.class.getClassLoader());
    }

    public PaginationModel getmPagination() {
        return mPagination;
    }

    public void setmPagination(PaginationModel mPagination) {
        this.mPagination = mPagination;
    }

    @Override
    public String toString() {
        return "MetaModel{" +
                "mPagination=" + mPagination +
                '}';
    }

    /**
     * Android looks up this static field to rebuild MetaModel instances, and arrays of them, when
     * reading a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MetaModel createFromParcel(Parcel in) {
            return new MetaModel(in);
        }

        @Override
        public MetaModel[] newArray(int size) {
            return new MetaModel[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPagination, flags);
    }
}
