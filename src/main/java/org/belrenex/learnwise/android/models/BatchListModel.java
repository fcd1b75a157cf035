/*
 * Holds a list of batches that Gson fills from a JSON "data" array, and lets that list travel
 * between Android components through a Parcel. Each Batch carries one batch's counts, dates, rooms
 * and flags, plus nested objects that write and read themselves as Parcelables. The faculty data
 * is the one exception and goes into the parcel as Gson JSON text. UserBatchStatus is one such
 * nested object: an id, a status name and an update time. Writing and reading happen in two
 * separate methods, so each writeToParcel has to list its values in exactly the order its Parcel
 * constructor reads them back.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.models.newmodels.FacultyData;

/**
 * Its parcel form is only the typed list of batches, with no other fields.
 */
public class BatchListModel implements Parcelable {

    /**
     * The empty ArrayList is there before Gson or the Parcel constructor runs, so a missing "data"
     * key leaves an empty list rather than null.
     */
    @SerializedName("data")
    private List<Batch> mBatchList = new ArrayList<>();

    public BatchListModel() {
    }

    /**
     * readTypedList fills the existing list in place, so mBatchList must already be non-null here.
     * The field initializer provides that. A null list written as -1 reads back as an empty list.
     */
    protected BatchListModel(Parcel in) {
        this();
        in.readTypedList(mBatchList, Batch.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the model from a
     * parcel.
     */
    public static final Creator<BatchListModel> CREATOR = new Creator<BatchListModel>() {
        @Override
        public BatchListModel createFromParcel(Parcel in) {
            return new BatchListModel(in);
        }

        @Override
        public BatchListModel[] newArray(int size) {
            return new BatchListModel[size];
        }
    };

    /**
     * Returns the live list, so callers who change it change this model.
     */
    public List<Batch> getmBatchList() {
        return mBatchList;
    }

    /**
     * Accepts null. writeToParcel then writes a null typed list, which reads back empty.
     */
    public void setmBatchList(List<Batch> mBatchList) {
        this.mBatchList = mBatchList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing here holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the item count, then each Batch through its own writeToParcel. This must match
        // the readTypedList call with Batch.CREATOR in the Parcel constructor.
        parcel.writeTypedList(mBatchList);
    }

    public static class Batch implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("batch_name")
        private String mBatchName;
        @SerializedName("batch_uid")
        private String batchUniqueId;
        @SerializedName("number_of_students")
        private int mNoOfStudents;
        @SerializedName("enrolled_student_count")
        private int mEnrolledStudentsNo;
        @SerializedName("pending_student_count")
        private int mUnApprovedStudentsCount;
        @SerializedName("unread_chat_count")
        private int mUnReadChatCount;
        @SerializedName("start_date")
        private String mStartDate;
        @SerializedName("end_date")
        private String mEndDate;
        @SerializedName("class_room")
        private String mClassRoom;
        @SerializedName("activity_room")
        private String mActivityRoom;
        @SerializedName("is_auto_enroll_enabled")
        private int mIsAutoEnrolled;
        @SerializedName("batch_color")
        private String mBatchColorCode;
        @SerializedName("batch_preffered_day_types")
        private BatchPreferredDaysListModel mPreferredDaysListModel;
        @SerializedName("teacher")
        private Teacher mBatchTeacher;
        @SerializedName("batch_agenda_items")
        private CourseAgendaListModel mBatchAgendaListModel;
        @SerializedName("course")
        private CourseList.Course mCourse;
        @SerializedName("upcommig_item")
        private BatchUpcomingItem mBatchUpcomingItem;
        @SerializedName("batch_student_status")
        private UserBatchStatus mUserStatus;
        @SerializedName("is_batch_closed")
        private boolean mIsBatchClosed;
        /**
         * Uses the UpdatedAt type nested in BatchesDataModel.Batches, and it is parcelled like the
         * other nested objects.
         */
        @SerializedName("updated_at")
        private BatchesDataModel.Batches.UpdatedAt mUpdatedAt;
        /**
         * Unlike the other nested objects, this one is parcelled as Gson JSON text.
         */
        @SerializedName("faculty")
        private FacultyData mFacultyDataList;

        public BatchesDataModel.Batches.UpdatedAt getmUpdatedAt() {
            return mUpdatedAt;
        }

        public void setmUpdatedAt(BatchesDataModel.Batches.UpdatedAt mUpdatedAt) {
            this.mUpdatedAt = mUpdatedAt;
        }

        public FacultyData getmFacultyDataList() {
            return mFacultyDataList;
        }

        public void setmFacultyDataList(FacultyData mFacultyDataList) {
            this.mFacultyDataList = mFacultyDataList;
        }

        /**
         * Mirror of writeToParcel: five strings, four int counts, four strings, the int
         * mIsAutoEnrolled, a string, six nested objects, one byte for mIsBatchClosed, mUpdatedAt,
         * then mFacultyDataList as a JSON string. If the order or a type changes here but not there,
         * every later field is read from the wrong bytes.
         */
        public Batch(Parcel in) {
            this();
            mId = in.readString();
            mBatchName = in.readString();
            batchUniqueId = in.readString();
            mNoOfStudents = in.readInt();
            mEnrolledStudentsNo = in.readInt();
            mUnApprovedStudentsCount = in.readInt();
            mUnReadChatCount = in.readInt();
            mStartDate = in.readString();
            mEndDate = in.readString();
            mClassRoom = in.readString();
            mActivityRoom = in.readString();
            mIsAutoEnrolled = in.readInt();
            mBatchColorCode = in.readString();
            // Each readParcelable reads a class name and then the object, using the given class's
            // loader; a null written by writeParcelable reads back as null.
            mPreferredDaysListModel = in.readParcelable(BatchPreferredDaysListModel.class.getClassLoader());
            mBatchTeacher = in.readParcelable(Teacher.class.getClassLoader());
            mBatchAgendaListModel = in.readParcelable(CourseAgendaListModel.class.getClassLoader());
            mCourse = in.readParcelable(CourseList.Course.class.getClassLoader());
            mBatchUpcomingItem = in.readParcelable(BatchUpcomingItem.class.getClassLoader());
            mUserStatus = in.readParcelable(UserBatchStatus.class.getClassLoader());
            // Any byte other than 1 reads as false, so the writer must use 1 for true.
            mIsBatchClosed = in.readByte() == 1;
            mUpdatedAt = in.readParcelable(BatchesDataModel.Batches.UpdatedAt.class.getClassLoader());
            // If the list was null, the writer stored the text "null", which Gson turns back into
            // null here.
            mFacultyDataList = new Gson().fromJson(in.readString(), FacultyData.class);
        }

        /**
         * Gson can build a Batch through this no-arg constructor before it sets the fields from
         * JSON.
         */
        public Batch() {
        }


        /**
         * BatchListModel's readTypedList calls this creator once for each batch in the parcel.
         */
        public static final Creator<Batch> CREATOR = new Creator<Batch>() {
            @Override
            public Batch createFromParcel(Parcel in) {
                return new Batch(in);
            }

            @Override
            public Batch[] newArray(int size) {
                return new Batch[size];
            }
        };

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmBatchName() {
            return mBatchName;
        }

        public void setmBatchName(String mBatchName) {
            this.mBatchName = mBatchName;
        }

        public String getBatchUniqueId() {
            return batchUniqueId;
        }

        public void setBatchUniqueId(String batchUniqueId) {
            this.batchUniqueId = batchUniqueId;
        }

        public int getmNoOfStudents() {
            return mNoOfStudents;
        }

        public void setmNoOfStudents(int mNoOfStudents) {
            this.mNoOfStudents = mNoOfStudents;
        }

        public int getmEnrolledStudentsNo() {
            return mEnrolledStudentsNo;
        }

        public void setmEnrolledStudentsNo(int mEnrolledStudentsNo) {
            this.mEnrolledStudentsNo = mEnrolledStudentsNo;
        }

        public String getmStartDate() {
            return mStartDate;
        }

        public void setmStartDate(String mStartDate) {
            this.mStartDate = mStartDate;
        }

        public String getmEndDate() {
            return mEndDate;
        }

        public void setmEndDate(String mEndDate) {
            this.mEndDate = mEndDate;
        }

        public String getmClassRoom() {
            return mClassRoom;
        }

        public void setmClassRoom(String mClassRoom) {
            this.mClassRoom = mClassRoom;
        }

        public String getmActivityRoom() {
            return mActivityRoom;
        }

        public void setmActivityRoom(String mActivityRoom) {
            this.mActivityRoom = mActivityRoom;
        }

        public String getmBatchColorCode() {
            return mBatchColorCode;
        }

        public void setmBatchColorCode(String mBatchColorCode) {
            this.mBatchColorCode = mBatchColorCode;
        }

        /**
         * Kept as the raw int from "is_auto_enroll_enabled", not as a boolean.
         */
        public int getmIsAutoEnrolled() {
            return mIsAutoEnrolled;
        }

        public void setmIsAutoEnrolled(int mIsAutoEnrolled) {
            this.mIsAutoEnrolled = mIsAutoEnrolled;
        }

        public BatchPreferredDaysListModel getmPreferredDaysListModel() {
            return mPreferredDaysListModel;
        }

        public void setmPreferredDaysListModel(BatchPreferredDaysListModel mPreferredDaysListModel) {
            this.mPreferredDaysListModel = mPreferredDaysListModel;
        }

        public Teacher getmBatchTeacher() {
            return mBatchTeacher;
        }

        public void setmBatchTeacher(Teacher mBatchTeacher) {
            this.mBatchTeacher = mBatchTeacher;
        }

        public CourseAgendaListModel getmBatchAgendaListModel() {
            return mBatchAgendaListModel;
        }

        public void setmBatchAgendaListModel(CourseAgendaListModel mBatchAgendaListModel) {
            this.mBatchAgendaListModel = mBatchAgendaListModel;
        }

        public CourseList.Course getmCourse() {
            return mCourse;
        }

        public void setmCourse(CourseList.Course mCourse) {
            this.mCourse = mCourse;
        }

        public BatchUpcomingItem getmBatchUpcomingItem() {
            return mBatchUpcomingItem;
        }

        public void setmBatchUpcomingItem(BatchUpcomingItem mBatchUpcomingItem) {
            this.mBatchUpcomingItem = mBatchUpcomingItem;
        }

        public UserBatchStatus getmUserStatus() {
            return mUserStatus;
        }

        public void setmUserStatus(UserBatchStatus mUserStatus) {
            this.mUserStatus = mUserStatus;
        }


        public int getmUnApprovedStudentsCount() {
            return mUnApprovedStudentsCount;
        }

        public void setmUnApprovedStudentsCount(int mUnApprovedStudentsCount) {
            this.mUnApprovedStudentsCount = mUnApprovedStudentsCount;
        }

        public int getmUnReadChatCount() {
            return mUnReadChatCount;
        }

        public void setmUnReadChatCount(int mUnReadChatCount) {
            this.mUnReadChatCount = mUnReadChatCount;
        }

        public boolean isBatchClosed() {
            return mIsBatchClosed;
        }

        public void setmIsBatchClosed(boolean mIsBatchClosed) {
            this.mIsBatchClosed = mIsBatchClosed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order of these writes must match the reads in Batch(Parcel) one for one. Inserting a
         * field in only one of the two methods shifts every later read.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mBatchName);
            parcel.writeString(batchUniqueId);
            parcel.writeInt(mNoOfStudents);
            parcel.writeInt(mEnrolledStudentsNo);
            parcel.writeInt(mUnApprovedStudentsCount);
            parcel.writeInt(mUnReadChatCount);
            parcel.writeString(mStartDate);
            parcel.writeString(mEndDate);
            parcel.writeString(mClassRoom);
            parcel.writeString(mActivityRoom);
            parcel.writeInt(mIsAutoEnrolled);
            parcel.writeString(mBatchColorCode);
            parcel.writeParcelable(mPreferredDaysListModel, i);
            parcel.writeParcelable(mBatchTeacher, i);
            parcel.writeParcelable(mBatchAgendaListModel, i);
            parcel.writeParcelable(mCourse, i);
            parcel.writeParcelable(mBatchUpcomingItem, i);
            parcel.writeParcelable(mUserStatus, i);
            // The boolean goes out as one byte, 1 for true and 0 for false, which the reader
            // compares with 1.
            parcel.writeByte((byte) (mIsBatchClosed ? 1 : 0));
            parcel.writeParcelable(mUpdatedAt, i);
            // Gson serializes the faculty data to a string. A null field becomes the text "null".
            parcel.writeString(new Gson().toJson(mFacultyDataList));
        }

    }

