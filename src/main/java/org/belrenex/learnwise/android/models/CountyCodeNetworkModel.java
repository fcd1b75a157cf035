/*
 * Gson maps a response's "data" object into DataList, and its "country_code" key into a
 * CountryCodeListModel. The chain is read through getDataList().getCountryListModel(), and either
 * step is null when its key is missing.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class CountyCodeNetworkModel extends NetworkModel {

    @SerializedName("data")
    private DataList mDataList;

    public DataList getDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    public static class DataList {

        @SerializedName("country_code")
        private CountryCodeListModel countryList;

        /**
         * The accessor names differ from the field name countryList and from the JSON key; only
         * the annotation string ties the field to the JSON.
         */
        public CountryCodeListModel getCountryListModel(){
            return countryList;
        }

        public void setCountryList(CountryCodeListModel countryList){
            this.countryList = countryList;
        }
    }
}
