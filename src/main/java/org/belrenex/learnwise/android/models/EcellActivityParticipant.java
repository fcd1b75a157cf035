/*
 * Describes one participant of an Ecell activity: the User fields, plus join request and approval
 * dates from JSON, plus a view type and title that have no JSON key. It is Parcelable on top of
 * User. The Parcel constructor and writeToParcel both handle the User part first, then view type,
 * view title, request date and approval date in that order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EcellActivityParticipant extends User implements Parcelable {

    /**
     * Set in code rather than named by a JSON key; it travels through the Parcel as an int right
     * after the User fields.
     */
    private int mViewType;

    /**
     * Also has no JSON key; it is written as a string straight after the view type.
     */
    private String mViewTitle;

    @SerializedName(value = "user_request_date")
    private String mJoinRequestDate;

    @SerializedName(value = "user_approved_date")
    private String mApprovedDate;

    public EcellActivityParticipant() {
    }

    public EcellActivityParticipant(Parcel in) {
        // super(in) must run first because the User fields sit at the front of the Parcel.
        super(in);
        this.mViewType = in.readInt();
        this.mViewTitle = in.readString();
        this.mJoinRequestDate = in.readString();
        this.mApprovedDate = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public EcellActivityParticipant createFromParcel(Parcel source) {
            return new EcellActivityParticipant(source);
        }

        public EcellActivityParticipant[] newArray(int size) {
            return new EcellActivityParticipant[size];
        }
    };

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public String getmViewTitle() {
        return mViewTitle;
    }

    public void setmViewTitle(String mViewTitle) {
        this.mViewTitle = mViewTitle;
    }

    public String getmJoinRequestDate() {
        return mJoinRequestDate;
    }

    public void setmJoinRequestDate(String mJoinRequestDate) {
        this.mJoinRequestDate = mJoinRequestDate;
    }

    public String getmApprovedDate() {
        return mApprovedDate;
    }

    public void setmApprovedDate(String mApprovedDate) {
        this.mApprovedDate = mApprovedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writing the User part first keeps the layout in step with the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.mViewType);
        parcel.writeString(this.mViewTitle);
        parcel.writeString(this.mJoinRequestDate);
        parcel.writeString(this.mApprovedDate);
    }
}
