package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The languages of one country: its "data" list holds each language code with its name.
 */
public class LanguageList {

    @SerializedName("data")
    private List<LanguageDataModel> languageDataList;

    public List<LanguageDataModel> getLanguageDataList() {
        return languageDataList;
    }

    public static class LanguageDataModel {

        @SerializedName("code")
        private String code;

        @SerializedName("language")
        private String language;

        public String getCode() {
            return code;
        }

        public String getLanguage() {
            return language;
        }
    }
}
