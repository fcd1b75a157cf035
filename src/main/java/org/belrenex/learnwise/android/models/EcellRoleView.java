/*
 * Pairs one role from EcellRoleListModel with a view type and a data type, so a list item carries
 * the role and how it is shown, and makes the item Parcelable.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EcellRoleView implements Parcelable {

    private int viewType;

    private int dataType;

    private EcellRoleListModel.EcellRole ecellRole;

    /**
     * Reads the two ints, view type first, then the role, matching writeToParcel; the role's class
     * loader is passed so its Creator can be found.
     */
    public EcellRoleView(Parcel in) {
        viewType = in.readInt();
        dataType = in.readInt();
        ecellRole = in.readParcelable(EcellRoleListModel.EcellRole.class.getClassLoader());
    }

    /**
     * Empty constructor for building items in code; both types start at 0 and the role at null.
     */
    public EcellRoleView() {

    }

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

    public EcellRoleListModel.EcellRole getEcellRole() {
        return ecellRole;
    }

    public void setEcellRole(EcellRoleListModel.EcellRole ecellRole) {
        this.ecellRole = ecellRole;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(viewType);
        parcel.writeInt(dataType);
        parcel.writeParcelable(ecellRole, flag);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EcellRoleView createFromParcel(Parcel in) {
            return new EcellRoleView(in);
        }

        public EcellRoleView[] newArray(int size) {
            return new EcellRoleView[size];
        }
    };
}
