/*
 * Wraps a list of activity types that Gson reads from a top-level "data" array and that moves
 * between components as a Parcelable. writeToParcel stores the list with writeTypedList, and the
 * Parcel constructor rebuilds it with readTypedList and EcellActivityType.CREATOR. Elements are
 * stored without their class name and always come back as plain EcellActivityType objects.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcellActivityTypeListModel implements Parcelable {

    @SerializedName("data")
    private List<EcellActivityType> ecellActivityTypeList;


    public EcellActivityTypeListModel(Parcel in) {
        // readTypedList fills an existing list, so it must not be null
        ecellActivityTypeList = new ArrayList<>();
        in.readTypedList(ecellActivityTypeList,EcellActivityType.CREATOR);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellActivityTypeListModel createFromParcel(Parcel in) {
            return new EcellActivityTypeListModel(in);
        }

        @Override
        public EcellActivityTypeListModel[] newArray(int size) {
            return new EcellActivityTypeListModel[size];
        }
    };


    /**
     * Returns the held list itself, so changes a caller makes to it show up in later writeToParcel
     * calls.
     */
    public List<EcellActivityType> getEcellActivityTypeList() {
        return ecellActivityTypeList;
    }

    public void setEcellActivityTypeList(List<EcellActivityType> ecellActivityTypeList) {
        this.ecellActivityTypeList = ecellActivityTypeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ecellActivityTypeList);
    }
}
