package org.belrenex.learnwise.android.models;

import com.google.b.a.a_2;
import com.google.b.a.c_2;

public class CountryLanguage {
    @a_2
    @c_2(a = "code")
    private String code;
    @a_2
    @c_2(a = "name")
    private String name;

    /**
     * The accessor names say language, while the fields and their c_2 strings are code and name.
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
