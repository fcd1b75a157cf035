/*
 * Wraps a survey status response whose data key holds whether the user has taken the app survey,
 * together with the course details object. CourseSurveyDetailsData is Parcelable: it writes the
 * flag as one byte and then the nested course details, and its Parcel constructor reads them back
 * in that same order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CourseSurveyNetworkModel extends NetworkModel {

    public CourseSurveyDetailsData getmCourseSurveyDetails() {
        return mCourseSurveyDetails;
    }

    public void setmCourseSurveyDetails(CourseSurveyDetailsData mCourseSurveyDetails) {
        this.mCourseSurveyDetails = mCourseSurveyDetails;
    }

    @SerializedName(value = "data")
    private CourseSurveyDetailsData mCourseSurveyDetails;

    public static class CourseSurveyDetailsData implements Parcelable {
        @SerializedName(value = "has_user_taken_app_survey")
        private boolean isSurveyCompleted;

        /**
         * Reuses CourseDetailsNetworkModel.CourseDetails, which must be Parcelable for the
         * writeParcelable call below.
         */
        @SerializedName(value = "course")
        private CourseDetailsNetworkModel.CourseDetails mCourseDeatils;

        /**
         * Reads the flag byte first and then the course details; 1 becomes true and any other byte
         * false, matching writeToParcel.
         */
        CourseSurveyDetailsData(Parcel in) {
            this.isSurveyCompleted = in.readByte() == 1;
            this.mCourseDeatils = in.readParcelable(CourseDetailsNetworkModel.CourseDetails.class.getClassLoader());
        }

        public CourseDetailsNetworkModel.CourseDetails getmCourseDeatils() {
            return mCourseDeatils;
        }

        public void setmCourseDeatils(CourseDetailsNetworkModel.CourseDetails mCourseDeatils) {
            this.mCourseDeatils = mCourseDeatils;
        }

        public boolean isSurveyCompleted() {
            return isSurveyCompleted;
        }

        public void setSurveyCompleted(boolean surveyCompleted) {
            isSurveyCompleted = surveyCompleted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The flag must be written before the course details because the Parcel constructor
            // reads them in that order.
            parcel.writeByte((byte) (isSurveyCompleted ? 0x01 : 0x00));
            parcel.writeParcelable(this.mCourseDeatils, i);
        }

        public static Creator CREATOR = new Creator() {
            @Override
            public CourseSurveyDetailsData createFromParcel(Parcel in) {
                return new CourseSurveyDetailsData(in);
            }

            @Override
            public CourseSurveyDetailsData[] newArray(int size) {
                return new CourseSurveyDetailsData[size];
            }
        };
    }
}
