/*
 * Maps a list of activity levels from the data key, where each level has an id and a type name.
 * EcellActivityLevel is Parcelable as two strings, id then name, and it is also nested inside
 * templates in EcellActivityTemplateDataModel.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EcellActivityLevelListModel {

    public List<EcellActivityLevel> getEcellActivityLevelList() {
        return ecellActivityLevelList;
    }

    public void setEcellActivityLevelList(List<EcellActivityLevel> ecellActivityLevelList) {
        this.ecellActivityLevelList = ecellActivityLevelList;
    }

    @SerializedName(value = "data")
    private List<EcellActivityLevel> ecellActivityLevelList;

    public static class EcellActivityLevel implements android.os.Parcelable {

        /**
         * The id key is stored as typeId, and the ecell_activity_type_name key as
         * activityLevelName.
         */
        @SerializedName(value = "id")
        private String typeId;

        @SerializedName(value = "ecell_activity_type_name")
        private String activityLevelName;

        /**
         * Kept alongside the Parcel constructor so an empty level can be built and then filled
         * through the setters.
         */
        public EcellActivityLevel() {
            //Default Constructor
        }

        /**
         * Reads typeId and then activityLevelName, the same order writeToParcel uses.
         */
        public EcellActivityLevel(Parcel in) {
            typeId = in.readString();
            activityLevelName = in.readString();
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public EcellActivityLevel createFromParcel(Parcel in) {
                return new EcellActivityLevel(in);
            }

            @Override
            public EcellActivityLevel[] newArray(int size) {
                return new EcellActivityLevel[size];
            }
        };

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getActivityLevelName() {
            return activityLevelName;
        }

        public void setActivityLevelName(String activityLevelName) {
            this.activityLevelName = activityLevelName;
        }

        @Override
        public String toString() {
            return "EcellActivityTypes{" +
                    "typeId=" + typeId +
                    ", activityTypeName='" + activityLevelName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(typeId);
            dest.writeString(activityLevelName);

        }
    }
}
