/*
 * Pairs one EcellLeader with a view type, a title and a data type, so a single item carries both
 * the leader and how it is to be shown, and makes the whole item Parcelable.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EcellLeaderView implements Parcelable{

    private int viewType;

    private String viewTitle;

    private int dataType;

    private EcellLeader ecellLeader;

    /**
     * Reads int, string, int, then the leader, the exact order writeToParcel writes them; a Parcel
     * has no field names, so any mismatch shifts every later value.
     */
    public EcellLeaderView(Parcel parcel) {
        viewType = parcel.readInt();
        viewTitle = parcel.readString();
        dataType = parcel.readInt();
        ecellLeader = parcel.readParcelable(EcellLeader.class.getClassLoader());
    }

    /**
     * Empty constructor for building items in code; both ints start at 0 and the title and leader
     * at null until set.
     */
    public EcellLeaderView() {

    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public EcellLeader getEcellLeader() {
        return ecellLeader;
    }

    public void setEcellLeader(EcellLeader ecellLeader) {
        this.ecellLeader = ecellLeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(viewType);
        parcel.writeString(viewTitle);
        parcel.writeInt(dataType);
        parcel.writeParcelable(ecellLeader , flag);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EcellLeaderView createFromParcel(Parcel in) {
            return new EcellLeaderView(in);
        }

        public EcellLeaderView[] newArray(int size) {
            return new EcellLeaderView[size];
        }
    };
}
