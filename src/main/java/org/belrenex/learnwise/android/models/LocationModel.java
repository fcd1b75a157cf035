/*
 * Small city/country pair that Gson can parse from JSON and that Parcel can carry between
 * components. Both fields are written as strings in a fixed order, city first, and read back in
 * that order.
 */
package org.belrenex.learnwise.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A place: an institute's "address" or an e-cell's "ecell_location".
 */
public class LocationModel implements Parcelable {

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    public LocationModel() {
    }

    /**
     * Reads city before country, matching writeToParcel; reversing either method would swap the
     * two values.
     */
    protected LocationModel(Parcel in) {
        city = in.readString();
        country = in.readString();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Country is the only field with a setter, so city can only come from JSON or a parcel.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a location with a missing city or country survives the
        // round trip as null.
        dest.writeString(city);
        dest.writeString(country);
    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    @Override
    public String toString() {
        // Null fields appear as the text null inside the quotes.
        return "LocationModel{city='" + city + "', country='" + country + "'}";
    }
}
