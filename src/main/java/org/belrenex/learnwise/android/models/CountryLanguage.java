package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryLanguage {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The accessor names say language, while the fields and their serialized names are code and name.
     * Renaming the accessors leaves those strings alone.
     */
    public String getLanguageCode() {
        return code;
    }

    public void setLanguageCode(String code) {
        this.code = code;
    }

    public String getLanguageName() {
        return name;
    }

    public void setLanguageName(String name) {
        this.name = name;
    }
}
