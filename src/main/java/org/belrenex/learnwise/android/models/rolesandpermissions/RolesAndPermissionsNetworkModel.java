/*
 * Gson maps the response's "data" object into EcellRoleAndPermisionList, which holds three lists:
 * user roles, available permissions and user permissions. That nested class is Parcelable, and it
 * hands each element to the element type's own CREATOR and writeToParcel. This way a whole tree of
 * roles, their permission lists and the permissions passes through one Parcel. The outer toString
 * embeds the inner one.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class RolesAndPermissionsNetworkModel extends NetworkModel {

    @SerializedName("data")
    private EcellRoleAndPermisionList mEcellRoleAndPermisionList;


    public EcellRoleAndPermisionList getmEcellRoleAndPermisionList() {
        return mEcellRoleAndPermisionList;
    }

    public void setmEcellRoleAndPermisionList(EcellRoleAndPermisionList mEcellRoleAndPermisionList) {
        this.mEcellRoleAndPermisionList = mEcellRoleAndPermisionList;
    }

    public static class EcellRoleAndPermisionList implements Parcelable {

        /**
         * These keys are camelCase, unlike the snake_case keys inside the element classes, so each
         * annotation string must be kept exactly as the response spells it.
         */
        @SerializedName("userRoles")
        private List<UserRoleModel> userRolesList;

        @SerializedName("availablePermissions")
        private List<PermissionModel> availablePermissionsList;

        @SerializedName("userPermissions")
        private List<UserPermissionModel> userPermissionModelList;

        /**
         * Reads the three lists in the order writeToParcel writes them. Each createTypedArrayList
         * reads a count and then that many elements through the given CREATOR. For example, a
         * count of 2 roles consumes exactly two UserRoleModel layouts before the available
         * permissions begin.
         */
        protected EcellRoleAndPermisionList(Parcel in) {
            userRolesList = in.createTypedArrayList(UserRoleModel.CREATOR);
            availablePermissionsList = in.createTypedArrayList(PermissionModel.CREATOR);
            userPermissionModelList = in.createTypedArrayList(UserPermissionModel.CREATOR);
        }

        public static final Creator<EcellRoleAndPermisionList> CREATOR = new Creator<EcellRoleAndPermisionList>() {
            @Override
            public EcellRoleAndPermisionList createFromParcel(Parcel in) {
                return new EcellRoleAndPermisionList(in);
            }

            @Override
            public EcellRoleAndPermisionList[] newArray(int size) {
                return new EcellRoleAndPermisionList[size];
            }
        };

        public List<UserRoleModel> getUserRolesList() {
            return userRolesList;
        }

        public void setUserRolesList(List<UserRoleModel> userRolesList) {
            this.userRolesList = userRolesList;
        }

        public List<PermissionModel> getAvailablePermissionsList() {
            return availablePermissionsList;
        }

        public void setAvailablePermissionsList(List<PermissionModel> availablePermissionsList) {
            this.availablePermissionsList = availablePermissionsList;
        }

        public List<UserPermissionModel> getUserPermissionModelList() {
            return userPermissionModelList;
        }

        public void setUserPermissionModelList(List<UserPermissionModel> userPermissionModelList) {
            this.userPermissionModelList = userPermissionModelList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the size and then each element's own writeToParcel output. A
            // null list is written as a count of -1 and is read back as null.
            dest.writeTypedList(userRolesList);
            dest.writeTypedList(availablePermissionsList);
            dest.writeTypedList(userPermissionModelList);
        }

        /**
         * Returns 0, reporting no special contents such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "EcellRoleAndPermisionList{" +
                    "userRolesList=" + userRolesList +
                    ", availablePermissionsList=" + availablePermissionsList +
                    ", userPermissionModelList=" + userPermissionModelList +
                    '}';
        }

    }

    @Override
    public String toString() {
        return "RolesAndPermissionsNetworkModel{" +
                "mEcellRoleAndPermisionList=" + mEcellRoleAndPermisionList +
                '}';
    }
}
