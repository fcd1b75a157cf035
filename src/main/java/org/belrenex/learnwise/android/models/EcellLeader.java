/*
 * User record extended with the person's e-cell role and a list of roles, which Gson reads from
 * "user_role" and "user_role_list". Parcelling writes the User fields first through super and then
 * the two role objects, and the Parcel constructor reads them back in that order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EcellLeader extends User implements Parcelable {

    @SerializedName("user_role")
    private EcellRoleListModel.EcellRole ecellRole;

    @SerializedName("user_role_list")
    private EcellRoleListModel ecellRoleListModel;


    /**
     * Declared on this class so that unparcelling an EcellLeader builds an EcellLeader with its
     * role fields, not just the User part.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public EcellLeader createFromParcel(Parcel in) {
            return new EcellLeader(in);
        }

        @Override
        public EcellLeader[] newArray(int size) {
            return new EcellLeader[size];
        }
    };

    /**
     * super(in) must come first because super.writeToParcel wrote the User part first.
     */
    public EcellLeader(Parcel in) {
        super(in);
        ecellRole = in.readParcelable(EcellRoleListModel.EcellRole.class.getClassLoader());
        ecellRoleListModel = in.readParcelable(EcellRoleListModel.class.getClassLoader());
    }

    /**
     * Used when fields are set later through setters; both role fields start as null.
     */
    public EcellLeader() {

    }

    public EcellRoleListModel.EcellRole getEcellRole() {
        return ecellRole;
    }

    public void setEcellRole(EcellRoleListModel.EcellRole ecellRole) {
        this.ecellRole = ecellRole;
    }

    public EcellRoleListModel getEcellRoleListModel() {
        return ecellRoleListModel;
    }

    public void setEcellRoleListModel(EcellRoleListModel ecellRoleListModel) {
        this.ecellRoleListModel = ecellRoleListModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(ecellRole, flags);
        dest.writeParcelable(ecellRoleListModel, flags);
    }
}
