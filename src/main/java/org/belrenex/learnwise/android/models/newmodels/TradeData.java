/*
 * Holds a list of Trade entries that Gson reads from the "data" array of a response. Each Trade
 * has a title, two identifiers and a list of course strings. Trade also implements Parcelable, so
 * single entries can be passed in a Parcel: it writes its four fields in one fixed order and reads
 * them back in that same order.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class TradeData extends NetworkModel
{
    @SerializedName("data")
    private List<Trade>   mTradeDataList;


    public List<Trade> getmTradeDataList()
    {
        return mTradeDataList;
    }

    public void setmTradeDataList(List<Trade> mTradeDataList)
    {
        this.mTradeDataList = mTradeDataList;
    }

    @Override
    public String toString() {
        return "TradeData{" +
                "mTradeDataList=" + mTradeDataList +
                '}';
    }

    public static class Trade implements Parcelable
    {
        @SerializedName("title")
        private String mTitle;

        @SerializedName("tid")
        private String mTid;

        @SerializedName("id")
        private String mId;

        @SerializedName("courses")
        private List<String> mCoursesDataList;


        /**
         * Reads fields in the order writeToParcel writes them: title, tid, id, then the course
         * list. Parcel values carry no names, so swapping two reads would put the title into mTid.
         */
        protected Trade(Parcel in) {
            mTitle = in.readString();
            mTid = in.readString();
            mId = in.readString();
            // Pairs with writeStringList. A null list written there comes back as null here, and
            // an empty list comes back as an empty ArrayList.
            mCoursesDataList = in.createStringArrayList();
        }

        /**
         * Android looks up this public static field by the exact name CREATOR when it rebuilds a
         * Trade from a Parcel, including inside typed lists.
         */
        public static final Creator<Trade> CREATOR = new Creator<Trade>() {
            @Override
            public Trade createFromParcel(Parcel in) {
                return new Trade(in);
            }

            @Override
            public Trade[] newArray(int size) {
                return new Trade[size];
            }
        };

        public String getmTitle()
        {
            return mTitle;
        }

        public void setmTitle(String mTitle)
        {
            this.mTitle = mTitle;
        }

        public String getmTid()
        {
            return mTid;
        }

        public void setmTid(String mTid)
        {
            this.mTid = mTid;
        }

        public String getmId()
        {
            return mId;
        }

        public void setmId(String mId)
        {
            this.mId = mId;
        }

        public List<String> getmCoursesDataList()
        {
            return mCoursesDataList;
        }

        public void setmCoursesDataList(List<String> mCoursesDataList)
        {
            this.mCoursesDataList = mCoursesDataList;
        }

        @Override
        public String toString() {
            return "Trade{" +
                    "mTitle='" + mTitle + '\'' +
                    ", mTid='" + mTid + '\'' +
                    ", mId='" + mId + '\'' +
                    ", mCoursesDataList=" + mCoursesDataList +
                    '}';
        }


        /**
         * Returns 0 because the parcel holds only strings and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTitle);
            dest.writeString(mTid);
            dest.writeString(mId);
            dest.writeStringList(mCoursesDataList);
        }
    }

}
