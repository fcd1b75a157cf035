package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response wrapper: the course list sits two levels down (keys "data", then "courses"), so callers
 * reach it through DataList.
 */
public class QuizCourseListNetworkModel extends NetworkModel
{
    @c_2(a = "data")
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
        @c_2(a = "courses")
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
