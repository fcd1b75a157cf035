/*
 * Holds a list of activity templates from the data key and makes both the list and each template
 * Parcelable. The outer model writes the list with writeList, which records each element's class
 * name and its own Parcel fields, and reads it back with readArrayList using the template class
 * loader. Each template writes eight strings and then two nested Parcelables, a level and a type,
 * and its Parcel constructor must read them in that same order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EcellActivityTemplateDataModel implements Parcelable {

    @SerializedName(value = "data")
    private List<EcellActivityTemplate> ecellActivityTemplateList;

    public EcellActivityTemplateDataModel(Parcel in) {
        // readArrayList needs a class loader that can find EcellActivityTemplate, since writeList
        // stored each element as a Parcelable tagged with its class name.
        this.ecellActivityTemplateList = in.readArrayList(EcellActivityTemplate.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        public EcellActivityTemplateDataModel createFromParcel(Parcel source) {
            return new EcellActivityTemplateDataModel(source);
        }

        public EcellActivityTemplateDataModel[] newArray(int size) {
            return new EcellActivityTemplateDataModel[size];
        }
    };

    public List<EcellActivityTemplate> getEcellActivityTemplateList() {
        return ecellActivityTemplateList;
    }

    public void setEcellActivityTemplateList(List<EcellActivityTemplate> ecellActivityTemplateList) {
        this.ecellActivityTemplateList = ecellActivityTemplateList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each template in the list is written through its own writeToParcel, after its class
        // name.
        dest.writeList(ecellActivityTemplateList);
    }

    /**
     * Static nested, so it can be built from a Parcel or by Gson on its own.
     */
    public static class EcellActivityTemplate implements Parcelable {

        @SerializedName(value = "id")
        private String id;

        @SerializedName(value = "name")
        private String name;

        @SerializedName(value = "short_description")
        private String shortDesc;

        @SerializedName(value = "description")
        private String description;

        @SerializedName(value = "instruction")
        private String instruction;

        @SerializedName(value = "selection_criteria")
        private String seleCriteria;

        @SerializedName(value = "logo_image")
        private String logoImage;

        @SerializedName(value = "cover_photo")
        private String coverPhoto;

        /**
         * The JSON key ecell_activity_type fills a level object, while ecell_activity_group below
         * fills the EcellActivityType field; keep these keys as they are when renaming fields.
         */
        @SerializedName(value = "ecell_activity_type")
        private EcellActivityLevelListModel.EcellActivityLevel ecellActivityLevel;

        @SerializedName(value = "ecell_activity_group")
        private EcellActivityType mEcellActivityType;

        /**
         * Strings come out as id, name, short description, description, instruction, selection
         * criteria, logo image and cover photo. The level and then the type follow, each rebuilt
         * with its own class loader.
         */
        public EcellActivityTemplate(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.shortDesc = in.readString();
            this.description = in.readString();
            this.instruction = in.readString();
            this.seleCriteria = in.readString();
            this.logoImage = in.readString();
            this.coverPhoto = in.readString();
            this.ecellActivityLevel = in.readParcelable(EcellActivityLevelListModel.EcellActivityLevel.class.getClassLoader());
            this.mEcellActivityType = in.readParcelable(EcellActivityType.class.getClassLoader());
        }

        public static final Creator CREATOR = new Creator() {
            public EcellActivityTemplate createFromParcel(Parcel source) {
                return new EcellActivityTemplate(source);
            }

            public EcellActivityTemplate[] newArray(int size) {
                return new EcellActivityTemplate[size];
            }
        };

        @Override
        public String toString() {
            return "EcellActivityTemplate{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", shortDesc='" + shortDesc + '\'' +
                    ", description='" + description + '\'' +
                    ", instruction='" + instruction + '\'' +
                    ", seleCriteria='" + seleCriteria + '\'' +
                    ", logoImage='" + logoImage + '\'' +
                    ", coverPhoto='" + coverPhoto + '\'' +
                    ", ecellActivityLevel=" + ecellActivityLevel +
                    ", mEcellActivityType=" + mEcellActivityType +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeString(shortDesc);
            parcel.writeString(description);
            parcel.writeString(instruction);
            parcel.writeString(seleCriteria);
            parcel.writeString(logoImage);
            parcel.writeString(coverPhoto);
            parcel.writeParcelable(ecellActivityLevel, i);
            parcel.writeParcelable(mEcellActivityType, i);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public void setShortDesc(String shortDesc) {
            this.shortDesc = shortDesc;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSeleCriteria() {
            return seleCriteria;
        }

        public void setSeleCriteria(String seleCriteria) {
            this.seleCriteria = seleCriteria;
        }

        public String getLogoImage() {
            return logoImage;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public EcellActivityLevelListModel.EcellActivityLevel getEcellActivityLevel() {
            return ecellActivityLevel;
        }

        public void setEcellActivityLevel(EcellActivityLevelListModel.EcellActivityLevel ecellActivityLevel) {
            this.ecellActivityLevel = ecellActivityLevel;
        }

        public EcellActivityType getmEcellActivityType() {
            return mEcellActivityType;
        }

        public void setmEcellActivityType(EcellActivityType mEcellActivityType) {
            this.mEcellActivityType = mEcellActivityType;
        }
    }
}
