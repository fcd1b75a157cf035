/*
 * Plain mutable entry that Gson fills from file_name, mime and resource_path. Each field also has
 * a public setter, so entries can be built or edited in code as well as parsed.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * A file or folder of an e-cell resource tree.
 */
public class FilesDirectoryModel {

    @SerializedName("file_name")
    private String fileName;

    /**
     * Holds the mime string exactly as sent; no parsing or default value is applied here.
     */
    @SerializedName("mime")
    private String mime;

    @SerializedName("resource_path")
    private String resourcePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
