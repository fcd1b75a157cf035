/*
 * Gson maps a response's "data" object into CalendarAgendaListModel. That wrapper holds one
 * CalendarAgendaItemsListModel under "agenda_item". The inner wrapper is Parcelable: it writes its
 * single child with writeParcelable and reads it back with the child's class loader. The child's
 * own CREATOR then rebuilds the item list.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The @SerializedName strings nest as data, then agenda_item, then data again in
 * CalendarAgendaItemsListModel, which ends at the list of CalendarAgendaItems.
 */
public class CalendarAgendaListNetworkModel extends NetworkModel {
    /**
     * Null if the response lacks a "data" object.
     */
    @SerializedName("data")
    private CalendarAgendaListModel mAgendaItems;

    public CalendarAgendaListModel getmAgendaItems() {
        return mAgendaItems;
    }

    public void setmAgendaItems(CalendarAgendaListModel mAgendaItems) {
        this.mAgendaItems = mAgendaItems;
    }

    public static class CalendarAgendaListModel implements Parcelable {

        @SerializedName("agenda_item")
        private CalendarAgendaItemsListModel mCalendarAgendaItemsListModel;
        public static final Creator CREATOR = new Creator() {
            @Override
            public CalendarAgendaListModel createFromParcel(Parcel in) {
                return new CalendarAgendaListModel(in);
            }

            @Override
            public CalendarAgendaListModel[] newArray(int size) {
                return new CalendarAgendaListModel[size];
            }
        };

        public CalendarAgendaListModel(Parcel in) {
            // Reads back the one value that writeToParcel writes; a null child comes back null.
            mCalendarAgendaItemsListModel = in.readParcelable(CalendarAgendaItemsListModel.class.getClassLoader());
        }

        public CalendarAgendaListModel() {

        }

        public CalendarAgendaItemsListModel getmCalendarAgendaItemsListModel() {
            return mCalendarAgendaItemsListModel;
        }

        public void setmCalendarAgendaItemsListModel(CalendarAgendaItemsListModel mCalendarAgendaItemsListModel) {
            this.mCalendarAgendaItemsListModel = mCalendarAgendaItemsListModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags are passed through unchanged, so the child receives the same write flags.
            dest.writeParcelable(mCalendarAgendaItemsListModel, flags);
        }
    }

}
