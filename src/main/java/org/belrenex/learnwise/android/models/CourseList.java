/*
 * Holds a course catalogue response: a flag from the JSON key isBaslineAttempted and a list of
 * Course entries from the data key, each filled in by Gson through its @SerializedName keys.
 * Course also implements Parcelable, so one course can be passed between Android components. Its
 * Parcel constructor and writeToParcel must walk the same field order: seven strings, three flag
 * bytes, then the nested batch model.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A top-level holder only; it is not Parcelable, so only its Course entries can go into a Parcel.
 */
public class CourseList {

    /**
     * Gson matches this key text exactly; the flag stays false when the key is absent from the
     * response.
     */
    @SerializedName(value = "isBaslineAttempted")
    private boolean isBaslineAttempted;

    public boolean isBaslineAttempted() {
        return isBaslineAttempted;
    }

    public void setBaslineAttempted(boolean baslineAttempted) {
        isBaslineAttempted = baslineAttempted;
    }

    /**
     * Stays null, not empty, when the response has no data key, so callers iterating it need a
     * null check.
     */
    @SerializedName(value = "data")
    private List<Course> mCourseList;

    public List<Course> getmCourseList() {
        return mCourseList;
    }

    public void setmCourseList(List<Course> mCourseList) {
        this.mCourseList = mCourseList;
    }

    /**
     * Static nested, so Gson and CREATOR can build a Course without an enclosing CourseList.
     */
    public static class Course implements Parcelable {

        public boolean getmEligibleToJoin() {
            return mEligibleToJoin;
        }

        public void setmEligibleToJoin(boolean mEligibleToJoin) {
            this.mEligibleToJoin = mEligibleToJoin;
        }

        @SerializedName(value = "id")
        private String mId;

        @SerializedName(value = "course_code")
        private String mCourseCode;

        @SerializedName(value = "course_name")
        private String mCourseName;

        @SerializedName(value = "course_Image")
        private String mCourseImage;

        @SerializedName(value = "course_duration_in_months")
        private String mCourseDuration;

        @SerializedName(value = "course_description")
        private String mCourseDesc;

        @SerializedName(value = "course_type_id")
        private String mCourseTypeId;

        /**
         * Read from the server as can_join_course and exposed through getmEligibleToJoin above.
         */
        @SerializedName(value = "can_join_course")
        private boolean mEligibleToJoin;

        private boolean mIsSelected;

        @SerializedName(value = "course_has_batch_which_user_already_enrolled_to")
        private boolean mStudentAlreadyEnrolledToCurrentCourse;

        @SerializedName(value = "batches")
        private BatchListModel mBatchListModel;

        public Course() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
         * swapping a field on one side only shifts every later read. Each flag is one byte, and
         * any value other than 1 reads as false; for example, 0x00 gives false.
         */
        public Course(Parcel parcel) {
            this.mId = parcel.readString();
            this.mCourseCode = parcel.readString();
            this.mCourseName = parcel.readString();
            this.mCourseImage = parcel.readString();
            this.mCourseDuration = parcel.readString();
            this.mCourseDesc = parcel.readString();
            this.mCourseTypeId = parcel.readString();
            this.mIsSelected = parcel.readByte() == (byte) 0x1;
            this.mEligibleToJoin=parcel.readByte() == (byte) 0x1;
            this.mStudentAlreadyEnrolledToCurrentCourse = parcel.readByte() == 0x01;
            // The BatchListModel class loader lets the nested Parcelable be rebuilt, and a null
            // written by writeParcelable comes back as null.
            this.mBatchListModel = parcel.readParcelable(BatchListModel.class.getClassLoader());
        }

        public String getmCourseTypeId() {
            return mCourseTypeId;
        }

        public void setmCourseTypeId(String mCourseTypeId) {
            this.mCourseTypeId = mCourseTypeId;
        }

        public String getmCourseImage() {
            return mCourseImage;
        }

        public void setmCourseImage(String mCourseImage) {
            this.mCourseImage = mCourseImage;
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmCourseCode() {
            return mCourseCode;
        }

        public void setmCourseCode(String mCourseCode) {
            this.mCourseCode = mCourseCode;
        }

        public String getmCourseName() {
            return mCourseName;
        }

        public void setmCourseName(String mCourseName) {
            this.mCourseName = mCourseName;
        }

        public String getmCourseDuration() {
            return mCourseDuration;
        }

        public void setmCourseDuration(String mCourseDuration) {
            this.mCourseDuration = mCourseDuration;
        }

        public String getmCourseDesc() {
            return mCourseDesc;
        }

        public void setmCourseDesc(String mCourseDesc) {
            this.mCourseDesc = mCourseDesc;
        }

        public boolean ismIsSelected() {
            return mIsSelected;
        }

        public void setmIsSelected(boolean mIsSelected) {
            this.mIsSelected = mIsSelected;
        }

        public boolean ismStudentAlreadyEnrolledToCurrentCourse() {
            return mStudentAlreadyEnrolledToCurrentCourse;
        }

        public void setmStudentAlreadyEnrolledToCurrentCourse(boolean mStudentAlreadyEnrolledToCurrentCourse) {
            this.mStudentAlreadyEnrolledToCurrentCourse = mStudentAlreadyEnrolledToCurrentCourse;
        }

        public BatchListModel getmBatchListModel() {
            return mBatchListModel;
        }

        public void setmBatchListModel(BatchListModel mBatchListModel) {
            this.mBatchListModel = mBatchListModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.mId);
            parcel.writeString(this.mCourseCode);
            parcel.writeString(this.mCourseName);
            parcel.writeString(this.mCourseImage);
            parcel.writeString(this.mCourseDuration);
            parcel.writeString(this.mCourseDesc);
            parcel.writeString(this.mCourseTypeId);
            parcel.writeByte((byte) (this.mIsSelected ? 0x01 : 0x00));
            parcel.writeByte((byte) (this.mEligibleToJoin ? 0x01 : 0x00));
            parcel.writeByte((byte) (this.mStudentAlreadyEnrolledToCurrentCourse ? 0x01 : 0x00));
            parcel.writeParcelable(this.mBatchListModel, i);
        }

        /**
         * Used by the platform to recreate a Course, or an array of them, from a Parcel; it must
         * stay public static and named CREATOR.
         */
        public static final Creator CREATOR = new Creator() {
            public Course createFromParcel(Parcel source) {
                return new Course(source);
            }

            public Course[] newArray(int size) {
                return new Course[size];
            }
        };
    }
}
