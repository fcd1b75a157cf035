/*
 * Maps a course list response: the data object carries a courses key parsed into CourseList, which
 * in turn holds the data array of Course entries.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class CourseListNetworkModel extends NetworkModel {

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    @SerializedName(value = "data")
    private DataList mDataList;

    /**
     * An extra level between the response and CourseList, so callers go through getmDataList
     * before getmCourseListModel.
     */
    public static class DataList {
        @SerializedName(value = "courses")
        private CourseList mCourseListModel;

        public CourseList getmCourseListModel() {
            return mCourseListModel;
        }

        public void setmCourseListModel(CourseList mCourseListModel) {
            this.mCourseListModel = mCourseListModel;
        }
    }
}
