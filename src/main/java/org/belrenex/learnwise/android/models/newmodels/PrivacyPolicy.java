package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One privacy policy document: its id, sent back when the policy is accepted, and the address of
 * the page that shows it.
 */
public class PrivacyPolicy {

    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String privacyPolicy;

    public String getId() {
        return id;
    }

    /**
     * Returns the address of the document page.
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
