package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The countries object of the sorted countries response: its "data" list holds each country with
 * the languages offered there.
 */
public class Countries {

    @SerializedName("data")
    private List<CountryData> countryDataList;

    public List<CountryData> getCountryDataList() {
        return countryDataList;
    }

    public static class CountryData {

        @SerializedName("name")
        private String name;

        @SerializedName("languages")
        private LanguageList languages;

        public String getName() {
            return name;
        }

        public LanguageList getLanguages() {
            return languages;
        }
    }
}