    /**
     * A student's status in a batch, read from the "batch_student_status" object: an id, a status
     * name and the time of the last status change.
     */
    public static class UserBatchStatus implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("status_name")
        private String mAgendaStatusName;
        @SerializedName("status_updated_at")
        private BatchesDataModel.Batches.UpdatedAt mUpdatedAt;

        public UserBatchStatus() {
        }

        /**
         * Reads the id, then the name, then the time. This must match the order in writeToParcel
         * below.
         */
        public UserBatchStatus(Parcel in) {
            mId = in.readString();
            mAgendaStatusName = in.readString();
            mUpdatedAt = in.readParcelable(BatchesDataModel.Batches.UpdatedAt.class.getClassLoader());
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public UserBatchStatus createFromParcel(Parcel in) {
                return new UserBatchStatus(in);
            }

            @Override
            public UserBatchStatus[] newArray(int size) {
                return new UserBatchStatus[size];
            }
        };

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        /**
         * Despite its name, it returns mAgendaStatusName.
         */
        public String getmAgendaTypeName() {
            return mAgendaStatusName;
        }

        public void setmAgendaTypeName(String mAgendaStatusName) {
            this.mAgendaStatusName = mAgendaStatusName;
        }

        public BatchesDataModel.Batches.UpdatedAt getmUpdatedAt() {
            return mUpdatedAt;
        }

        public void setmUpdatedAt(BatchesDataModel.Batches.UpdatedAt mUpdatedAt) {
            this.mUpdatedAt = mUpdatedAt;
        }

        /**
         * Writes the same three values in the order the Parcel constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaStatusName);
            parcel.writeParcelable(mUpdatedAt, i);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
