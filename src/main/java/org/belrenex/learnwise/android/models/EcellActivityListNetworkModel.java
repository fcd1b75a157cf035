/*
 * Maps an activity list response: data holds an object whose ecell_activity key is parsed into an
 * EcellActivityListModel.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class EcellActivityListNetworkModel extends NetworkModel {
    @SerializedName(value = "data")
    private EventsDataList mEventsDataList;

    public EventsDataList getmEventsDataList() {
        return mEventsDataList;
    }

    public void setmEventsDataList(EventsDataList mEventsDataList) {
        this.mEventsDataList = mEventsDataList;
    }

    /**
     * Holds the activity list under ecell_activity; the list is null when that key is absent.
     */
    public static class EventsDataList {
        @SerializedName(value = "ecell_activity")
        private EcellActivityListModel eventListModel;

        public EcellActivityListModel getEventListModel() {
            return eventListModel;
        }

        public void setEventListModel(EcellActivityListModel eventListModel) {
            this.eventListModel = eventListModel;
        }
    }
}
