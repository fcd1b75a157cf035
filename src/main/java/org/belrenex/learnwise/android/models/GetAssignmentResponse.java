/*
 * Read-only record that Gson fills from one submitted-file entry. Marks and remarks are kept as
 * the strings received, and any key missing from the JSON leaves its field null.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One submitted assignment file, with its evaluation.
 */
public class GetAssignmentResponse {

    @SerializedName("id")
    private String id;

    /**
     * Kept as a String, so callers that need a number must parse it themselves and handle null or
     * empty values.
     */
    @SerializedName("marks")
    private String marks;

    @SerializedName("remarks")
    private String remarks;

    @SerializedName("original_filename")
    private String originalFilename;

    @SerializedName("resource_path")
    private String resourcePath;

    public String getId() {
        return id;
    }

    public String getMarks() {
        return marks;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
