/*
 * Extends an activity record with display-ready values: start date text, status text, participant
 * image list, past flag, completion date, and the action button's state, label and colours. These
 * values travel with the record through a Parcel. The parent's fields are read and written first
 * through super, then these nine values in a fixed order that the Parcel constructor and
 * writeToParcel share.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.adapters.EcellActivityAdapter2;

public class EcellActivityViewModel extends EcellActivityListModel.Activity implements Parcelable {

    private String viewStartDate;
    private String viewEventDateStatusText;
    /**
     * Starts as an empty list so the Parcel constructor has a list to fill; field initializers run
     * after super(in) and before the rest of that constructor's body.
     */
    private List<String> viewParticipantsImageList = new ArrayList<>();
    private boolean viewIsPastEvent;
    private String viewEventCompletedDate;
    private EcellActivityAdapter2.ActivityActionState viewEventActionBtnState;
    private String viewEventActionBtnText;
    private String viewEventActionBtnColor;
    private String viewEventActionBtnTextColor;


    public EcellActivityViewModel() {
        super();
        viewParticipantsImageList = new ArrayList<>();
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order: the parent part through
     * super(in), two strings, the image list, the flag as an int, a string, the serialized state
     * and three more strings.
     */
    public EcellActivityViewModel(Parcel in) {
        super(in);
        viewStartDate = in.readString();
        viewEventDateStatusText = in.readString();
        // Fills the list created by the field initializer instead of allocating a new one.
        in.readStringList(viewParticipantsImageList);
        // The boolean travels as an int: writeToParcel stores true as 1 and false as 0, so a
        // stored 1 reads back as true and 0 as false.
        viewIsPastEvent = in.readInt() == 1;
        viewEventCompletedDate = in.readString();
        // Read through Java serialization to match writeSerializable; the cast assumes the stored
        // object is an ActivityActionState, and a stored null comes back as null.
        viewEventActionBtnState = (EcellActivityAdapter2.ActivityActionState) in.readSerializable();
        viewEventActionBtnText = in.readString();
        viewEventActionBtnColor = in.readString();
        viewEventActionBtnTextColor = in.readString();
    }

    /**
     * Declared on this class so that unparcelling an EcellActivityViewModel runs this class's
     * Parcel constructor and restores the view fields as well.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellActivityViewModel createFromParcel(Parcel in) {
            return new EcellActivityViewModel(in);
        }

        @Override
        public EcellActivityViewModel[] newArray(int size) {
            return new EcellActivityViewModel[size];
        }
    };

    public EcellActivityAdapter2.ActivityActionState getViewEventActionBtnState() {
        return viewEventActionBtnState;
    }

    public void setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState viewEventActionBtnState) {
        this.viewEventActionBtnState = viewEventActionBtnState;
    }

    public String getViewStartDate() {
        return viewStartDate;
    }

    public void setViewStartDate(String viewStartDate) {
        this.viewStartDate = viewStartDate;
    }

    public String getViewEventDateStatusText() {
        return viewEventDateStatusText;
    }

    public void setViewEventDateStatusText(String viewEventDateStatusText) {
        this.viewEventDateStatusText = viewEventDateStatusText;
    }

    public List<String> getViewParticipantsImageList() {
        return viewParticipantsImageList;
    }

    public void setViewParticipantsImageList(List<String> viewParticipantsImageList) {
        this.viewParticipantsImageList = viewParticipantsImageList;
    }

    /**
     * isPastEvent/setPastEvent and isViewIsPastEvent/setViewIsPastEvent read and write the same
     * field, so a value set through one pair is seen through the other.
     */
    public boolean isPastEvent() {
        return viewIsPastEvent;
    }

    public void setPastEvent(boolean pastEvent) {
        viewIsPastEvent = pastEvent;
    }

    public String getViewEventCompletedDate() {
        return viewEventCompletedDate;
    }

    public void setViewEventCompletedDate(String viewEventCompletedDate) {
        this.viewEventCompletedDate = viewEventCompletedDate;
    }

    public boolean isViewIsPastEvent() {
        return viewIsPastEvent;
    }

    public void setViewIsPastEvent(boolean viewIsPastEvent) {
        this.viewIsPastEvent = viewIsPastEvent;
    }

    public String getViewEventActionBtnText() {
        return viewEventActionBtnText;
    }

    public void setViewEventActionBtnText(String viewEventActionBtnText) {
        this.viewEventActionBtnText = viewEventActionBtnText;
    }

    public String getViewEventActionBtnColor() {
        return viewEventActionBtnColor;
    }

    public void setViewEventActionBtnColor(String viewEventActionBtnColor) {
        this.viewEventActionBtnColor = viewEventActionBtnColor;
    }

    public String getViewEventActionBtnTextColor() {
        return viewEventActionBtnTextColor;
    }

    public void setViewEventActionBtnTextColor(String viewEventActionBtnTextColor) {
        this.viewEventActionBtnTextColor = viewEventActionBtnTextColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first because the Parcel constructor calls super(in) before it
        // reads anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(viewStartDate);
        dest.writeString(viewEventDateStatusText);
        dest.writeStringList(viewParticipantsImageList);
        dest.writeInt(viewIsPastEvent ? 1 : 0);
        dest.writeString(viewEventCompletedDate);
        dest.writeSerializable(viewEventActionBtnState);
        dest.writeString(viewEventActionBtnText);
        dest.writeString(viewEventActionBtnColor);
        dest.writeString(viewEventActionBtnTextColor);
    }
}
