/*
 * Models a course agenda that arrives as JSON and is passed between Android components in a
 * Parcel. Gson fills the nested types through their @SerializedName keys: the outer object's
 * "data" array becomes CourseAgenda items, and each item can hold type, status and quiz objects.
 * Each Parcelable here writes its fields in one fixed order in writeToParcel and reads them back
 * in that same order in its Parcel constructor, which its CREATOR calls. The two sequences must
 * stay in step whenever a field is added or moved. CourseAgenda also carries values that have no
 * JSON key, such as its selection and line flags; these are set through setters and are kept in
 * the parcel.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the agenda list so that a JSON object of the form {"data": [ ... ]} maps straight onto it
 * and can be parcelled as one unit.
 */
public class CourseAgendaListModel implements Parcelable {

    /**
     * Both constructors leave this non-null. A list passed to the setter is stored as it is,
     * without a copy, so later changes the caller makes to that list show up here.
     */
    @SerializedName("data")
    private List<CourseAgenda> mCourseAgendaList;


    /**
     * Starts with an empty list. When Gson builds the object through this constructor and the JSON
     * has no "data" key, callers get an empty list rather than null.
     */
    public CourseAgendaListModel() {
        mCourseAgendaList = new ArrayList<>();
    }

    /**
     * Calls this() first because readTypedList fills the list it is given and needs a non-null
     * target. The entries are rebuilt one by one with CourseAgenda.CREATOR, matching the
     * writeTypedList layout in writeToParcel.
     */
    public CourseAgendaListModel(Parcel parcel) {
        this();
        parcel.readTypedList(mCourseAgendaList, CourseAgenda.CREATOR);
    }

    public List<CourseAgenda> getmCourseAgendaList() {
        return mCourseAgendaList;
    }

    public void setmCourseAgendaList(List<CourseAgenda> mCourseAgendaList) {
        this.mCourseAgendaList = mCourseAgendaList;
    }

    /**
     * Returns 0 because none of these objects hold file descriptors; the nested types below do the
     * same.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the item count, then each CourseAgenda through its own writeToParcel. The Parcel
     * constructor above reads the same layout back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mCourseAgendaList);
    }

    /**
     * This is a raw Creator, so createFromParcel returns Object. CourseDetails reads this type
     * back with readParcelable and this class's class loader.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {

            return new CourseAgendaListModel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new CourseAgendaListModel[size];
        }
    };

    /**
     * One agenda entry. JSON supplies the annotated fields, and the unannotated ones (date in
     * milliseconds, number and the four boolean flags) are set by callers through setters. Every
     * field, JSON-mapped or not, is written to the parcel.
     */
    public static class CourseAgenda implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("item_name")
        private String mAgendaName;
        @SerializedName("item_description")
        private String mAgendaDesc;
        /**
         * Kept as the raw string from the JSON. Nothing here parses it into mAgendaDateInMS, which
         * is set on its own.
         */
        @SerializedName("item_date")
        private String mAgendaDate;
        /**
         * The course-level and batch-level item types share the CourseAgendaType shape of an id
         * plus a type name.
         */
        @SerializedName("course_agenda_item_type")
        private CourseAgendaType mCourseAgendaType;
        @SerializedName("batch_agenda_item_type")
        private CourseAgendaType mBatchAgendaType;
        @SerializedName("batch_agenda_item_status_type")
        private StudentAgendaStatus mStudentsAgendaStatus;
        @SerializedName("batch_agenda_item_quiz_details")
        private StudentQuizDetails mStudentQuizDetails;
        @SerializedName("batch_agenda_item_user_quiz_results")
        private StudentQuizResults mStudentQuizResults;

        /**
         * Has no JSON key. It stays 0 until setmAgendaDateInMS is called and is carried through
         * the parcel.
         */
        private long mAgendaDateInMS;
        @SerializedName("venue")
        private String mAgendaLocation;
        @SerializedName("submission_count")
        private int mSubmissionCount;
        @SerializedName("media_count")
        private int mMediaCount;
        /**
         * Kept as the int the JSON sends; this class gives no meaning to particular values.
         */
        @SerializedName("is_closed")
        private int isClosedByFaculty;
        @SerializedName("rating")
        private int rating;
        /**
         * The five fields from here on have no JSON key. They start as 0 or false, change only
         * through setters, and are all carried through the parcel.
         */
        private int mNumber;
        private boolean hasToHideDayCompletionLine;
        private boolean mIsSelected;
        private boolean mIsPastAgenda;
        private boolean hasToMarkDayCompletetionStatusLine;


