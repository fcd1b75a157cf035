/*
 * Response wrapper extending NetworkModel whose "data" object holds an "agenda_item_note" value
 * parsed as AgendaItemNotesListModel. The notes therefore sit under data, then agenda_item_note,
 * then that model's own "data" list.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class AssignmentNotesNetworkModel extends NetworkModel {
    @SerializedName("data")
    protected AgendaData agendaData;

    public AgendaData getAgendaData() {
        return agendaData;
    }

    public void setAgendaData(AgendaData agendaData) {
        this.agendaData = agendaData;
    }

    public static class AgendaData {
        @SerializedName("agenda_item_note")
        private AgendaItemNotesListModel agendaItemNotesListModel;

        public AgendaItemNotesListModel getAgendaItemNotesListModel() {
            return agendaItemNotesListModel;
        }

        public void setAgendaItemNotesListModel(AgendaItemNotesListModel agendaItemNotesListModel) {
            this.agendaItemNotesListModel = agendaItemNotesListModel;
        }
    }
}
