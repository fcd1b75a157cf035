/*
 * Maps a course-details JSON response of the shape {"data": {"course": {...}}} onto Java objects
 * through Gson's @SerializedName keys. DataList is only the JSON wrapper. CourseDetails is
 * Parcelable, so a course and its CourseAgendaListModel of agenda items can be passed between
 * Android components. Parcelling carries a subset of the course fields, written and read in one
 * fixed order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CourseDetailsNetworkModel extends NetworkModel {

    /**
     * Holds the object under "data". It stays null until Gson fills it or the setter is called.
     */
    @SerializedName("data")
    private DataList mDataList;

    public CourseDetailsNetworkModel() {

    }

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Not Parcelable; only the CourseDetails it holds can be passed in a parcel.
     */
    public static class DataList {

        @SerializedName("course")
        private CourseDetails mCourseDeatils;

        public CourseDetails getmCourseDeatils() {
            return mCourseDeatils;
        }

        public void setmCourseDeatils(CourseDetails mCourseDeatils) {
            this.mCourseDeatils = mCourseDeatils;
        }
    }

    public static class CourseDetails implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("course_name")
        private String mCourseName;
        @SerializedName("course_code")
        private String mCourseCode;
        @SerializedName("course_duration")
        private String mCourseDurationDays;
        @SerializedName("course_duration_in_months")
        private String mCourseDuration;

        /**
         * The value of "course_agenda_items" is itself an object whose "data" array holds the
         * agenda entries, as CourseAgendaListModel expects, for example {"course_agenda_items":
         * {"data": [ ... ]}}.
         */
        @SerializedName("course_agenda_items")
        private CourseAgendaListModel mCourseAgendaListModel;

        @SerializedName("course_Image")
        private String mCourseImage;

        /**
         * Reads the id, name, duration in months, agenda model and image in the order
         * writeToParcel writes them. The course code and the duration in days are not part of the
         * parcel layout, so they are null in a rebuilt object.
         */
        CourseDetails(Parcel parcel) {
            mId = parcel.readString();
            mCourseName = parcel.readString();
            mCourseDuration = parcel.readString();
            // Comes back null if the model was null when written. Otherwise
            // CourseAgendaListModel's CREATOR rebuilds it together with all its items.
            mCourseAgendaListModel = parcel.readParcelable(CourseAgendaListModel.class.getClassLoader());
            mCourseImage = parcel.readString();
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmCourseName() {
            return mCourseName;
        }

        public void setmCourseName(String mCourseName) {
            this.mCourseName = mCourseName;
        }

        public String getmCourseCode() {
            return mCourseCode;
        }

        public void setmCourseCode(String mCourseCode) {
            this.mCourseCode = mCourseCode;
        }

        public String getmCourseDuration() {
            return mCourseDuration;
        }

        public void setmCourseDuration(String mCourseDuration) {
            this.mCourseDuration = mCourseDuration;
        }


        public String getmCourseImage() {
            return mCourseImage;
        }

        public void setmCourseImage(String mCourseImage) {
            this.mCourseImage = mCourseImage;
        }

        public CourseAgendaListModel getmCourseAgendaListModel() {
            return mCourseAgendaListModel;
        }

        public void setmCourseAgendaListModel(CourseAgendaListModel mCourseAgendaListModel) {
            this.mCourseAgendaListModel = mCourseAgendaListModel;
        }

        public String getmCourseDurationDays() {
            return mCourseDurationDays;
        }

        public void setmCourseDurationDays(String mCourseDurationDays) {
            this.mCourseDurationDays = mCourseDurationDays;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The nested agenda model is written with its class name and the same flags. Keep this
         * order in step with the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mCourseName);
            parcel.writeString(mCourseDuration);
            parcel.writeParcelable(mCourseAgendaListModel, i);
            parcel.writeString(mCourseImage);
        }

        /**
         * readParcelable and similar calls rebuild a CourseDetails through this Creator, which
         * calls the package-private Parcel constructor.
         */
        public static Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new CourseDetails(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new CourseDetails[size];
            }
        };

        @Override
        public String toString() {
            return "CourseDetails{" +
                    "mId='" + mId + '\'' +
                    ", mCourseName='" + mCourseName + '\'' +
                    ", mCourseCode='" + mCourseCode + '\'' +
                    ", mCourseDuration='" + mCourseDuration + '\'' +
                    ", mCourseAgendaListModel=" + mCourseAgendaListModel +
                    ", mCourseImage='" + mCourseImage + '\'' +
                    '}';
        }
    }
}
