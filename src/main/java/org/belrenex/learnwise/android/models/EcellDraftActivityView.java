/*
 * Pairs an activity with two int codes, a view type and a data type, for passing through a Parcel.
 * The two ints are written first and then the activity as a nested Parcelable, and the Parcel
 * constructor reads them back in that order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EcellDraftActivityView implements Parcelable {

    private int viewType;
    private int dataType;
    /**
     * writeParcelable records the concrete class, so an EcellActivityViewModel stored here comes
     * back as that subclass, with its view fields.
     */
    private EcellActivityListModel.Activity ecellEvent;


    public EcellDraftActivityView(Parcel in) {
        viewType = in.readInt();
        dataType = in.readInt();
        ecellEvent = in.readParcelable(EcellActivityListModel.Activity.class.getClassLoader());
    }

    /**
     * Leaves both ints at 0 and the activity null until the setters run.
     */
    public EcellDraftActivityView() {

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellDraftActivityView createFromParcel(Parcel in) {
            return new EcellDraftActivityView(in);
        }

        @Override
        public EcellDraftActivityView[] newArray(int size) {
            return new EcellDraftActivityView[size];
        }
    };

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public EcellActivityListModel.Activity getEcellEvent() {
        return ecellEvent;
    }

    public void setEcellEvent(EcellActivityListModel.Activity ecellEvent) {
        this.ecellEvent = ecellEvent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeInt(dataType);
        dest.writeParcelable(ecellEvent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