        /**
         * Used when Gson builds the object or when an item is made in code. Fields keep Java
         * defaults (null, 0, false) until they are set.
         */
        public CourseAgenda() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: four strings, five nested
         * Parcelables, the long date, the location string, five ints (submission, media, number,
         * closed, rating) and four flag bytes. Each nested object is rebuilt with its own class
         * loader, and one that was null when written comes back null. A change to this order must
         * be mirrored in writeToParcel, or every later field reads the wrong bytes.
         */
        public CourseAgenda(Parcel parcel) {
            this();
            mId = parcel.readString();
            mAgendaName = parcel.readString();
            mAgendaDesc = parcel.readString();
            mAgendaDate = parcel.readString();
            mCourseAgendaType = parcel.readParcelable(CourseAgendaType.class.getClassLoader());
            mBatchAgendaType = parcel.readParcelable(CourseAgendaType.class.getClassLoader());
            mStudentsAgendaStatus = parcel.readParcelable(StudentAgendaStatus.class.getClassLoader());
            mStudentQuizDetails = parcel.readParcelable(StudentQuizDetails.class.getClassLoader());
            mStudentQuizResults = parcel.readParcelable(StudentQuizResults.class.getClassLoader());
            mAgendaDateInMS = parcel.readLong();
            mAgendaLocation = parcel.readString();
            mSubmissionCount = parcel.readInt();
            mMediaCount = parcel.readInt();
            mNumber = parcel.readInt();
            isClosedByFaculty = parcel.readInt();
            rating = parcel.readInt();
            // Each flag is stored as a single byte, 1 for true and 0 for false; only a byte of
            // exactly 1 reads back as true.
            mIsSelected = parcel.readByte() == 1;
            mIsPastAgenda = parcel.readByte() == 1;
            hasToHideDayCompletionLine = parcel.readByte() == 1;
            hasToMarkDayCompletetionStatusLine = parcel.readByte() == 1;
        }

        public StudentQuizResults getmStudentQuizResults() {
            return mStudentQuizResults;
        }

        public void setmStudentQuizResults(StudentQuizResults mStudentQuizResults) {
            this.mStudentQuizResults = mStudentQuizResults;
        }

        public StudentQuizDetails getmStudentQuizDetails() {
            return mStudentQuizDetails;
        }

