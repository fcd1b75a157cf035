/*
 * Gson fills the list from a response's "data" array, and each note carries its id, agenda item id
 * and note text. Both the list and each note implement Parcelable so they can be written to and
 * rebuilt from a Parcel. The outer writeToParcel writes the list with writeTypedList, and the
 * Parcel constructor rebuilds it with createTypedArrayList through AgendaNotes.CREATOR. The outer
 * class therefore depends on AgendaNotes keeping its own write and read sides in step.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgendaItemNotesListModel implements Parcelable {

    @SerializedName("data")
    protected List<AgendaNotes> notesList;

    public AgendaItemNotesListModel() {
    }

    protected AgendaItemNotesListModel(Parcel in) {
        this();
        // createTypedArrayList returns null when writeTypedList was given a null list, so an unset
        // notesList comes back as null rather than empty.
        notesList = in.createTypedArrayList(AgendaNotes.CREATOR);
    }

    public static final Creator<AgendaItemNotesListModel> CREATOR = new Creator<AgendaItemNotesListModel>() {
        @Override
        public AgendaItemNotesListModel createFromParcel(Parcel in) {
            return new AgendaItemNotesListModel(in);
        }

        @Override
        public AgendaItemNotesListModel[] newArray(int size) {
            return new AgendaItemNotesListModel[size];
        }
    };

    public List<AgendaNotes> getNotesList() {
        return notesList;
    }

    public void setNotesList(List<AgendaNotes> notesList) {
        this.notesList = notesList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(notesList);
    }

    /**
     * One note as mapped from JSON, with "id", "agenda_item_id" and "agenda_item_note" filling the
     * three fields.
     */
    public static class AgendaNotes implements Parcelable {
        @SerializedName("id")
        private int noteId;
        @SerializedName("agenda_item_id")
        private int agendaItemId;
        @SerializedName("agenda_item_note")
        private String agendaItemNote;

        /**
         * Reads in the exact order writeToParcel writes, an int, then an int, then a string.
         * Swapping either side would shift values, for example reading the agenda item id into
         * noteId.
         */
        protected AgendaNotes(Parcel in) {
            noteId = in.readInt();
            agendaItemId = in.readInt();
            agendaItemNote = in.readString();
        }

        public static final Creator<AgendaNotes> CREATOR = new Creator<AgendaNotes>() {
            @Override
            public AgendaNotes createFromParcel(Parcel in) {
                return new AgendaNotes(in);
            }

            @Override
            public AgendaNotes[] newArray(int size) {
                return new AgendaNotes[size];
            }
        };

        public int getNoteId() {
            return noteId;
        }

        public void setNoteId(int noteId) {
            this.noteId = noteId;
        }

        public int getAgendaItemId() {
            return agendaItemId;
        }

        public void setAgendaItemId(int agendaItemId) {
            this.agendaItemId = agendaItemId;
        }

        public String getAgendaItemNote() {
            return agendaItemNote;
        }

        public void setAgendaItemNote(String agendaItemNote) {
            this.agendaItemNote = agendaItemNote;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(noteId);
            dest.writeInt(agendaItemId);
            dest.writeString(agendaItemNote);
        }
    }
}
