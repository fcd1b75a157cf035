/*
 * Wraps a list of participants taken from the data key and makes that list Parcelable as a typed
 * list.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EcellActivityParticipantsListModel implements Parcelable {

    @SerializedName(value = "data")
    private List<EcellActivityParticipant> mParticipantsList;

    public EcellActivityParticipantsListModel(Parcel in) {
        // createTypedArrayList uses the participant CREATOR for each entry and expects the layout
        // that writeTypedList produces; a null list written there reads back as null.
        mParticipantsList = in.createTypedArrayList(EcellActivityParticipant.CREATOR);
    }

    public List<EcellActivityParticipant> getmParticipantsList() {
        return mParticipantsList;
    }

    public void setmParticipantsList(List<EcellActivityParticipant> mParticipantsList) {
        this.mParticipantsList = mParticipantsList;
    }

    public static final Creator CREATOR = new Creator() {
        public EcellActivityParticipantsListModel createFromParcel(Parcel source) {
            return new EcellActivityParticipantsListModel(source);
        }

        public EcellActivityParticipantsListModel[] newArray(int size) {
            return new EcellActivityParticipantsListModel[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList stores a count and then each participant without its class name, which is
        // why the reader must name the CREATOR.
        parcel.writeTypedList(mParticipantsList);
    }
}
