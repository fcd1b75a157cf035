/*
 * Gson fills the list of agenda items from a JSON "data" array, and the object travels through a
 * Parcel. Each CalendarAgendaItems extends CourseAgendaListModel.CourseAgenda. It writes the
 * parent's fields first through super.writeToParcel and then the batch details. Its Parcel
 * constructor reads them back in that same order via super(in). The list field has no initializer,
 * so it stays null after the no-argument constructor until Gson or the setter fills it.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CalendarAgendaItemsListModel implements Parcelable {

    /**
     * Stays null unless it is set by Gson, by the setter or by the Parcel constructor.
     */
    @SerializedName("data")
    private List<CalendarAgendaItems> mCalendarAgendaItemsList;
    public static final Creator CREATOR = new Creator() {
        @Override
        public CalendarAgendaItemsListModel createFromParcel(Parcel in) {
            return new CalendarAgendaItemsListModel(in);
        }

        @Override
        public CalendarAgendaItemsListModel[] newArray(int size) {
            return new CalendarAgendaItemsListModel[size];
        }
    };

    public CalendarAgendaItemsListModel() {
    }

    public CalendarAgendaItemsListModel(Parcel in) {
        this();
        // readTypedList fills an existing list, so one must be present
        mCalendarAgendaItemsList = new ArrayList<>();
        in.readTypedList(mCalendarAgendaItemsList,
                CalendarAgendaItems.CREATOR);
    }

    public List<CalendarAgendaItems> getmCalendarAgendaItemsList() {
        return mCalendarAgendaItemsList;
    }

    public void setmCalendarAgendaItemsList(List<CalendarAgendaItems> mCalendarAgendaItemsList) {
        this.mCalendarAgendaItemsList = mCalendarAgendaItemsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing a null list here happens when neither Gson nor the setter ever filled the field.
        dest.writeTypedList(mCalendarAgendaItemsList);
    }

    public static class CalendarAgendaItems extends CourseAgendaListModel.CourseAgenda implements Parcelable {

        @SerializedName("batch_details")
        private BatchListModel.Batch mBatchDetails;

        /**
         * The outer readTypedList uses this CREATOR, so items come back as CalendarAgendaItems
         * with their batch details included.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public CalendarAgendaItems createFromParcel(Parcel in) {
                return new CalendarAgendaItems(in);
            }

            @Override
            public CalendarAgendaItems[] newArray(int size) {
                return new CalendarAgendaItems[size];
            }
        };

        public CalendarAgendaItems() {
            super();
        }

        public CalendarAgendaItems(Parcel in) {
            // The parent's fields must be read before mBatchDetails, because writeToParcel writes
            // them first.
            super(in);
            // Uses Batch's class loader so the nested Parcelable class can be found. If null was
            // written, this reads back null.
            mBatchDetails = in.readParcelable(BatchListModel.Batch.class.getClassLoader());
        }

        public BatchListModel.Batch getmBatchDetails() {
            return mBatchDetails;
        }

        public void setmBatchDetails(BatchListModel.Batch mBatchDetails) {
            this.mBatchDetails = mBatchDetails;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The parent writes first so that the read order in the Parcel constructor matches.
            super.writeToParcel(parcel,i);
            parcel.writeParcelable(mBatchDetails, i);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


}
