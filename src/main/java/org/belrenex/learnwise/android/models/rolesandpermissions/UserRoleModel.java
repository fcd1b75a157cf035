/*
 * Describes a role with its ids, names, program, mobile status, timestamps and a list of
 * PermissionListModel entries, which Gson fills from the snake_case keys in the annotations. Its
 * Parcelable methods write the nine strings in declaration order and then the permission list as a
 * typed list. The parcel constructor reads them back in the same sequence.
 * RolesAndPermissionsNetworkModel and RolesAndPermissionModel hold lists of these roles, and
 * EcellRoleAndPermisionList rebuilds them from a Parcel through CREATOR.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.PermissionListModel;

public class UserRoleModel implements Parcelable {

    @SerializedName("id")
    private String roleId;

    @SerializedName("role_name")
    private String roleName;

    /**
     * roleTempName and roleTempNameId come from different keys, role_temp_name and
     * ecell_role_template_id, and hold separate values.
     */
    @SerializedName("role_temp_name")
    private String roleTempName;

    @SerializedName("program_id")
    private String programId;

    @SerializedName("mobile_listing_status")
    private String mobileStatus;

    @SerializedName("ecell_role_template_id")
    private String roleTempNameId;

    @SerializedName("ecell_role_type_id")
    private String roleTypeId;

    /**
     * Timestamps are kept as the raw strings from the response, and nothing here parses them.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Written last and read last in the parcel, after all nine strings. Its elements pass through
     * PermissionListModel.CREATOR.
     */
    @SerializedName("permissions")
    private List<PermissionListModel> permissionListModel;

    /**
     * Reads strictly in the write order: roleId first, then roleName, and so on down to updatedAt.
     * A new field therefore needs its read and its write added at the same position in both
     * methods, or every later field would receive its neighbour's value.
     */
    protected UserRoleModel(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        roleTempName = in.readString();
        programId = in.readString();
        mobileStatus = in.readString();
        roleTempNameId = in.readString();
        roleTypeId = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        // A null list written by writeTypedList comes back as null, and an empty one comes back as
        // an empty ArrayList.
        permissionListModel = in.createTypedArrayList(PermissionListModel.CREATOR);
    }

    /**
     * Android finds this field by its exact public static name, both for a single role and for the
     * createTypedArrayList call in EcellRoleAndPermisionList.
     */
    public static final Creator<UserRoleModel> CREATOR = new Creator<UserRoleModel>() {
        @Override
        public UserRoleModel createFromParcel(Parcel in) {
            return new UserRoleModel(in);
        }

        @Override
        public UserRoleModel[] newArray(int size) {
            return new UserRoleModel[size];
        }
    };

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

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(String mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public String getRoleTempNameId() {
        return roleTempNameId;
    }

    public void setRoleTempNameId(String roleTempNameId) {
        this.roleTempNameId = roleTempNameId;
    }

    public String getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(String roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setPermissionListModel(List<PermissionListModel> permissionListModel) {
        this.permissionListModel = permissionListModel;
    }

    /**
     * Returns 0, reporting no file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleTempName);
        dest.writeString(programId);
        dest.writeString(mobileStatus);
        dest.writeString(roleTempNameId);
        dest.writeString(roleTypeId);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeTypedList(permissionListModel);
    }

    /**
     * Includes the permission list, whose text comes from each PermissionListModel's own toString.
     */
    @Override
    public String toString() {
        return "UserRoleModel{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleTempName='" + roleTempName + '\'' +
                ", programId='" + programId + '\'' +
                ", mobileStatus='" + mobileStatus + '\'' +
                ", roleTempNameId='" + roleTempNameId + '\'' +
                ", roleTypeId='" + roleTypeId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", permissionListModel=" + permissionListModel +
                '}';
    }
}