        public void setmStudentQuizDetails(StudentQuizDetails mStudentQuizDetails) {
            this.mStudentQuizDetails = mStudentQuizDetails;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getIsClosedByFaculty() {
            return isClosedByFaculty;
        }

        public void setIsClosedByFaculty(int isClosedByFaculty) {
            this.isClosedByFaculty = isClosedByFaculty;
        }

        public boolean ismIsPastAgenda() {
            return mIsPastAgenda;
        }

        public void setmIsPastAgenda(boolean mIsPastAgenda) {
            this.mIsPastAgenda = mIsPastAgenda;
        }

        public boolean isHasToMarkDayCompletetionStatusLine() {
            return hasToMarkDayCompletetionStatusLine;
        }

        public void setHasToMarkDayCompletetionStatusLine(boolean hasToMarkDayCompletetionStatusLine) {
            this.hasToMarkDayCompletetionStatusLine = hasToMarkDayCompletetionStatusLine;
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmAgendaName() {
            return mAgendaName;
        }

        public void setmAgendaName(String mAgendaName) {
            this.mAgendaName = mAgendaName;
        }

        public String getmAgendaDesc() {
            return mAgendaDesc;
        }

        public void setmAgendaDesc(String mAgendaDesc) {
            this.mAgendaDesc = mAgendaDesc;
        }

        public CourseAgendaType getmCourseAgendaType() {
            return mCourseAgendaType;
        }

        public void setmCourseAgendaType(CourseAgendaType mCourseAgendaType) {
            this.mCourseAgendaType = mCourseAgendaType;
        }

        public long getmAgendaDateInMS() {
            return mAgendaDateInMS;
        }

        public void setmAgendaDateInMS(long mAgendaDateInMS) {
            this.mAgendaDateInMS = mAgendaDateInMS;
        }

        public String getmAgendaDate() {
            return mAgendaDate;
        }

        public void setmAgendaDate(String mAgendaDate) {
            this.mAgendaDate = mAgendaDate;
        }

        public CourseAgendaType getmBatchAgendaType() {
            return mBatchAgendaType;
        }

        public void setmBatchAgendaType(CourseAgendaType mBatchAgendaType) {
            this.mBatchAgendaType = mBatchAgendaType;
        }

        public String getmAgendaLocation() {
            return mAgendaLocation;
        }

        public void setmAgendaLocation(String mAgendaLocation) {
            this.mAgendaLocation = mAgendaLocation;
        }

        public StudentAgendaStatus getmStudentsAgendaStatus() {
            return mStudentsAgendaStatus;
        }

        public void setmStudentsAgendaStatus(StudentAgendaStatus mStudentsAgendaStatus) {
            this.mStudentsAgendaStatus = mStudentsAgendaStatus;
        }

        public int getmSubmissionCount() {
            return mSubmissionCount;
        }

        public void setmSubmissionCount(int mSubmissionCount) {
            this.mSubmissionCount = mSubmissionCount;
        }

        public int getmMediaCount() {
            return mMediaCount;
        }

        public void setmMediaCount(int mMediaCount) {
            this.mMediaCount = mMediaCount;
        }

        public boolean ismIsSelected() {
            return mIsSelected;
        }

        public void setmIsSelected(boolean mIsSelected) {
            this.mIsSelected = mIsSelected;
        }

        public int getmNumber() {
            return mNumber;
        }

        public void setmNumber(int mNumber) {
            this.mNumber = mNumber;
        }

        /**
         * Returns the same field as isHasToMarkDayCompletetionStatusLine, so the two getters
         * always agree.
         */
        public boolean hasToMarkCompleteStatusLine() {
            return hasToMarkDayCompletetionStatusLine;
        }

        public boolean isHasToHideDayCompletionLine() {
            return hasToHideDayCompletionLine;
        }

        public void setHasToHideDayCompletionLine(boolean hasToHideDayCompletionLine) {
            this.hasToHideDayCompletionLine = hasToHideDayCompletionLine;
        }

        /**
         * Lists only some fields: the flags, the media count, the number, the rating and the quiz
         * data are not included.
         */
        @Override
        public String toString() {
            return "CourseAgenda{" +
                    "mId='" + mId + '\'' +
                    ", mAgendaName='" + mAgendaName + '\'' +
                    ", mAgendaDate='" + mAgendaDate + '\'' +
                    ", mAgendaDesc='" + mAgendaDesc + '\'' +
                    ", mAgendaLocation='" + mAgendaLocation + '\'' +
                    ", mBatchAgendaType=" + mBatchAgendaType +
                    ", mCourseAgendaType=" + mCourseAgendaType +
                    ", mStudentsAgendaStatus=" + mStudentsAgendaStatus +
                    ", mAgendaDateInMS=" + mAgendaDateInMS +
                    ", mSubmissionCount=" + mSubmissionCount +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument is passed unchanged to each nested writeParcelable. writeParcelable
         * records each nested object's class name, or a null marker when the object is null, and
         * readParcelable in the constructor relies on that record.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaName);
            parcel.writeString(mAgendaDesc);
            parcel.writeString(mAgendaDate);
            parcel.writeParcelable(mCourseAgendaType, i);
            parcel.writeParcelable(mBatchAgendaType, i);
            parcel.writeParcelable(mStudentsAgendaStatus, i);
            parcel.writeParcelable(mStudentQuizDetails, i);
            parcel.writeParcelable(mStudentQuizResults, i);
            parcel.writeLong(mAgendaDateInMS);
            parcel.writeString(mAgendaLocation);
            parcel.writeInt(mSubmissionCount);
            parcel.writeInt(mMediaCount);
            parcel.writeInt(mNumber);
            parcel.writeInt(isClosedByFaculty);
            parcel.writeInt(rating);
            parcel.writeByte((byte) (mIsSelected ? 1 : 0));
            parcel.writeByte((byte) (mIsPastAgenda ? 1 : 0));
            parcel.writeByte((byte) (hasToHideDayCompletionLine ? 1 : 0));
            parcel.writeByte((byte) (hasToMarkDayCompletetionStatusLine ? 1 : 0));

        }

        /**
         * Rebuilds items for readTypedList in CourseAgendaListModel and for any direct
         * readParcelable of a CourseAgenda.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {

                return new CourseAgenda(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new CourseAgenda[size];
            }
        };
    }


    /**
     * An item type as an id plus a display name. It is used for both the course type and the batch
     * type of an agenda item.
     */
    public static class CourseAgendaType implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("item_type_name")
        private String mAgendaTypeName;

        public CourseAgendaType() {

        }

        /**
         * Reads the id and then the type name, the order writeToParcel writes them.
         */
        public CourseAgendaType(Parcel parcel) {
            mId = parcel.readString();
            mAgendaTypeName = parcel.readString();
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmAgendaTypeName() {
            return mAgendaTypeName;
        }

        public void setmAgendaTypeName(String mAgendaTypeName) {
            this.mAgendaTypeName = mAgendaTypeName;
        }

        @Override
        public String toString() {
            return "CourseAgendaType{" +
                    "mId='" + mId + '\'' +
                    ", mAgendaTypeName='" + mAgendaTypeName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaTypeName);
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new CourseAgendaType(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new CourseAgendaType[size];
            }
        };
    }

