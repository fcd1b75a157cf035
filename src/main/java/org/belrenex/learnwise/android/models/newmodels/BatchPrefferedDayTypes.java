/*
 * Holds the preferred day types for a batch. Gson fills it from a "data" array of id and day-name
 * pairs, and Android passes it between components as a Parcelable. The outer parcel stores the
 * list through writeTypedList, which calls each entry's writeToParcel, and the Parcel constructor
 * reads it back through the entry CREATOR. The outer and inner parcel formats therefore have to
 * stay in step.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BatchPrefferedDayTypes implements Parcelable {


    /**
     * Android calls createFromParcel to rebuild an instance from a parcel and newArray to allocate
     * an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BatchPrefferedDayTypes createFromParcel(Parcel in) {
            return new BatchPrefferedDayTypes(in);
        }

        public BatchPrefferedDayTypes[] newArray(int size) {
            return new BatchPrefferedDayTypes[size];
        }
    };
    @SerializedName("data")
    private List<BatchPrefferedDayTypesDataList> mBatchPrefferedDayTypesDataList;

    public BatchPrefferedDayTypes() {
        this.mBatchPrefferedDayTypesDataList = new ArrayList<>();
    }

    /**
     * Calls this() first because readTypedList fills an existing list and needs it to be non-null;
     * a parcel holding two days yields a two-entry list here.
     */
    protected BatchPrefferedDayTypes(Parcel in) {
        this();
        in.readTypedList(mBatchPrefferedDayTypesDataList, BatchPrefferedDayTypesDataList.CREATOR);

    }

    public List<BatchPrefferedDayTypesDataList> getmBatchPrefferedDayTypesDataList() {
        return mBatchPrefferedDayTypesDataList;
    }

    public void setmBatchPrefferedDayTypesDataList(List<BatchPrefferedDayTypesDataList> mBatchPrefferedDayTypesDataList) {
        this.mBatchPrefferedDayTypesDataList = mBatchPrefferedDayTypesDataList;
    }

    @Override
    public String toString() {
        return "BatchPrefferedDayTypes{" +
                "mBatchPrefferedDayTypesDataList=" + mBatchPrefferedDayTypesDataList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mBatchPrefferedDayTypesDataList);
    }

    public static class BatchPrefferedDayTypesDataList implements Parcelable {

        public static final Creator CREATOR = new Creator() {

            public BatchPrefferedDayTypesDataList createFromParcel(Parcel in) {
                return new BatchPrefferedDayTypesDataList(in);
            }

            public BatchPrefferedDayTypesDataList[] newArray(int size) {
                return new BatchPrefferedDayTypesDataList[size];
            }

        };
        @SerializedName("id")
        private String mId;
        @SerializedName("day_name")
        private String mDayName;

        /**
         * Reads the id and then the day name, matching writeToParcel; swapping the order on only
         * one side would put day names into ids.
         */
        protected BatchPrefferedDayTypesDataList(Parcel in) {
            this.mId = in.readString();
            this.mDayName = in.readString();
        }


        @Override
        public String toString() {
            return "BatchPrefferedDayTypesDataList{" +
                    "mId=" + mId +
                    ", mDayName='" + mDayName + '\'' +
                    '}';
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmDayName() {
            return mDayName;
        }

        public void setmDayName(String mDayName) {
            this.mDayName = mDayName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the id before the day name; either may be null, and readString returns a null as
         * null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mDayName);
        }
    }

}
