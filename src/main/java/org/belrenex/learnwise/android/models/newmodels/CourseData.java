/*
 * Holds a list of courses read from a JSON "data" array, with each entry's JSON keys bound to
 * Course fields through @SerializedName. Course also implements Parcelable so that a single course
 * can be passed between Android components. writeToParcel writes the fields in a fixed sequence
 * and the Parcel constructor reads them back in that same sequence, so the two methods must always
 * be edited together. Each boolean travels as one byte, and the nested batches object goes last.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CourseData {

    /**
     * The list found under the JSON key "data". No default is assigned here, so an object built
     * from JSON without that key holds null.
     */
    @SerializedName("data")
    private List<Course> mCourseDataList;

    /**
     * Keeps the given list reference as is, with no copy, so later changes to the caller's list
     * show through getmCourseDataList.
     */
    public CourseData(List<Course> mCourseDataList) {
        this.mCourseDataList = mCourseDataList;
    }

    public List<Course> getmCourseDataList() {
        return mCourseDataList;
    }

    /**
     * Takes no argument and replaces whatever list was held with a new empty ArrayList. After a
     * call, getmCourseDataList returns an empty, non-null list and the previous entries are no
     * longer reachable from here.
     */
    public void setmCourseDataList() {
        this.mCourseDataList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "CourseDataList{" +
                "mCourseDataList=" + mCourseDataList +
                '}';
    }

    /**
     * One course entry whose fields come from JSON keys and can also be written to and rebuilt
     * from a Parcel.
     */
    public static class Course implements Parcelable {

        @SerializedName("id")
        private int mId;

        @SerializedName("batches")
        private BatchesDataModel mBatchesData;

        @SerializedName("course_code")
        private String mCourseCode;

        @SerializedName("course_name")
        private String mCourseName;

        /**
         * Kept as a String exactly as received; nothing here turns it into a number of months.
         */
        @SerializedName("course_duration_in_months")
        private String mCourseDuration;

        @SerializedName("course_description")
        private String mCourseDesc;

        @SerializedName("course_has_batch_which_user_already_enrolled_to")
        private boolean mStudentAlreadyEnrolledToCurrentCourse;

        @SerializedName("course_status")
        private boolean mCourseStatus;

        @SerializedName("eligible_for_create_batch")
        private boolean mEligibleForCreateBatch;

        @SerializedName("course_Image")
        private String mCourseImage;


        /**
         * Android's factory for Course parcels: createFromParcel delegates to the Parcel
         * constructor, and newArray only allocates an empty array of the requested size.
         */
        public static final Creator<Course> CREATOR = new Creator<Course>() {
            @Override
            public Course createFromParcel(Parcel in) {
                return new Course(in);
            }

            @Override
            public Course[] newArray(int size) {
                return new Course[size];
            }
        };

        /**
         * Reads the fields in exactly the order writeToParcel writes them: the int id, four
         * strings, three flag bytes, the image string, then the batches object. Moving a read on
         * one side without the other shifts every later value into the wrong field. Each flag is
         * true for any nonzero byte, so a written 1 reads back as true and a 0 as false.
         */
        protected Course(Parcel in) {
            mId = in.readInt();
            mCourseCode = in.readString();
            mCourseName = in.readString();
            mCourseDuration = in.readString();
            mCourseDesc = in.readString();
            mStudentAlreadyEnrolledToCurrentCourse = in.readByte() != 0;
            mCourseStatus = in.readByte() != 0;
            mEligibleForCreateBatch = in.readByte() != 0;
            mCourseImage = in.readString();
            mBatchesData = in.readParcelable(BatchesDataModel.Batches.class.getClassLoader());

        }

        @Override
        public String toString() {
            return "Course{" +
                    "mId=" + mId +
                    ", mCourseCode='" + mCourseCode + '\'' +
                    ", mCourseName='" + mCourseName + '\'' +
                    ", mCourseDuration='" + mCourseDuration + '\'' +
                    ", mCourseDesc='" + mCourseDesc + '\'' +
                    ", mStudentAlreadyEnrolledToCurrentCourse=" + mStudentAlreadyEnrolledToCurrentCourse +
                    ", mEligibleForCreateBatch=" + mEligibleForCreateBatch +
                    ", mCourseStatus=" + mCourseStatus +
                    ", mCourseImage='" + mCourseImage + '\'' +
                    ", mBatchesData=" + mBatchesData +
                    '}';
        }

        public boolean ismEligibleForCreateBatch() {
            return mEligibleForCreateBatch;
        }

        public void setmEligibleForCreateBatch(boolean mEligibleForCreateBatch) {
            this.mEligibleForCreateBatch = mEligibleForCreateBatch;
        }

        public String getmCourseImage() {
            return mCourseImage;
        }

        public void setmCourseImage(String mCourseImage) {
            this.mCourseImage = mCourseImage;
        }

        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public BatchesDataModel getmBatchesData() {
            return mBatchesData;
        }

        public void setmBatchesData(BatchesDataModel mBatchesData) {
            this.mBatchesData = mBatchesData;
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

        public boolean ismStudentAlreadyEnrolledToCurrentCourse() {
            return mStudentAlreadyEnrolledToCurrentCourse;
        }

        public void setmStudentAlreadyEnrolledToCurrentCourse(boolean mStudentAlreadyEnrolledToCurrentCourse) {
            this.mStudentAlreadyEnrolledToCurrentCourse = mStudentAlreadyEnrolledToCurrentCourse;
        }

        public boolean ismCourseStatus() {
            return mCourseStatus;
        }

        public void setmCourseStatus(boolean mCourseStatus) {
            this.mCourseStatus = mCourseStatus;
        }

        /**
         * Returns 0, meaning the parcelled content carries no special objects such as file
         * descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flags become single bytes, so mCourseStatus true is written as 1 and false as 0. The
         * flags argument is passed on to the nested batches object, so that object is written in
         * the same parcelling mode.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mId);
            dest.writeString(this.mCourseCode);
            dest.writeString(this.mCourseName);
            dest.writeString(this.mCourseDuration);
            dest.writeString(this.mCourseDesc);
            dest.writeByte((byte) (this.mStudentAlreadyEnrolledToCurrentCourse ? 1 : 0));
            dest.writeByte((byte) (this.mCourseStatus ? 1 : 0));
            dest.writeByte((byte) (this.mEligibleForCreateBatch ? 1 : 0));
            dest.writeString(this.mCourseImage);
            dest.writeParcelable(this.mBatchesData, flags);
        }

    }

}
