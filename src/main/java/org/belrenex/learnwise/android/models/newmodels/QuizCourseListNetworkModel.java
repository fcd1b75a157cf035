/*
 * Gson maps a response whose "data" object holds a "courses" value into this model. The outer
 * class keeps the data object, and the nested DataList keeps the courses as a QuizCourseList.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class QuizCourseListNetworkModel extends NetworkModel
{
    @SerializedName("data")
    private DataList    mDataList;


    public DataList getmDataList()
    {
        return mDataList;
    }

    public void setmDataList(DataList mDataList)
    {
        this.mDataList = mDataList;
    }


    public static class DataList
    {
        /**
         * Holds the "courses" value, and stays null when the key is absent from the data object.
         */
        @SerializedName("courses")
        private QuizCourseList mCourseListModel;

        public QuizCourseList getmCourseListModel()
        {
            return mCourseListModel;
        }

        public void setmCourseListModel(QuizCourseList mCourseListModel)
        {
            this.mCourseListModel = mCourseListModel;
        }
    }
}
