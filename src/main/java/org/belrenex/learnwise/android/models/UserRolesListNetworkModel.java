/*
 * Response wrapper for the role list: Gson maps "data" to DataList, and its "user_roles" object to
 * a UserRoleList whose own "data" array holds the roles.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * {@see UserRoleList}
 */
public class UserRolesListNetworkModel extends NetworkModel{
    @SerializedName("data")
    private DataList mDataList;

    static class DataList {
        @SerializedName("user_roles")
        private UserRoleList mUserRolesModel;

        public UserRoleList getmUserRolesList() {
            return mUserRolesModel;
        }

        public void setmUserRolesDataList(UserRoleList data) {
            this.mUserRolesModel = data;
        }
    }
}
