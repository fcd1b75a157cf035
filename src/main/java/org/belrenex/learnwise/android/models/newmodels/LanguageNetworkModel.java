/*
 * Maps the JSON "data" object to CountryResponseModel, whose "countries" key is in turn mapped to
 * a Countries object.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class LanguageNetworkModel extends NetworkModel {

    @SerializedName("data")
    private CountryResponseModel countryResponseModel;






    public CountryResponseModel getCountryResponseModel() {
        return countryResponseModel;
    }

    public void setCountryResponseModel(CountryResponseModel countryResponseModel) {
        this.countryResponseModel = countryResponseModel;
    }

    @Override
    public String toString() {
        return "LanguageNetworkModel{" +
                "countryResponseModel=" + countryResponseModel +
                '}';
    }

    /**
     * A non-static inner class, so code that creates one needs an enclosing LanguageNetworkModel
     * instance, written as outer.new CountryResponseModel().
     */
    public class CountryResponseModel{
                @SerializedName("countries")
         private Countries countries;

        public Countries getCountries() {
            return countries;
        }

        public void setCountries(Countries countries) {
            this.countries = countries;
        }

        @Override
        public String toString() {
            return "CountryResponseModel{" +
                    "countries=" + countries +
                    '}';
        }
    }
}
