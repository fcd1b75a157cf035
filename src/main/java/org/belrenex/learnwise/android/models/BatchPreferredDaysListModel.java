/*
 * Holds the preferred days of a batch, which Gson parses from a "data" array, and passes them
 * through a Parcel as a typed list. Each BatchPreferredDay carries only an id and a day name. Both
 * are written and read as two strings in the same order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BatchPreferredDaysListModel implements Parcelable {

    /**
     * Starts as an empty list, so the Parcel constructor has a non-null list to fill and a missing
     * "data" key yields an empty list.
     */
    @SerializedName("data")
    private List<BatchPreferredDay> mPreferredList = new ArrayList<>();

    public BatchPreferredDaysListModel() {
    }

    /**
     * readTypedList adds items to the existing empty list. A null list written as -1 reads back as
     * an empty list.
     */
    public BatchPreferredDaysListModel(Parcel in) {
        this();
        in.readTypedList(mPreferredList, BatchPreferredDay.CREATOR);

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BatchPreferredDaysListModel createFromParcel(Parcel in) {
            return new BatchPreferredDaysListModel(in);
        }

        @Override
        public BatchPreferredDaysListModel[] newArray(int size) {
            return new BatchPreferredDaysListModel[size];
        }
    };

    public List<BatchPreferredDay> getmPreferredList() {
        return mPreferredList;
    }

    public void setmPreferredList(List<BatchPreferredDay> mPreferredList) {
        this.mPreferredList = mPreferredList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the count and then each day through BatchPreferredDay.writeToParcel, matching the
        // readTypedList call with BatchPreferredDay.CREATOR.
        parcel.writeTypedList(mPreferredList);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static class BatchPreferredDay implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("day_name")
        private String mDayName;

        public BatchPreferredDay() {
        }

        /**
         * Reads mId before mDayName, the same order writeToParcel uses.
         */
        public BatchPreferredDay(Parcel in) {
            mId = in.readString();
            mDayName = in.readString();
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public BatchPreferredDay createFromParcel(Parcel in) {
                return new BatchPreferredDay(in);
            }

            @Override
            public BatchPreferredDay[] newArray(int size) {
                return new BatchPreferredDay[size];
            }
        };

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

        /**
         * Used for logging or debugging output, and it prints null fields as the text null.
         */
        @Override
        public String toString() {
            return "BatchPreferredDay{" +
                    "mId='" + mId + '\'' +
                    ", mDayName='" + mDayName + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mDayName);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
