/*
 * Holds the institute records Gson reads from a JSON array under the key data, each element
 * becoming an Institute. Institute also implements Parcelable so a record can be passed between
 * Android components. writeToParcel flattens its twelve fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The nested program and
 * address objects are parceled as their own Parcelable types, so both types must stay Parcelable
 * for this to compile and work.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstituteList {
    /**
     * Gson fills this from the array under data; it stays null when the response has no data key.
     */
    @SerializedName("data")
    private List<Institute> mInstituteList;

    public List<Institute> getmInstituteList() {
        return mInstituteList;
    }

    public void setmInstituteList(List<Institute> mInstituteList) {
        this.mInstituteList = mInstituteList;
    }

    /**
     * One institute as the server sends it, plus a local selection flag; Gson builds it through
     * the no-argument constructor and sets the fields by reflection.
     */
    public static class Institute implements Parcelable {

        @SerializedName("institute_id")
        private String mId;

        @SerializedName("institute_name")
        private String mName;

        @SerializedName("institute_code")
        private String mCode;

        @SerializedName("email")
        private String mEmailId;

        @SerializedName("phone")
        private String mPhone;

        /**
         * Read as a JSON boolean even though the key is institute_status_id; it stays false when
         * the key is absent.
         */
        @SerializedName("institute_status_id")
        private boolean mHasRegistered;

        /**
         * Kept as a string rather than a boolean, so callers must interpret the server's value
         * themselves.
         */
        @SerializedName("has_ecell")
        private String hasEcell;

        @SerializedName("has_ventures")
        private String hasVentures;

        @SerializedName("course_type_id")
        private String mCourseTypeId;

        @SerializedName("programs")
        private ProgramBrandingModel mProgramInfo;

        @SerializedName("address")
        private LocationModel mAddress;

        /**
         * Has no SerializedName, so Gson fills it only if the JSON carries a key literally named
         * mIsSelected; it is normally set through setmIsSelected and it survives parceling.
         */
        private boolean mIsSelected;

        public Institute() {
        }

        /**
         * Sets only the id and name; every other field stays null or false, so callers of the
         * other getters must expect that.
         */
        public Institute(String id, String name) {
            mName = name;
            mId = id;
        }

        /**
         * Must read in exactly the order writeToParcel writes: five strings, two flag bytes, three
         * strings, then the program and address objects. Reading one field out of order shifts
         * every later read and gives wrong values or a failure.
         */
        public Institute(Parcel in) {
            mId = in.readString();
            mName = in.readString();
            mCode = in.readString();
            mEmailId = in.readString();
            mPhone = in.readString();
            // Each flag travels as one byte; only the value 1 reads back as true, which matches
            // the 1 or 0 written in writeToParcel.
            mHasRegistered = in.readByte() == 1;
            mIsSelected = in.readByte() == 1;
            hasEcell = in.readString();
            hasVentures = in.readString();
            mCourseTypeId = in.readString();
            // Passing the model's own class loader lets the parcel resolve the nested Parcelable
            // class; a null object written on the other side comes back as null.
            mProgramInfo = in.readParcelable(ProgramBrandingModel.class.getClassLoader());
            mAddress = in.readParcelable(LocationModel.class.getClassLoader());
        }


        public String getCourseTypeId() {
            return mCourseTypeId;
        }

        public void setCourseTypeId(String mCourseTypeId) {
            this.mCourseTypeId = mCourseTypeId;
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public String getmCode() {
            return mCode;
        }

        public void setmCode(String mCode) {
            this.mCode = mCode;
        }

        public String getmEmailId() {
            return mEmailId;
        }

        public void setmEmailId(String mEmailId) {
            this.mEmailId = mEmailId;
        }

        public String getmPhone() {
            return mPhone;
        }

        public void setmPhone(String mPhone) {
            this.mPhone = mPhone;
        }

        public boolean ismHasRegistered() {
            return mHasRegistered;
        }

        public void setmHasRegistered(boolean mHasRegistered) {
            this.mHasRegistered = mHasRegistered;
        }

        public boolean ismIsSelected() {
            return mIsSelected;
        }

        public void setmIsSelected(boolean mIsSelected) {
            this.mIsSelected = mIsSelected;
        }

        public ProgramBrandingModel getmProgramInfo() {
            return mProgramInfo;
        }

        public void setmProgramInfo(ProgramBrandingModel mProgramInfo) {
            this.mProgramInfo = mProgramInfo;
        }

        public String getHasEcell() {
            return hasEcell;
        }

        public void setHasEcell(String hasEcell) {
            this.hasEcell = hasEcell;
        }

        public String getHasVentures() {
            return hasVentures;
        }

        public void setHasVentures(String hasVentures) {
            this.hasVentures = hasVentures;
        }

        public LocationModel getmAddress() {
            return mAddress;
        }

        public void setmAddress(LocationModel mAddress) {
            this.mAddress = mAddress;
        }

        @Override
        public String toString() {
            return "Institute{" +
                    "mId='" + mId + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mCode='" + mCode + '\'' +
                    ", mEmailId='" + mEmailId + '\'' +
                    ", mPhone='" + mPhone + '\'' +
                    ", mHasRegistered=" + mHasRegistered +
                    ", mProgramInfo=" + mProgramInfo +
                    ", hasEcell='" + hasEcell + '\'' +
                    ", hasVentures='" + hasVentures + '\'' +
                    ", mCourseTypeId='" + mCourseTypeId + '\'' +
                    ", mAddress=" + mAddress +
                    ", mIsSelected=" + mIsSelected +
                    '}';
        }

        /**
         * Android looks up this static CREATOR to rebuild Institute objects, and arrays of them,
         * from a parcel.
         */
        public static final Creator<Institute> CREATOR = new Creator<Institute>() {
            @Override
            public Institute createFromParcel(Parcel in) {
                return new Institute(in);
            }

            @Override
            public Institute[] newArray(int size) {
                return new Institute[size];
            }
        };

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mName);
            dest.writeString(mCode);
            dest.writeString(mEmailId);
            dest.writeString(mPhone);
            dest.writeByte((byte) (mHasRegistered ? 1 : 0));
            dest.writeByte((byte) (mIsSelected ? 1 : 0));
            dest.writeString(hasEcell);
            dest.writeString(hasVentures);
            dest.writeString(mCourseTypeId);
            dest.writeParcelable(mProgramInfo, flags);
            dest.writeParcelable(mAddress, flags);
        }
    }
}
