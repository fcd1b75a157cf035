/*
 * Maps a response whose "data" object carries two role lists onto the fields NetworkModel
 * supplies; Gson reads the lists from the "leader" and "adviser" keys. The inner EcellRoleDataList
 * holds that pair and is Parcelable, so both lists can travel together in a Parcel. Its Parcel
 * constructor must read in the same order that writeToParcel writes.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EcellLeaderRolesNetworkModel extends NetworkModel {

    @SerializedName(value = "data")
    private EcellRoleDataList mEcellRoleDataList;

    public EcellRoleDataList getmEcellRoleDataList() {
        return mEcellRoleDataList;
    }

    public void setmEcellRoleDataList(EcellRoleDataList mEcellRoleDataList) {
        this.mEcellRoleDataList = mEcellRoleDataList;
    }

    public static class EcellRoleDataList implements Parcelable {
        @SerializedName(value = "leader")
        private EcellRoleListModel ecellLeaderRoleListModel;

        @SerializedName(value = "adviser")
        private EcellRoleListModel advisoryRoleListModel;

        /**
         * Reads the leader list first and the adviser list second, matching writeToParcel;
         * changing one order without the other would put each list in the other's field.
         */
        public EcellRoleDataList(Parcel parcel) {
            ecellLeaderRoleListModel = parcel.readParcelable(EcellRoleListModel.class.getClassLoader());
            advisoryRoleListModel = parcel.readParcelable(EcellRoleListModel.class.getClassLoader());
        }

        public EcellRoleListModel getEcellLeaderRoleListModel() {
            return ecellLeaderRoleListModel;
        }

        public void setEcellLeaderRoleListModel(EcellRoleListModel ecellLeaderRoleListModel) {
            this.ecellLeaderRoleListModel = ecellLeaderRoleListModel;
        }

        public EcellRoleListModel getAdvisoryRoleListModel() {
            return advisoryRoleListModel;
        }

        public void setAdvisoryRoleListModel(EcellRoleListModel advisoryRoleListModel) {
            this.advisoryRoleListModel = advisoryRoleListModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeParcelable(ecellLeaderRoleListModel, flag);
            parcel.writeParcelable(advisoryRoleListModel, flag);
        }

        /**
         * Rebuilds an instance through the Parcel constructor; newArray only allocates, leaving
         * every slot null.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public EcellRoleDataList createFromParcel(Parcel in) {
                return new EcellRoleDataList(in);
            }

            public EcellRoleDataList[] newArray(int size) {
                return new EcellRoleDataList[size];
            }
        };
    }
}
