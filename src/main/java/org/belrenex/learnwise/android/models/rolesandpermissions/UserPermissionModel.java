/*
 * Uses the same JSON keys and the same three-string parcel layout as PermissionModel.
 * RolesAndPermissionsNetworkModel uses it for the "userPermissions" list rather than
 * "availablePermissions". Gson fills the id, name and status, and the Parcelable methods write and
 * read those strings in one order, so a list of these can cross a Parcel through CREATOR.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserPermissionModel implements Parcelable {

    @SerializedName("id")
    private String permissionId;

    @SerializedName("permission_name")
    private String permissionName;

    @SerializedName("mobile_listing_status")
    private String mobileListingStatus;

    /**
     * Protected, so code outside the package builds instances from a Parcel through CREATOR. It
     * reads id, name and status in the order writeToParcel writes them; changing one order without
     * the other would shift each value into a neighbouring field.
     */
    protected UserPermissionModel(Parcel in) {
        permissionId = in.readString();
        permissionName = in.readString();
        mobileListingStatus = in.readString();
    }

    public static final Creator<UserPermissionModel> CREATOR = new Creator<UserPermissionModel>() {
        @Override
        public UserPermissionModel createFromParcel(Parcel in) {
            return new UserPermissionModel(in);
        }

        @Override
        public UserPermissionModel[] newArray(int size) {
            return new UserPermissionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter names differ from those in the other models, but the arguments are the same:
     * the target Parcel and the write flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(permissionId);
        parcel.writeString(permissionName);
        parcel.writeString(mobileListingStatus);
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getMobileListingStatus() {
        return mobileListingStatus;
    }

    public void setMobileListingStatus(String mobileListingStatus) {
        this.mobileListingStatus = mobileListingStatus;
    }

    @Override
    public String toString() {
        return "UserPermissionModel{" +
                "permissionId='" + permissionId + '\'' +
                ", permissionName='" + permissionName + '\'' +
                ", mobileListingStatus='" + mobileListingStatus + '\'' +
                '}';
    }

}
