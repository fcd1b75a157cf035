/*
 * Mutable holder pairing an int view type and a title with one CalendarAgendaItems entry and a
 * date in milliseconds, each exposed through a get/set pair.
 */
package org.belrenex.learnwise.android.models;

public class AgendaCalendarViewModel {

    private int mViewType;
    private String mViewTitle;
    private CalendarAgendaItemsListModel.CalendarAgendaItems mCalenderItems;
    /**
     * Stays 0 until setmDateInMs is called, since nothing else assigns it.
     */
    private long mDateInMs;

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public String getmViewTitle() {
        return mViewTitle;
    }

    public void setmViewTitle(String mViewTitle) {
        this.mViewTitle = mViewTitle;
    }

    public CalendarAgendaItemsListModel.CalendarAgendaItems getmCalenderItems() {
        return mCalenderItems;
    }

    public void setmCalenderItems(CalendarAgendaItemsListModel.CalendarAgendaItems model) {
        this.mCalenderItems = model;
    }

    public long getmDateInMs() {
        return mDateInMs;
    }

    public void setmDateInMs(long dateInMs) {
        this.mDateInMs = dateInMs;
    }

    @Override
    public String toString() {
        // The date in milliseconds is left out of this string form, so two instances differing
        // only by date print the same.
        return "AgendaCalendarViewModel{" +
                "mViewType=" + mViewType +
                ", mViewTitle='" + mViewTitle + '\'' +
                ", mCalenderItems=" + mCalenderItems +
                '}';
    }
}
