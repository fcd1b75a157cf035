/*
 * Activity type made of an id and a display name, which Gson fills from the "id" and
 * "ecell_activity_group_name" keys and which moves between Android components as a Parcelable. The
 * Parcel constructor reads the two strings in the order writeToParcel writes them, and CREATOR is
 * the hook the framework uses to run that constructor.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EcellActivityType implements Parcelable{

    @SerializedName("id")
    private String mId;

    @SerializedName("ecell_activity_group_name")
    private String mEcellActivityTypeName;

    /**
     * Reads id before name; if this order and the one in writeToParcel ever differ, the two values
     * come back swapped.
     */
    public EcellActivityType(Parcel in) {
        mId = in.readString();
        mEcellActivityTypeName = in.readString();
    }

    /**
     * Used when fields are filled later through the setters; both stay null until set.
     */
    public EcellActivityType() {

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellActivityType createFromParcel(Parcel in) {
            return new EcellActivityType(in);
        }

        @Override
        public EcellActivityType[] newArray(int size) {
            return new EcellActivityType[size];
        }
    };

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmEcellActivityTypeName() {
        return mEcellActivityTypeName;
    }

    public void setmEcellActivityTypeName(String mEcellActivityTypeName) {
        this.mEcellActivityTypeName = mEcellActivityTypeName;
    }

    /**
     * Returns only the name, so anything that renders this object as text shows the type name; it
     * returns null when no name was set.
     */
    @Override
    public String toString(){
        return mEcellActivityTypeName;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mEcellActivityTypeName);
    }
}
