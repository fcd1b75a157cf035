/*
 * Wraps the participants found under the "data" key so they can pass through a Parcel as one
 * object. The list is written as a typed list, with each Participant using its own writeToParcel,
 * and read back through Participant.CREATOR.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsListModel implements Parcelable {

    @SerializedName("data")
    private List<Participant> mParticipantsList;

    public ParticipantsListModel(Parcel in) {
        // readTypedList fills an existing list, so it must not be null
        mParticipantsList = new ArrayList<>();
        in.readTypedList(mParticipantsList, Participant.CREATOR);
    }

    public List<Participant> getmParticipantsList() {
        return mParticipantsList;
    }

    public void setmParticipantsList(List<Participant> mParticipantsList) {
        this.mParticipantsList = mParticipantsList;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ParticipantsListModel createFromParcel(Parcel source) {
            return new ParticipantsListModel(source);
        }

        @Override
        public ParticipantsListModel[] newArray(int size) {
            return new ParticipantsListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the element count and then each element. A null list is stored
        // with a count of -1, and the Parcel constructor turns that into an empty list.
        dest.writeTypedList(mParticipantsList);
    }
}