    /**
     * Status entry of an agenda item. The id, status name and submission date are all kept as the
     * raw JSON strings.
     */
    public static class StudentAgendaStatus implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("status_name")
        private String mAgendaStatusName;
        @SerializedName("submission_date")
        private String mAgendaSubmissionDate;

        public StudentAgendaStatus() {

        }

        /**
         * Reads the id, status name and submission date in the order writeToParcel uses.
         */
        public StudentAgendaStatus(Parcel parcel) {
            mId = parcel.readString();
            mAgendaStatusName = parcel.readString();
            mAgendaSubmissionDate = parcel.readString();
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }


        public String getmAgendaSubmissionDate() {
            return mAgendaSubmissionDate;
        }

        public void setmAgendaSubmissionDate(String mAgendaSubmissionDate) {
            this.mAgendaSubmissionDate = mAgendaSubmissionDate;
        }

        @Override
        public String toString() {
            return "StudentAgendaStatus{" +
                    "mId='" + mId + '\'' +
                    ", mAgendaStatusName='" + mAgendaStatusName + '\'' +
                    ", mAgendaSubmissionDate='" + mAgendaSubmissionDate + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaStatusName);
            parcel.writeString(mAgendaSubmissionDate);
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new StudentAgendaStatus(source);
            }

            @Override
            public Object[] newArray(int size) {

                return new StudentAgendaStatus[size];
            }
        };
    }

    /**
     * Quiz attached to an agenda item, holding its own id, the quiz name and the quiz id as
     * strings. Only a Parcel constructor is declared.
     */
    public static class StudentQuizDetails implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("quiz_name")
        private String mQuizName;
        @SerializedName("quiz_id")
        private String mQuizId;

        /**
         * Reads the three strings in the order writeToParcel writes them.
         */
        public StudentQuizDetails(Parcel parcel) {
            mId = parcel.readString();
            mQuizName = parcel.readString();
            mQuizId = parcel.readString();

        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmQuizName() {
            return mQuizName;
        }

        public void setmQuizName(String mQuizName) {
            this.mQuizName = mQuizName;
        }

        public String getmQuizId() {
            return mQuizId;
        }

        public void setmQuizId(String mQuizId) {
            this.mQuizId = mQuizId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mQuizName);
            parcel.writeString(mQuizId);
        }

        @Override
        public String toString() {
            return "StudentQuizDetails{" +
                    "mId='" + mId + '\'' +
                    ", mQuizName='" + mQuizName + '\'' +
                    ", mQuizId='" + mQuizId + '\'' +
                    '}';
        }

        /**
         * A typed Creator, unlike the raw ones on the outer types, so createFromParcel returns
         * StudentQuizDetails directly.
         */
        public static final Creator<StudentQuizDetails> CREATOR = new Creator<StudentQuizDetails>() {
            @Override
            public StudentQuizDetails createFromParcel(Parcel source) {
                return new StudentQuizDetails(source);
            }

            @Override
            public StudentQuizDetails[] newArray(int size) {
                return new StudentQuizDetails[size];
            }
        };

    }

    /**
     * Quiz attempt summary: the number of attempts and the nested latest result.
     */
    public static class StudentQuizResults implements Parcelable {

        @SerializedName("attempts")
        private int mAttempts = 0;
        @SerializedName("lastQuizResult")
        private LastQuizResult mLastQuizResult;

        /**
         * Reads the attempt count, then the nested LastQuizResult, which is null if none was
         * written, matching writeToParcel.
         */
        public StudentQuizResults(Parcel parcel) {
            mAttempts = parcel.readInt();
            mLastQuizResult = parcel.readParcelable(LastQuizResult.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getmAttempts() {
            return mAttempts;
        }

        public void setmAttempts(int mAttempts) {
            this.mAttempts = mAttempts;
        }

        public LastQuizResult getmLastQuizResult() {
            return mLastQuizResult;
        }

        public void setmLastQuizResult(LastQuizResult mLastQuizResult) {
            this.mLastQuizResult = mLastQuizResult;
        }

        /**
         * Writes the count before the nested result, and the Parcel constructor depends on this
         * order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(mAttempts);
            parcel.writeParcelable(mLastQuizResult,i);
        }

        public static final Creator<StudentQuizResults> CREATOR = new Creator<StudentQuizResults>() {
            @Override
            public StudentQuizResults createFromParcel(Parcel source) {
                return new StudentQuizResults(source);
            }

            @Override
            public StudentQuizResults[] newArray(int size) {
                return new StudentQuizResults[size];
            }
        };

        /**
         * The latest quiz result record. Every field, including the total score and the
         * timestamps, is kept as the string the JSON sends, so callers must parse any number or
         * date themselves.
         */
        public static class LastQuizResult implements Parcelable {

            @SerializedName("id")
            private String mId;
            @SerializedName("tribyte_user_id")
            private String mTribyteUserId;
            @SerializedName("result_id")
            private String mResultId;
            @SerializedName("nid")
            private String mNId;
            @SerializedName("total_score")
            private String mTotalScore;
            @SerializedName("user_id")
            private String mUserId;
            @SerializedName("quiz_id")
            private String mQuizId;
            @SerializedName("created_at")
            private String mCreatedAt;
            @SerializedName("updated_at")
            private String mUpdatedAt;

            /**
             * Reads all nine strings in the order writeToParcel writes them. Adding a field to one
             * sequence and not the other shifts every value after it.
             */
            public LastQuizResult(Parcel parcel) {
                mId = parcel.readString();
                mTribyteUserId = parcel.readString();
                mResultId = parcel.readString();
                mNId = parcel.readString();
                mTotalScore = parcel.readString();
                mUserId = parcel.readString();
                mQuizId = parcel.readString();
                mCreatedAt = parcel.readString();
                mUpdatedAt = parcel.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getmId() {
                return mId;
            }

            public void setmId(String mId) {
                this.mId = mId;
            }

            public String getmTribyteUserId() {
                return mTribyteUserId;
            }

            public void setmTribyteUserId(String mTribyteUserId) {
                this.mTribyteUserId = mTribyteUserId;
            }

            public String getmResultId() {
                return mResultId;
            }

            public void setmResultId(String mResultId) {
                this.mResultId = mResultId;
            }

            public String getmNId() {
                return mNId;
            }

            public void setmNId(String mNId) {
                this.mNId = mNId;
            }

            public String getmTotalScore() {
                return mTotalScore;
            }

            public void setmTotalScore(String mTotalScore) {
                this.mTotalScore = mTotalScore;
            }

            public String getmUserId() {
                return mUserId;
            }

            public void setmUserId(String mUserId) {
                this.mUserId = mUserId;
            }

            public String getmQuizId() {
                return mQuizId;
            }

            public void setmQuizId(String mQuizId) {
                this.mQuizId = mQuizId;
            }

            public String getmCreatedAt() {
                return mCreatedAt;
            }

            public void setmCreatedAt(String mCreatedAt) {
                this.mCreatedAt = mCreatedAt;
            }

            public String getmUpdatedAt() {
                return mUpdatedAt;
            }

            public void setmUpdatedAt(String mUpdatedAt) {
                this.mUpdatedAt = mUpdatedAt;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(mId);
                parcel.writeString(mTribyteUserId);
                parcel.writeString(mResultId);
                parcel.writeString(mNId);
                parcel.writeString(mTotalScore);
                parcel.writeString(mUserId);
                parcel.writeString(mQuizId);
                parcel.writeString(mCreatedAt);
                parcel.writeString(mUpdatedAt);
            }

            /**
             * readParcelable in the StudentQuizResults constructor finds this CREATOR by
             * reflection to rebuild the nested result.
             */
            public static final Creator<LastQuizResult> CREATOR = new Creator<LastQuizResult>() {
                @Override
                public LastQuizResult createFromParcel(Parcel source) {
                    return new LastQuizResult(source);
                }

                @Override
                public LastQuizResult[] newArray(int size) {
                    return new LastQuizResult[size];
                }
            };
        }
    }
}
