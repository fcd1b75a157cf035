/*
 * Maps a participant-list response: NetworkModel extended with a "data" array of AddParticipant
 * records, each holding string fields for identity, contact, batch, status, country, type and
 * picture. Every value is kept as a string, including ids and timestamps. AddParticipant also
 * implements Parcelable so a record can be passed between Android components. CREATOR is how
 * Android rebuilds instances, and the Parcel constructor must read the thirteen strings in exactly
 * the order writeToParcel writes them.
 */
package org.belrenex.learnwise.android.models.newmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class AddParticipantNetworkModel extends NetworkModel {

    /**
     * There is no default list, so this is null when the JSON has no "data" key.
     */
    @SerializedName("data")
    private List<AddParticipant> mAddParticipantDataList;

    public List<AddParticipant> getmAddParticipantDataList() {
        return mAddParticipantDataList;
    }

    public void setmAddParticipantDataList(List<AddParticipant> mAddParticipantDataList) {
        this.mAddParticipantDataList = mAddParticipantDataList;
    }

    @Override
    public String toString() {
        return "AddParticipantNetworkModel{" +
                "mAddParticipantDataList=" + mAddParticipantDataList +
                '}';
    }

    /**
     * Declared static so that its static CREATOR can build instances without an enclosing
     * AddParticipantNetworkModel.
     */
    public static class AddParticipant implements Parcelable {

        /**
         * Android looks up this public static field to rebuild parcelled records; newArray only
         * allocates an array of nulls of the requested size.
         */
        public static final Creator<AddParticipant> CREATOR = new Creator<AddParticipant>() {
            @Override
            public AddParticipant createFromParcel(Parcel in) {
                return new AddParticipant(in);
            }

            @Override
            public AddParticipant[] newArray(int size) {
                return new AddParticipant[size];
            }
        };
        @SerializedName("id")
        private String mId;
        @SerializedName("name")
        private String mName;
        @SerializedName("first_name")
        private String mFirstName;
        @SerializedName("email")
        private String mEmail;
        @SerializedName("phone")
        private String mPhone;

        public String getStudentStatusId() {
            return studentStatusId;
        }

        public void setStudentStatusId(String studentStatusId) {
            this.studentStatusId = studentStatusId;
        }

        @SerializedName("register_id")
        private String mRegisterId;
        @SerializedName("batch_id")
        private String mBatchId;

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        @SerializedName("created_at")
        private String mCreatedAt;
        @SerializedName("updated_at")
        private String mUpdatedAt;
        @SerializedName("batch_student_status_id")
        private String studentStatusId;
        @SerializedName("country_id")
        private String countryId;
        @SerializedName("type")
        private String mType;
        @SerializedName("profile_pic")
        private String mProfilePic;

        /**
         * Reads the fields in write order: id, name, first name, email, phone, register id, batch
         * id, created at, updated at, student status id, country id, type, profile pic. Adding or
         * moving a field here without the same change in writeToParcel shifts every later value
         * into the wrong field.
         */
        protected AddParticipant(Parcel in) {
            mId = in.readString();
            mName = in.readString();
            mFirstName = in.readString();
            mEmail = in.readString();
            mPhone = in.readString();
            mRegisterId = in.readString();
            mBatchId = in.readString();
            mCreatedAt = in.readString();
            mUpdatedAt = in.readString();
            studentStatusId=in.readString();
            countryId=in.readString();
            mType = in.readString();
            mProfilePic = in.readString();
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmFirstName() {
            return mFirstName;
        }

        public void setmFirstName(String mFirstName) {
            this.mFirstName = mFirstName;
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public String getmEmail() {
            return mEmail;
        }

        public void setmEmail(String mEmail) {
            this.mEmail = mEmail;
        }

        public String getmPhone() {
            return mPhone;
        }

        public void setmPhone(String mPhone) {
            this.mPhone = mPhone;
        }

        public String getmRegisterId() {
            return mRegisterId;
        }

        public void setmRegisterId(String mRegisterId) {
            this.mRegisterId = mRegisterId;
        }

        public String getmBatchId() {
            return mBatchId;
        }

        public void setmBatchId(String mBatchId) {
            this.mBatchId = mBatchId;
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

        public String getmType() {
            return mType;
        }

        public void setmType(String mType) {
            this.mType = mType;
        }

        public String getmProfilePic() {
            return mProfilePic;
        }

        public void setmProfilePic(String mProfilePic) {
            this.mProfilePic = mProfilePic;
        }

        /**
         * Profile pic is printed before type here, the reverse of the parcel order; only the
         * parcel order matters for a round trip.
         */
        @Override
        public String toString() {
            return "AddParticipant{" +
                    "mId='" + mId + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mFirstName='" + mFirstName + '\'' +
                    ", mEmail='" + mEmail + '\'' +
                    ", mPhone='" + mPhone + '\'' +
                    ", mRegisterId='" + mRegisterId + '\'' +
                    ", mBatchId='" + mBatchId + '\'' +
                    ", mCreatedAt='" + mCreatedAt + '\'' +
                    ", mUpdatedAt='" + mUpdatedAt + '\'' +
                    ", studentStatusId='" + studentStatusId + '\'' + ", countryId='" + countryId + '\'' +
                    ", mProfilePic='" + mProfilePic + '\'' +
                    ", mType='" + mType + '\'' +
                    '}';
        }

        /**
         * Returns 0 because the record holds only strings and no file descriptors that would need
         * special flags.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field as a string, nulls included, in the order the Parcel constructor
         * reads them; for example, a null email is written in the fourth slot and comes back as
         * null. The flags argument is not used because nothing nested is written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mName);
            dest.writeString(mFirstName);
            dest.writeString(mEmail);
            dest.writeString(mPhone);
            dest.writeString(mRegisterId);
            dest.writeString(mBatchId);
            dest.writeString(mCreatedAt);
            dest.writeString(mUpdatedAt);
            dest.writeString(studentStatusId);
            dest.writeString(countryId);
            dest.writeString(mType);
            dest.writeString(mProfilePic);
        }
    }
}
