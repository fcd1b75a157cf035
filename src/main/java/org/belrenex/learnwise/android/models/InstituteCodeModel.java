/*
 * Maps an institute code response on its own rather than through NetworkModel. Gson fills three
 * top-level keys: the error object, the data with country and institute details, and the status
 * block. The three inner classes are plain holders that callers reach through the outer getters.
 * Any block missing from the JSON stays null.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class InstituteCodeModel {

    @SerializedName(value = "error")
    protected Error mErrorObj;

    @SerializedName(value = "data")
    private Data data;

    @SerializedName(value = "status")
    private Status status;

    public Error getmErrorObj() {
        return mErrorObj;
    }

    public void setmErrorObj(Error mErrorObj) {
        this.mErrorObj = mErrorObj;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }


    public class Data {
        @SerializedName(value = "country")
        @Expose
        private String country;

        @SerializedName(value = "country_code")
        @Expose
        private String country_code;

        /**
         * Each element is a CountryLanguage read from the "country_languages" array; a missing key
         * leaves the list null, not empty.
         */
        @SerializedName(value = "country_languages")
        @Expose
        private List<CountryLanguage> country_languages;

        @SerializedName(value = "institute_name")
        @Expose
        private String institute_name;

        @SerializedName(value = "country_id")
        @Expose
        private String country_id;

        public String getCountry ()
        {
            return country;
        }

        public void setCountry (String country)
        {
            this.country = country;
        }

        public String getCountry_code ()
        {
            return country_code;
        }

        public void setCountry_code (String country_code)
        {
            this.country_code = country_code;
        }

        public List<CountryLanguage> getCountry_languages ()
        {
            return country_languages;
        }

        public void setCountry_languages (List<CountryLanguage> country_languages)
        {
            this.country_languages = country_languages;
        }

        public String getInstitute_name ()
        {
            return institute_name;
        }

        public void setInstitute_name (String institute_name)
        {
            this.institute_name = institute_name;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        /**
         * Leaves out the language list and prints null for any unset field.
         */
        @Override
        public String toString()
        {
            return "ClassPojo [country = "+country+", country_code = "+country_code+",  institute_name = "+institute_name+", country_id = "+country_id+"]";
        }

    }

    public class Status
    {
        /**
         * Kept as a String although Error reads its http_code as an int; Gson's String adapter
         * takes a JSON number as its text, so 200 becomes "200".
         */
        private String http_code;

        private String success;

        private String message;

        public String getHttp_code ()
        {
            return http_code;
        }

        public void setHttp_code (String http_code)
        {
            this.http_code = http_code;
        }

        public String getSuccess ()
        {
            return success;
        }

        public void setSuccess (String success)
        {
            this.success = success;
        }

        public String getMessage ()
        {
            return message;
        }

        public void setMessage (String message)
        {
            this.message = message;
        }

        @Override
        public String toString()
        {
            return "ClassPojo [http_code = "+http_code+", success = "+success+", message = "+message+"]";
        }
    }

    /**
     * Read from the "error" key; the two codes are ints, so a response that leaves either out
     * yields 0 rather than null.
     */
    public class Error {
        @SerializedName(value = "error_code")
        private int mErrorCode;

        @SerializedName(value = "http_code")
        private int mHttpErrorCode;

        @SerializedName(value = "message")
        private String mErrorMsg;

        /**
         * Maps each key of the "field_errors" object to its string value, one entry per key.
         */
        @SerializedName(value = "field_errors")
        private Map<String, String> mErrorFieldList;

        public int getmErrorCode() {
            return mErrorCode;
        }

        public void setmErrorCode(int mErrorCode) {
            this.mErrorCode = mErrorCode;
        }

        public int getmHttpErrorCode() {
            return mHttpErrorCode;
        }

        public void setmHttpErrorCode(int mHttpErrorCode) {
            this.mHttpErrorCode = mHttpErrorCode;
        }

        public String getmErrorMsg() {
            return mErrorMsg;
        }

        public void setmErrorMsg(String mErrorMsg) {
            this.mErrorMsg = mErrorMsg;
        }

        public Map<String, String> getmErrorFieldList() {
            return mErrorFieldList;
        }

        public void setmErrorFieldList(Map<String, String> mErrorFieldList) {
            this.mErrorFieldList = mErrorFieldList;
        }
    }
}
