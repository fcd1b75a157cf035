/*
 * Read-only holder that Gson fills from one entry of an upload response. It carries the server's
 * id, the file's original name and its resource path, each exposed through a getter with no
 * setter.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One uploaded file in an upload response.
 */
public class AttachmentModel {

    @SerializedName("id")
    private String id;

    @SerializedName("original_filename")
    private String originalFilename;

    @SerializedName("resource_path")
    private String resourcePath;

    public String getId() {
        return id;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
