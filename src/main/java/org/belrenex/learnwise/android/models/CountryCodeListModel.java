package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The country code list under the "country_code" key of the phone codes response; the entries sit
 * under its "data" key.
 */
public class CountryCodeListModel {

    @SerializedName("data")
    private List<CountryCode> countryList;

    public List<CountryCode> getCountryList() {
        return countryList;
    }

    /**
     * One country with its dial code, e.g. "Kenya" and "254".
     */
    public static class CountryCode {

        @SerializedName("country_name")
        private String countryName;

        @SerializedName("country_code")
        private String countryCode;

        public String getCountryName() {
            return countryName;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
