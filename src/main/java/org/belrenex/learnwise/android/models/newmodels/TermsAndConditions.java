package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One terms-and-conditions document: its id, sent back when the terms are accepted, and the
 * address of the page that shows it.
 */
public class TermsAndConditions {

    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String termsAndConditions;

    public String getId() {
        return id;
    }

    /**
     * Returns the address of the document page.
     */
    public String getTermsAndConditions() {
        return termsAndConditions;
    }
}
