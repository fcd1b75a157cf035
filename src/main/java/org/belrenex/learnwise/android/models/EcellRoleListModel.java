/*
 * Holds the role entries Gson reads from a "data" array and carries them through a Parcel as a
 * typed list. Each EcellRole keeps an id, a name, a second name, a template role id and its
 * permissions. It writes them to a Parcel in a fixed order that its Parcel constructor reads back.
 * Roles also carry a view type that only code sets, and the role list passes by reference through
 * its getter and setter.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcellRoleListModel implements Parcelable {

    public EcellRoleListModel(Parcel in) {
        // readTypedList fills an existing list
        ecellRoleList = new ArrayList<>();
        in.readTypedList(ecellRoleList, EcellRole.CREATOR);
    }

    /**
     * Uses writeTypedList so each role is written through its own writeToParcel; the constructor
     * reads them back with EcellRole.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(ecellRoleList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EcellRoleListModel createFromParcel(Parcel in) {
            return new EcellRoleListModel(in);
        }

        public EcellRoleListModel[] newArray(int size) {
            return new EcellRoleListModel[size];
        }
    };

    public static class EcellRole implements Parcelable{
        @SerializedName(value = "id")
        private String roleId;

        @SerializedName(value = "role_name")
        private String roleName;

        @SerializedName(value = "role_temp_name")
        private String roleTempName;

        @SerializedName(value = "ecell_template_role_id")
        private String templateRoleId;

        @SerializedName(value = "permissions")
        private PermissionListModel permissionListModel;

        private int mGetViewType;

        public EcellRole() {

        }

        /**
         * Reads the four strings in the order roleId, roleName, roleTempName, templateRoleId, then
         * the permissions, as writeToParcel writes them.
         */
        public EcellRole(Parcel in) {
            roleId = in.readString();
            roleName = in.readString();
            roleTempName = in.readString();
            templateRoleId = in.readString();
            permissionListModel = in.readParcelable(PermissionListModel.class.getClassLoader());
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleTempName() {
            return roleTempName;
        }

        public void setRoleTempName(String roleTempName) {
            this.roleTempName = roleTempName;
        }

        public String getTemplateRoleId() {
            return templateRoleId;
        }

        public void setTemplateRoleId(String templateRoleId) {
            this.templateRoleId = templateRoleId;
        }

        public PermissionListModel getPermissionListModel() {
            return permissionListModel;
        }

        public void setPermissionListModel(PermissionListModel permissionListModel) {
            this.permissionListModel = permissionListModel;
        }

        public int getmGetViewType() {
            return mGetViewType;
        }

        public void setmGetViewType(int mGetViewType) {
            this.mGetViewType = mGetViewType;
        }


        /**
         * Lists every field for logging, including mGetViewType, with the permissions shown
         * through PermissionListModel's own toString; a null field prints as null.
         */
        @Override
        public String toString() {
            return "EcellRole{" +
                    "roleId='" + roleId + '\'' +
                    ", roleName='" + roleName + '\'' +
                    ", roleTempName='" + roleTempName + '\'' +
                    ", templateRoleId='" + templateRoleId + '\'' +
                    ", permissionListModel=" + permissionListModel +
                    ", mGetViewType=" + mGetViewType +
                    '}';
        }

        /**
         * Writes fields in the same order the Parcel constructor reads them; the flags pass on
         * unchanged to the permissions model.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(roleId);
            parcel.writeString(roleName);
            parcel.writeString(roleTempName);
            parcel.writeString(templateRoleId);
            parcel.writeParcelable(permissionListModel, i);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public EcellRole createFromParcel(Parcel in) {
                return new EcellRole(in);
            }

            public EcellRole[] newArray(int size) {
                return new EcellRole[size];
            }
        };
    }

    /**
     * Declared after the nested class but read by Gson from the "data" array like any field; the
     * Parcel constructor always replaces it with a new list.
     */
    @SerializedName(value = "data")
    private List<EcellRole> ecellRoleList;

    public List<EcellRole> getEcellRoleList() {
        return ecellRoleList;
    }

    public void setEcellRoleList(List<EcellRole> ecellRoleList) {
        this.ecellRoleList = ecellRoleList;
    }
}
