/*
 * Describes one permission with an id, a name and a mobile listing status, which Gson fills from
 * the keys in the annotations. It implements Parcelable by writing the three strings in a fixed
 * order and reading them back in that order. This lets instances be rebuilt from a Parcel,
 * including inside the typed lists of RolesAndPermissionsNetworkModel.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermissionModel implements Parcelable {

    @SerializedName("id")
    private String permissionId;

    @SerializedName("permission_name")
    private String permissionName;

    @SerializedName("mobile_listing_status")
    private String mobileListingStatus;

    /**
     * Public, unlike the protected parcel constructors of the other models. It reads id, name and
     * status in the order writeToParcel writes them. Since it is the only constructor, no instance
     * can be created with new without a Parcel.
     */
    public PermissionModel(Parcel parcel){
        permissionId = parcel.readString();
        permissionName = parcel.readString();
        mobileListingStatus = parcel.readString();
    }
    public static final Parcelable.Creator<PermissionModel> CREATOR
            = new Parcelable.Creator<PermissionModel>() {
        public PermissionModel createFromParcel(Parcel in) {
            return new PermissionModel(in);
        }

        public PermissionModel[] newArray(int size) {
            return new PermissionModel[size];
        }
    };

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permissionId);
        dest.writeString(permissionName);
        dest.writeString(mobileListingStatus);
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
        return "PermissionModel{" +
                "permissionId='" + permissionId + '\'' +
                ", permissionName='" + permissionName + '\'' +
                ", mobileListingStatus='" + mobileListingStatus + '\'' +
                '}';
    }
}
