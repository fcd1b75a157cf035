/*
 * Describes a batch's next agenda item: its name, description, date, venue, type and the student's
 * status for it. Gson fills it from JSON by the @SerializedName keys. Parcelable copies it between
 * components. The two nested types, AgendaType and StudentBatchStatus, each hold an id and a name
 * and parcel themselves as two strings. writeToParcel and the Parcel constructor must stay in the
 * same order: four strings, the two nested objects, a long, then the venue string.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BatchUpcomingItem implements Parcelable {

    @SerializedName("id")
    private String mId;
    @SerializedName("item_name")
    private String mAgendaName;
    @SerializedName("item_description")
    private String mAgendaDesc;
    @SerializedName("item_date")
    private String mAgendaDate;
    /**
     * Parsed from the nested "batch_agenda_item_type" object and parcelled as a nested Parcelable.
     */
    @SerializedName("batch_agenda_item_type")
    private AgendaType mBatchAgendaType;
    @SerializedName("batch_agenda_item_status_type")
    private StudentBatchStatus mStudentsBatchStatus;
    private long mAgendaDateInMS;

    @SerializedName("venue")
    private String mAgendaLocation;

    public BatchUpcomingItem() {
    }

    /**
     * Reads the values back in write order. The long for mAgendaDateInMS comes after both nested
     * objects and before the venue string.
     */
    public BatchUpcomingItem(Parcel in) {
        mId = in.readString();
        mAgendaName = in.readString();
        mAgendaDesc = in.readString();
        mAgendaDate = in.readString();
        // readParcelable returns null when writeParcelable was given null, so a missing type or
        // status survives the round trip as null.
        mBatchAgendaType = in.readParcelable(AgendaType.class.getClassLoader());
        mStudentsBatchStatus = in.readParcelable(StudentBatchStatus.class.getClassLoader());
        mAgendaDateInMS = in.readLong();
        mAgendaLocation = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BatchUpcomingItem createFromParcel(Parcel in) {
            return new BatchUpcomingItem(in);
        }

        @Override
        public BatchUpcomingItem[] newArray(int size) {
            return new BatchUpcomingItem[size];
        }
    };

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

    public String getmAgendaDate() {
        return mAgendaDate;
    }

    public void setmAgendaDate(String mAgendaDate) {
        this.mAgendaDate = mAgendaDate;
    }

    public String getmAgendaDesc() {
        return mAgendaDesc;
    }

    public void setmAgendaDesc(String mAgendaDesc) {
        this.mAgendaDesc = mAgendaDesc;
    }

    public String getmAgendaLocation() {
        return mAgendaLocation;
    }

    public void setmAgendaLocation(String mAgendaLocation) {
        this.mAgendaLocation = mAgendaLocation;
    }

    public AgendaType getmBatchAgendaType() {
        return mBatchAgendaType;
    }

    public void setmBatchAgendaType(AgendaType mBatchAgendaType) {
        this.mBatchAgendaType = mBatchAgendaType;
    }

    public StudentBatchStatus getmStudentsBatchStatus() {
        return mStudentsBatchStatus;
    }

    public void setmStudentsBatchStatus(StudentBatchStatus mStudentsBatchStatus) {
        this.mStudentsBatchStatus = mStudentsBatchStatus;
    }

    /**
     * Holds whatever value was last set, or 0 if none was set or parcelled.
     */
    public long getmAgendaDateInMS() {
        return mAgendaDateInMS;
    }

    public void setmAgendaDateInMS(long mAgendaDateInMS) {
        this.mAgendaDateInMS = mAgendaDateInMS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its order must match the Parcel constructor field for field. Moving the writeLong, for
     * example, makes the venue be read from the bytes of the long.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mAgendaName);
        parcel.writeString(mAgendaDesc);
        parcel.writeString(mAgendaDate);
        parcel.writeParcelable(mBatchAgendaType, i);
        parcel.writeParcelable(mStudentsBatchStatus, i);
        parcel.writeLong(mAgendaDateInMS);
        parcel.writeString(mAgendaLocation);

    }

    /**
     * The item's type, taken from "batch_agenda_item_type": an id and a type name.
     */
    public static class AgendaType implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("item_type_name")
        private String mAgendaTypeName;

        public AgendaType() {
        }

        /**
         * Reads mId before mAgendaTypeName, the same order writeToParcel uses.
         */
        public AgendaType(Parcel in) {
            mId = in.readString();
            mAgendaTypeName = in.readString();
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public AgendaType createFromParcel(Parcel in) {
                return new AgendaType(in);
            }

            @Override
            public AgendaType[] newArray(int size) {
                return new AgendaType[size];
            }
        };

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
            return "AgendaType{" +
                    "mId='" + mId + '\'' +
                    ", mAgendaTypeName='" + mAgendaTypeName + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaTypeName);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * The student's status for the item: an id and a status name.
     */
    public static class StudentBatchStatus implements Parcelable {

        @SerializedName("id")
        private String mId;
        @SerializedName("status_name")
        private String mAgendaStatusName;

        public StudentBatchStatus() {
        }

        /**
         * Reads mId before mAgendaStatusName, matching writeToParcel below.
         */
        public StudentBatchStatus(Parcel in) {
            mId = in.readString();
            mAgendaStatusName = in.readString();
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public StudentBatchStatus createFromParcel(Parcel in) {
                return new StudentBatchStatus(in);
            }

            @Override
            public StudentBatchStatus[] newArray(int size) {
                return new StudentBatchStatus[size];
            }
        };

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        /**
         * Despite its name, it returns mAgendaStatusName, the "status_name" value.
         */
        public String getmAgendaTypeName() {
            return mAgendaStatusName;
        }

        public void setmAgendaTypeName(String mAgendaStatusName) {
            this.mAgendaStatusName = mAgendaStatusName;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mId);
            parcel.writeString(mAgendaStatusName);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
