/*
 * Holds a user's permissions in an e-cell as a list that Gson fills from the data key. The list is
 * Parcelable both as a whole and per entry. writeToParcel never writes a null list, so after a
 * parcel round trip the list is always present, even if it was null before. Each Permission writes
 * its int id and then its name, and the list is rebuilt through Permission.CREATOR.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions a user holds in an e-cell, as the server sends them under "permission" or
 * "permissions": {"data": [{"id": .., "name": ..}]}.
 */
public class PermissionListModel implements Parcelable {

    /**
     * The field has no initializer, so it is null when the JSON has no data key or when Gson never
     * filled the object.
     */
    @SerializedName("data")
    private List<Permission> permissionList;

    public PermissionListModel() {
    }

    protected PermissionListModel(Parcel in) {
        // Rebuilds every entry through Permission.CREATOR. The writer never writes a null list, so
        // the result here is a list, possibly empty, and not null.
        permissionList = in.createTypedArrayList(Permission.CREATOR);
    }

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Replaces null with an empty list. A model that was parsed without permissions therefore
        // reads back with an empty list instead of null.
        dest.writeTypedList(permissionList == null ? new ArrayList<Permission>() : permissionList);
    }

    /**
     * Parcel finds this CREATOR by reflection when a PermissionListModel is read back.
     */
    public static final Parcelable.Creator<PermissionListModel> CREATOR = new Parcelable.Creator<PermissionListModel>() {
        @Override
        public PermissionListModel createFromParcel(Parcel in) {
            return new PermissionListModel(in);
        }

        @Override
        public PermissionListModel[] newArray(int size) {
            return new PermissionListModel[size];
        }
    };

    @Override
    public String toString() {
        // The list's own toString calls Permission.toString for each entry, so the output shows
        // every id and name.
        return "PermissionListModel{permissionList=" + permissionList + '}';
    }

    /**
     * One permission; the id is compared with StatusTypes.EcellPermission values.
     */
    public static class Permission implements Parcelable {

        /**
         * The id is an int, so a missing or null id in the JSON leaves it at 0.
         */
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        public Permission() {
        }

        /**
         * Reads the id and then the name, in the order writeToParcel writes them.
         */
        protected Permission(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            // A null name is written as null and reads back as null.
            dest.writeString(name);
        }

        /**
         * Permission.CREATOR is also what the outer list passes to createTypedArrayList, so it
         * must stay public static final.
         */
        public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
            @Override
            public Permission createFromParcel(Parcel in) {
                return new Permission(in);
            }

            @Override
            public Permission[] newArray(int size) {
                return new Permission[size];
            }
        };

        @Override
        public String toString() {
            // Shows both values, for example id=3 and name in quotes.
            return "Permission{id=" + id + ", name='" + name + "'}";
        }
    }
}
