/*
 * Holds the batch records that Gson parses from a JSON "data" array, and lets them be passed
 * between Android components as Parcelables. The outer model writes its list with writeTypedList
 * and rebuilds it through Batches.CREATOR. Each Batches entry maps one batch's JSON keys onto
 * fields, including nested status, update-time and course objects. It writes those fields to a
 * Parcel in a fixed order, and its Parcel constructor must read them back in exactly that order.
 * Faculty data is not parcelled as an object but round-tripped as a Gson JSON string.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.BatchUpcomingItem;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.CourseList;

public class BatchesDataModel implements Parcelable {
    /**
     * The list starts empty, so a model built through the no-arg constructor (by Gson or by hand)
     * never holds a null list. When the JSON has no "data" key, this empty list stays.
     */
    @SerializedName(value = "data")
    private List<Batches> mBatchesList = new ArrayList<>();

    public BatchesDataModel() {
    }

    /**
     * Rebuilds the list written by writeToParcel: a count followed by that many Batches, each
     * decoded by Batches.CREATOR.
     */
    public BatchesDataModel(Parcel in) {
        this();
        // readTypedList fills the list it is given instead of returning a new one, so mBatchesList
        // must already be non-null here; the field initializer guarantees that.
        in.readTypedList(mBatchesList, Batches.CREATOR);
    }

    /**
     * The Android framework looks up this static CREATOR to rebuild the model from a Parcel, for
     * example when it is read back out of an Intent or Bundle.
     */
    public static final Creator<BatchesDataModel> CREATOR = new Creator<BatchesDataModel>() {
        @Override
        public BatchesDataModel createFromParcel(Parcel in) {
            return new BatchesDataModel(in);
        }

        @Override
        public BatchesDataModel[] newArray(int size) {
            return new BatchesDataModel[size];
        }
    };

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this model
     * directly.
     */
    public List<Batches> getmBatchesList() {
        return mBatchesList;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here and in any later parcel write.
     */
    public void setmBatchesList(List<Batches> mBatchesList) {
        this.mBatchesList = mBatchesList;
    }

    @Override
    public String toString() {
        return "BatchesDataModel{" +
                "mBatchesList=" + mBatchesList +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 tells the framework that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entry count and then each Batches through its own writeToParcel; the Parcel
        // constructor above relies on exactly this layout.
        dest.writeTypedList(mBatchesList);
    }

    /**
     * One batch as sent by the server. Most fields are plain strings and numbers; room, colour,
     * dates and progress are all kept as strings without parsing.
     */
    public static class Batches implements Parcelable {
        @SerializedName(value = "id")
        private String mId;
        @SerializedName(value = "batch_name")
        private String mBatchName;
        @SerializedName(value = "number_of_students")
        private int mNumberOfStudents;
        @SerializedName(value = "start_date")
        private String mStartDate;
        @SerializedName(value = "end_date")
        private String mEndDate;
        @SerializedName(value = "class_room")
        private String mClassRoom;
        @SerializedName(value = "activity_room")
        private String mActivityRoom;
        @SerializedName(value = "is_auto_enroll_enabled")
        private int mIsAutoEnrollEnabled;
        @SerializedName(value = "batch_color")
        private String mBatchColor;
        @SerializedName(value = "pending_student_count")
        private int mPendingStudentCount;
        @SerializedName(value = "enrolled_student_count")
        private int mEnrolledStudentCount;
        @SerializedName(value = "unread_chat_count")
        private int mUnreadChatCount;
        /**
         * The two booleans travel through the Parcel as single bytes, 1 for true and 0 for false,
         * because that is how writeToParcel encodes them.
         */
        @SerializedName(value = "is_batch_closed")
        private boolean mIsBatchClosed;
        @SerializedName(value = "is_batch_deleted")
        private boolean mIsBatchDeleted;
        @SerializedName(value = "progress")
        private String mProgress;
        @SerializedName(value = "batch_preffered_day_types")
        private BatchPrefferedDayTypes mBatchPrefferedDayTypes;
        @SerializedName(value = "updated_at")
        private UpdatedAt mUpdatedAt;


        @SerializedName(value = "batch_agenda_items")
        private CourseAgendaListModel mBatchAgendaListModel;
        @SerializedName(value = "upcoming_item")
        private BatchUpcomingItem mBatchUpcomingItem;
        @SerializedName(value = "rating")
        private int mRating;
        @SerializedName(value = "course")
        private CourseList.Course mCourse;
        /**
         * Holds a single FacultyData object, not a list. It is the only field that goes through
         * the Parcel as a JSON string instead of as a Parcelable.
         */
        @SerializedName(value ="faculty")
        private FacultyData mFacultyDataList;
        @SerializedName(value ="batch_student_status")
        private BatchStudentStatus mBatchStudentStatus;

        @SerializedName(value ="batch_unique_id")
        private String mBatchUniqueID;

        @SerializedName(value ="location")
        private String mLocation;

        @SerializedName(value ="parent_organization")
        private String mParentOrganisation;

        @SerializedName(value ="sector")
        private String mSector;


        public String getmLocation() {
            return mLocation;
        }

        public void setmLocation(String mLocation) {
            this.mLocation = mLocation;
        }

        public String getmParentOrganisation() {
            return mParentOrganisation;
        }

        public void setmParentOrganisation(String mParentOrganisation) {
            this.mParentOrganisation = mParentOrganisation;
        }

        public String getmSector() {
            return mSector;
        }

        public void setmSector(String mSector) {
            this.mSector = mSector;
        }

        public String getmBatchUniqueID() {
            return mBatchUniqueID;
        }

        public void setmBatchUniqueID(String mBatchUniqueID) {
            this.mBatchUniqueID = mBatchUniqueID;
        }

        /**
         * Returns the same static CREATOR, for code that wants a getter instead of the field.
         */
        public static Creator<Batches> getCREATOR() {
            return CREATOR;
        }

        public UpdatedAt getmUpdatedAt() {
            return mUpdatedAt;
        }

        public void setmUpdatedAt(UpdatedAt mUpdatedAt) {
            this.mUpdatedAt = mUpdatedAt;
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

        public String getmProgress() {
            return mProgress;
        }

        public void setmProgress(String mProgress) {
            this.mProgress = mProgress;
        }

        public BatchPrefferedDayTypes getmBatchPrefferedDayTypes() {
            return mBatchPrefferedDayTypes;
        }

        public void setmBatchPrefferedDayTypes(BatchPrefferedDayTypes mBatchPrefferedDayTypes) {
            this.mBatchPrefferedDayTypes = mBatchPrefferedDayTypes;
        }

        public BatchStudentStatus getmBatchStudentStatus() {
            return mBatchStudentStatus;
        }

        public void setmBatchStudentStatus(BatchStudentStatus mBatchStudentStatus) {
            this.mBatchStudentStatus = mBatchStudentStatus;
        }

        /**
         * Must read the values in the same order and with the same types that writeToParcel writes
         * them. For example, the closed and deleted flags are the 13th and 14th values, and both
         * are bytes. If either method alone gains, loses or reorders a field, every later read
         * picks up the wrong value.
         */
        protected Batches(Parcel in) {
            mId = in.readString();
            mBatchName = in.readString();
            mNumberOfStudents = in.readInt();
            mStartDate = in.readString();
            mEndDate = in.readString();
            mClassRoom = in.readString();
            mActivityRoom = in.readString();
            mIsAutoEnrollEnabled = in.readInt();
            mBatchColor = in.readString();
            mPendingStudentCount = in.readInt();
            mEnrolledStudentCount = in.readInt();
            mUnreadChatCount = in.readInt();
            // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
            mIsBatchClosed = in.readByte() != 0;
            mIsBatchDeleted = in.readByte() != 0;
            mProgress = in.readString();
            // readParcelable needs a class loader that can find the class name recorded by
            // writeParcelable, so the loader of each nested type is passed. A null written on the
            // other side reads back as null.
            mBatchPrefferedDayTypes = in.readParcelable(BatchPrefferedDayTypes.class.getClassLoader());
            mUpdatedAt = in.readParcelable(UpdatedAt.class.getClassLoader());
            mBatchAgendaListModel = in.readParcelable(CourseAgendaListModel.class.getClassLoader());
            mBatchUpcomingItem = in.readParcelable(BatchUpcomingItem.class.getClassLoader());
            mRating = in.readInt();
            mCourse = in.readParcelable(CourseList.Course.class.getClassLoader());
            // Reverses the Gson encoding used in writeToParcel. A null faculty is written as the
            // JSON text "null", and Gson parses that back to null, so the null survives the round
            // trip.
            mFacultyDataList = new Gson().fromJson(in.readString(), FacultyData.class);
            mBatchStudentStatus = in.readParcelable(BatchStudentStatus.class.getClassLoader());
            mBatchUniqueID =  in.readString();
            mLocation = in.readString();
            mParentOrganisation = in.readString();
            mSector = in.readString();
        }

        /**
         * Used by the outer model's readTypedList to decode each entry of the batch list.
         */
        public static final Creator<Batches> CREATOR = new Creator<Batches>() {
            @Override
            public Batches createFromParcel(Parcel in) {
                return new Batches(in);
            }

            @Override
            public Batches[] newArray(int size) {
                return new Batches[size];
            }
        };

        /**
         * Gson and callers build instances through this no-arg constructor, and every field keeps
         * its default (null, 0 or false) until it is set.
         */
        public Batches() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each write here has a matching read in the Parcel constructor at the same position.
            // A new field has to be added to both methods at the same point in the sequence.
            dest.writeString(mId);
            dest.writeString(mBatchName);
            dest.writeInt(mNumberOfStudents);
            dest.writeString(mStartDate);
            dest.writeString(mEndDate);
            dest.writeString(mClassRoom);
            dest.writeString(mActivityRoom);
            dest.writeInt(mIsAutoEnrollEnabled);
            dest.writeString(mBatchColor);
            dest.writeInt(mPendingStudentCount);
            dest.writeInt(mEnrolledStudentCount);
            dest.writeInt(mUnreadChatCount);
            // Encodes each boolean as one byte so that the constructor's readByte() != 0 can
            // decode it.
            dest.writeByte((byte) (mIsBatchClosed ? 1 : 0));
            dest.writeByte((byte) (mIsBatchDeleted ? 1 : 0));
            dest.writeString(mProgress);
            dest.writeParcelable(mBatchPrefferedDayTypes, flags);
            dest.writeParcelable(mUpdatedAt, flags);
            dest.writeParcelable(mBatchAgendaListModel, flags);
            dest.writeParcelable(mBatchUpcomingItem, flags);
            dest.writeInt(mRating);
            dest.writeParcelable(mCourse, flags);
            // Serialises the faculty object to JSON with a fresh Gson instance; a null field
            // becomes the string "null".
            dest.writeString(new Gson().toJson(mFacultyDataList));
            // The flags received from the caller are passed on to each nested Parcelable
            // unchanged.
            dest.writeParcelable(mBatchStudentStatus,flags);
            dest.writeString(mBatchUniqueID);
            dest.writeString(mLocation);
            dest.writeString(mParentOrganisation);
            dest.writeString(mSector);
        }

        public CourseAgendaListModel getmBatchAgendaListModel() {
            return mBatchAgendaListModel;
        }

        public void setmBatchAgendaListModel(CourseAgendaListModel mBatchAgendaListModel) {
            this.mBatchAgendaListModel = mBatchAgendaListModel;
        }

        public String getmBatchName() {
            return mBatchName;
        }

        public void setmBatchName(String mBatchName) {
            this.mBatchName = mBatchName;
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public int getmNumberOfStudents() {
            return mNumberOfStudents;
        }

        public void setmNumberOfStudents(int mNumberOfStudents) {
            this.mNumberOfStudents = mNumberOfStudents;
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

        public int getmIsAutoEnrollEnabled() {
            return mIsAutoEnrollEnabled;
        }

        public void setmIsAutoEnrollEnabled(int mIsAutoEnrollEnabled) {
            this.mIsAutoEnrollEnabled = mIsAutoEnrollEnabled;
        }

        public String getmBatchColor() {
            return mBatchColor;
        }

        public void setmBatchColor(String mBatchColor) {
            this.mBatchColor = mBatchColor;
        }

        public int getmPendingStudentCount() {
            return mPendingStudentCount;
        }

        public void setmPendingStudentCount(int mPendingStudentCount) {
            this.mPendingStudentCount = mPendingStudentCount;
        }

        public int getmEnrolledStudentCount() {
            return mEnrolledStudentCount;
        }

        public void setmEnrolledStudentCount(int mEnrolledStudentCount) {
            this.mEnrolledStudentCount = mEnrolledStudentCount;
        }

        public int getmUnreadChatCount() {
            return mUnreadChatCount;
        }

        public void setmUnreadChatCount(int mUnreadChatCount) {
            this.mUnreadChatCount = mUnreadChatCount;
        }

        public boolean getmIsBatchClosed() {
            return mIsBatchClosed;
        }

        public void setmIsBatchClosed(boolean mIsBatchClosed) {
            this.mIsBatchClosed = mIsBatchClosed;
        }

        public boolean ismIsBatchDeleted() {
            return mIsBatchDeleted;
        }

        public void setmIsBatchDeleted(boolean mIsBatchDeleted) {
            this.mIsBatchDeleted = mIsBatchDeleted;
        }

        public FacultyData getmFacultyDataList() {
            return mFacultyDataList;
        }

        public void setmFacultyDataList(FacultyData mFacultyDataList) {
            this.mFacultyDataList = mFacultyDataList;
        }

        public int getmRating() {
            return mRating;
        }

        public void setmRating(int mRating) {
            this.mRating = mRating;
        }

        @Override
        public String toString() {
            return "Batches{" +
                    "mId='" + mId + '\'' +
                    ", mBatchName='" + mBatchName + '\'' +
                    ", mNumberOfStudents=" + mNumberOfStudents +
                    ", mStartDate='" + mStartDate + '\'' +
                    ", mEndDate='" + mEndDate + '\'' +
                    ", mClassRoom='" + mClassRoom + '\'' +
                    ", mActivityRoom='" + mActivityRoom + '\'' +
                    ", mIsAutoEnrollEnabled=" + mIsAutoEnrollEnabled +
                    ", mBatchColor='" + mBatchColor + '\'' +
                    ", mPendingStudentCount=" + mPendingStudentCount +
                    ", mEnrolledStudentCount=" + mEnrolledStudentCount +
                    ", mUnreadChatCount=" + mUnreadChatCount +
                    ", mIsBatchClosed=" + mIsBatchClosed +
                    ", mIsBatchDeleted=" + mIsBatchDeleted +
                    ", mProgress='" + mProgress + '\'' +
                    ", mBatchPrefferedDayTypes=" + mBatchPrefferedDayTypes +
                    ", mBatchAgendaListModel=" + mBatchAgendaListModel +
                    ", mBatchUpcomingItem=" + mBatchUpcomingItem +
                    ", mRating=" + mRating +
                    ", mCourse=" + mCourse +
                    ", mFacultyDataList=" + mFacultyDataList +
                    ", mBatchStudentStatus=" + mBatchStudentStatus +
                    ", mUpdatedAt=" + mUpdatedAt +
                    '}';
        }

        /**
         * The student status of a batch, made of a numeric id and a status name. It has no public
         * constructor, so instances come from Gson or from the Parcel through CREATOR.
         */
        public static class BatchStudentStatus implements Parcelable {
            @SerializedName(value = "id")
            private int mId;
            @SerializedName(value = "status_name")
            private String mStatusName;

            /**
             * Reads the int id and then the name, the same order that writeToParcel below uses.
             */
            protected BatchStudentStatus(Parcel in) {
                mId = in.readInt();
                mStatusName = in.readString();
            }

            public static final Creator<BatchStudentStatus> CREATOR = new Creator<BatchStudentStatus>() {
                @Override
                public BatchStudentStatus createFromParcel(Parcel in) {
                    return new BatchStudentStatus(in);
                }

                @Override
                public BatchStudentStatus[] newArray(int size) {
                    return new BatchStudentStatus[size];
                }
            };

            public int getmId() {
                return mId;
            }

            public void setmId(int mId) {
                this.mId = mId;
            }

            public String getmStatusName() {
                return mStatusName;
            }

            public void setmStatusName(String mStatusName) {
                this.mStatusName = mStatusName;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(mId);
                dest.writeString(mStatusName);
            }
        }

        /**
         * The update time as a nested JSON object: a date string plus a timezone type and a
         * timezone name. All three are stored as received, without conversion.
         */
        public static class UpdatedAt implements Parcelable {
            @SerializedName(value = "date")
            private String mDate;
            @SerializedName(value = "timezone_type")
            private int mTimezoneType;
            @SerializedName(value = "timezone")
            private String mTimezone;

            /**
             * Reads the date, the timezone type and then the timezone, matching the order in
             * writeToParcel.
             */
            protected UpdatedAt(Parcel in) {
                mDate = in.readString();
                mTimezoneType = in.readInt();
                mTimezone = in.readString();
            }

            /**
             * Parcel finds the CREATOR field by reflection, so the raw Creator type still works;
             * createFromParcel returns an UpdatedAt either way.
             */
            public static final Creator CREATOR = new Creator() {
                @Override
                public UpdatedAt createFromParcel(Parcel in) {
                    return new UpdatedAt(in);
                }

                @Override
                public UpdatedAt[] newArray(int size) {
                    return new UpdatedAt[size];
                }
            };

            public String getmDate() {
                return mDate;
            }

            public void setmDate(String mDate) {
                this.mDate = mDate;
            }

            public int getmTimezoneType() {
                return mTimezoneType;
            }

            public void setmTimezoneType(int mTimezoneType) {
                this.mTimezoneType = mTimezoneType;
            }

            public String getmTimezone() {
                return mTimezone;
            }

            public void setmTimezone(String mTimezone) {
                this.mTimezone = mTimezone;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must stay in step with the Parcel constructor above.
                dest.writeString(mDate);
                dest.writeInt(mTimezoneType);
                dest.writeString(mTimezone);
            }
        }

    }
}
