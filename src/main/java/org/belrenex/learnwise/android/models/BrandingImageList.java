/*
 * Gson fills the list of branding images from a JSON "data" array, and the object moves between
 * Android components as a Parcel. The outer class writes its entries with writeTypedList and reads
 * them back with readTypedList, using BrandingImage.CREATOR to rebuild each one. Each
 * BrandingImage writes and reads three strings in a fixed order: id, imageUrl, imageType. Changing
 * that order on only one side shifts values between fields.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrandingImageList implements Parcelable {

    /**
     * The list starts as an empty ArrayList, so the Parcel constructor can fill it in place. The
     * setter replaces it with whatever list it is given.
     */
    @SerializedName("data")
    private List<BrandingImage> brandingImageList = new ArrayList<>();

    public static final Creator CREATOR = new Creator() {
        @Override
        public BrandingImageList createFromParcel(Parcel in) {
            return new BrandingImageList(in);
        }

        @Override
        public BrandingImageList[] newArray(int size) {
            return new BrandingImageList[size];
        }
    };

    BrandingImageList(Parcel in) {
        // readTypedList fills the existing list rather than creating one, so the list must already
        // exist before the read; the field initializer provides it.
        this();
        // BrandingImage.CREATOR rebuilds each entry through the BrandingImage(Parcel) constructor.
        in.readTypedList(brandingImageList, BrandingImage.CREATOR);
    }

    BrandingImageList() {
    }

    public List<BrandingImage> getBrandingImageList() {
        return brandingImageList;
    }

    public void setBrandingImageList(List<BrandingImage> mBrandingImageList) {
        this.brandingImageList = mBrandingImageList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(brandingImageList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class BrandingImage implements Parcelable {

        @SerializedName("id")
        private String id;

        @SerializedName("splash_screen")
        private String imageUrl;

        /**
         * The type arrives as a String even though the JSON key names an id, and it is kept as
         * that raw String.
         */
        @SerializedName("program_splash_screen_type_id")
        private String imageType;


        public static final Creator CREATOR = new Creator() {
            @Override
            public BrandingImage createFromParcel(Parcel in) {
                return new BrandingImage(in);
            }

            @Override
            public BrandingImage[] newArray(int size) {
                return new BrandingImage[size];
            }
        };

        public BrandingImage() {
        }


        /**
         * This constructor leaves imageType null, and writeToParcel writes that null as it is.
         */
        public BrandingImage(String id, String imageUrl) {
            this.id = id;
            this.imageUrl = imageUrl;
        }

        /**
         * Reads the strings in exactly the order writeToParcel writes them.
         */
        public BrandingImage(Parcel in) {
            id = in.readString();
            imageUrl = in.readString();
            imageType = in.readString();
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String mImageUrl) {
            this.imageUrl = mImageUrl;
        }


        public String getImageType() {
            return imageType;
        }

        public void setImageType(String mImageType) {
            this.imageType = mImageType;
        }


        @Override
        public String toString() {
            return "BrandingImage{" +
                    "id='" + id + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", imageType='" + imageType + '\'' +
                    '}';
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(imageUrl);
            dest.writeString(imageType);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


}
