/*
 * Describes one program as Gson decodes it: id, name, description, logo URL, course type id, a
 * nested branding record and a splash-screen image list. The object can also pass through an
 * Android Parcel. The Parcel constructor and writeToParcel handle five strings and then two nested
 * Parcelables in one fixed order. BrandingInfo and BrandingImageList each write and read their own
 * fields through their own CREATORs. BrandingInfo holds an id and a brand name.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProgramBrandingModel implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("program_name")
    private String programName;

    @SerializedName("description")
    private String description;

    @SerializedName("program_logo")
    private String programLogoUrl;

    @SerializedName("course_type_id")
    private String courseTypeId;

    /**
     * Decoded from the nested "branding" object. It stays null when that key is absent, and a null
     * value also round-trips through the Parcel as null.
     */
    @SerializedName("branding")
    private BrandingInfo brandingInfo;

    /**
     * The "splash_screens" key is decoded into a BrandingImageList rather than a plain list.
     */
    @SerializedName("splash_screens")
    private BrandingImageList brandingImageListModel;

    public ProgramBrandingModel() {
    }

    /**
     * Sets only the id and the program name. The description, logo, course type and both nested
     * objects stay null.
     */
    public ProgramBrandingModel(String id, String programName) {
        this.programName = programName;
        this.id = id;
    }

    /**
     * Reads the five strings and then the two nested objects in exactly the order writeToParcel
     * writes them. Each nested read passes its class's loader so readParcelable can locate that
     * class's CREATOR.
     */
    public ProgramBrandingModel(Parcel in) {
        id = in.readString();
        programName = in.readString();
        description = in.readString();
        programLogoUrl = in.readString();
        courseTypeId = in.readString();
        brandingInfo = in.readParcelable(BrandingInfo.class.getClassLoader());
        brandingImageListModel = in.readParcelable(BrandingImageList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(programName);
        parcel.writeString(description);
        parcel.writeString(programLogoUrl);
        parcel.writeString(courseTypeId);
        parcel.writeParcelable(brandingInfo, i);
        parcel.writeParcelable(brandingImageListModel, i);
    }

    public String getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgramLogoUrl() {
        return programLogoUrl;
    }

    public void setProgramLogoUrl(String programLogoUrl) {
        this.programLogoUrl = programLogoUrl;
    }

    public BrandingImageList getBrandingImageListModel() {
        return brandingImageListModel;
    }

    public void setBrandingImageListModel(BrandingImageList brandingImageListModel) {
        this.brandingImageListModel = brandingImageListModel;
    }

    public BrandingInfo getBrandingInfo() {
        return brandingInfo;
    }

    public void setBrandingInfo(BrandingInfo brandingInfo) {
        this.brandingInfo = brandingInfo;
    }

    /**
     * A typed creator, so createFromParcel and newArray return ProgramBrandingModel values
     * directly.
     */
    public static final Parcelable.Creator<ProgramBrandingModel> CREATOR = new Parcelable.Creator<ProgramBrandingModel>() {
        public ProgramBrandingModel createFromParcel(Parcel in) {
            return new ProgramBrandingModel(in);
        }

        public ProgramBrandingModel[] newArray(int size) {
            return new ProgramBrandingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class BrandingInfo implements Parcelable {

        @SerializedName("id")
        private String id;

        @SerializedName("brand_name")
        private String brandName;

        /**
         * Package-private, so only code in this package, including its CREATOR, can rebuild it
         * from a Parcel. It reads the id and then the brand name, matching writeToParcel.
         */
        BrandingInfo(Parcel in) {
            id = in.readString();
            brandName = in.readString();
        }

        public BrandingInfo() {}

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        @Override
        public String toString() {
            return "BrandingInfo{" +
                    "id='" + id + '\'' +
                    ", brandName='" + brandName + '\'' +
                    '}';
        }

        public static final Creator CREATOR = new Creator() {

            @Override
            public BrandingInfo createFromParcel(Parcel source) {
                return new BrandingInfo(source);
            }

            @Override
            public BrandingInfo[] newArray(int size) {
                return new BrandingInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(brandName);
        }
    }
}
