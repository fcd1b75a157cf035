/*
 * Maps the JSON "data" object to AllCourseDataModel, whose "courses" object is in turn mapped to a
 * CourseData holding the course list. Callers reach the courses through
 * getmAllCourseDataModel().getmCourseData(). Either step returns null when its JSON key is
 * missing.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Network response model holding the courses of a faculty.
 */

public class FacultyAllCoursesNetworkModel extends NetworkModel {

    @SerializedName("data")
    private AllCourseDataModel mAllCourseDataModel;

    public AllCourseDataModel getmAllCourseDataModel() {
        return mAllCourseDataModel;
    }

    public void setmAllCourseDataModel(AllCourseDataModel mAllCourseDataModel) {
        this.mAllCourseDataModel = mAllCourseDataModel;
    }

    @Override
    public String toString() {
        return "FacultyAllCoursesNetworkModel{" +
                "mAllCourseDataModel=" + mAllCourseDataModel +
                '}';
    }

    /**
     * Intermediate level between the "data" object and the "courses" object of the response.
     */
    public static class AllCourseDataModel {

        @SerializedName("courses")
        private CourseData mCourseData ;

        /**
         * Takes the courses object from the parcelable value at the parcel's current read
         * position.
         */
        protected AllCourseDataModel(Parcel in) {
            mCourseData = in.readParcelable(CourseData.class.getClassLoader());
        }

        public CourseData getmCourseData() {
            return mCourseData;
        }

        public void setmCourseData(CourseData mCourseData) {
            this.mCourseData = mCourseData;
        }


        @Override
        public String toString() {
            return "AllCourseDataModel{" +
                    "mCourseData=" + mCourseData +
                    '}';
        }
    }
}
