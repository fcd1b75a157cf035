/*
 * Maps a response in two levels: its "data" object becomes an EventsDataList, whose
 * "ecell_activity" key becomes an EcellPageInfoActivityListModel. Callers reach the entries
 * through getmEventsDataList, getEventListModel and getEventList, and any step is null when its
 * key is absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellPageInfoActivityListNetworkModel extends NetworkModel {

    @SerializedName(value = "data")
    private EventsDataList mEventsDataList;

    public EventsDataList getmEventsDataList() {
        return mEventsDataList;
    }

    public void setmEventsDataList(EventsDataList mEventsDataList) {
        this.mEventsDataList = mEventsDataList;
    }

    public static class EventsDataList {
        @SerializedName(value = "ecell_activity")
        private EcellPageInfoActivityListModel eventListModel;

        public EcellPageInfoActivityListModel getEventListModel() {
            return eventListModel;
        }

        public void setEventListModel(EcellPageInfoActivityListModel eventListModel) {
            this.eventListModel = eventListModel;
        }
    }
}
