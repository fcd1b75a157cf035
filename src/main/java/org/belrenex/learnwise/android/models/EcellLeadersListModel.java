/*
 * Holds the list of leaders Gson reads from a "data" array, and moves that list through a Parcel
 * as a typed list of EcellLeader entries.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcellLeadersListModel implements Parcelable {

    @SerializedName(value = "data")
    private List<EcellLeader> ecellLeaderList;

    public EcellLeadersListModel(Parcel readParcel) {
        // readTypedList fills an existing list
        ecellLeaderList = new ArrayList<>();
        readParcel.readTypedList(ecellLeaderList, EcellLeader.CREATOR);
    }

    /**
     * Returns the live list itself, so changes the caller makes to it show up in this model.
     */
    public List<EcellLeader> getEcellLeaderViewList() {
        return ecellLeaderList;
    }

    public void setEcellLeaderViewList(List<EcellLeader> ecellLeaderList) {
        this.ecellLeaderList = ecellLeaderList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Writes the entries with writeTypedList, which the Parcel constructor undoes with
        // readTypedList and EcellLeader.CREATOR.
        parcel.writeTypedList(ecellLeaderList);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public EcellLeadersListModel createFromParcel(Parcel source) {
            return new EcellLeadersListModel(source);
        }

        @Override
        public EcellLeadersListModel[] newArray(int size) {
            return new EcellLeadersListModel[size];
        }

    };
}
