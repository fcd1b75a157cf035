/*
 * Record of one practicum item mapped from JSON. It holds file details (stored and original name,
 * mime type, path), view and download totals, who added it, creation time, and folder and file
 * counts. Every field is a String, counts included, so values are kept exactly as the JSON text
 * gives them, and any numeric use needs parsing first. The fields are package-private, so code in
 * this package can also reach them without the accessors.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

public class PracticumDataObject {

    /**
     * The id is a String here, while PracticumFile keeps its id as an int.
     */
    @SerializedName("id")
    String id;

    @SerializedName("filename")
    String fileName;

    @SerializedName("original_filename")
    String mOriginalFileName;

    @SerializedName("mime")
    String mime;

    @SerializedName("ecell_activity_type_id")
    String mEcellActivityTypeId;

    /**
     * The totals are Strings. A JSON number such as 12 is still accepted, because Gson reads a
     * number into a String field as its text "12".
     */
    @SerializedName("total_view")
    String mTotalView;

    @SerializedName("total_download")
    String mTotalDownloads;

    @SerializedName("created_at")
    String createdAt;

    /**
     * folderCount and fileCount use camelCase JSON keys, unlike the snake_case keys of the other
     * fields, so the response must spell them exactly this way.
     */
    @SerializedName("folderCount")
    String folderCount;

    @SerializedName("fileCount")
    String fileCount;

    @SerializedName("added_by")
    String mAddedBy;

    @SerializedName("path")
    String path;

    public String getmAddedBy() {
        return mAddedBy;
    }

    public void setmAddedBy(String mAddedBy) {
        this.mAddedBy = mAddedBy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getmOriginalFileName() {
        return mOriginalFileName;
    }

    public void setmOriginalFileName(String mOriginalFileName) {
        this.mOriginalFileName = mOriginalFileName;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getmEcellActivityTypeId() {
        return mEcellActivityTypeId;
    }

    public void setmEcellActivityTypeId(String mEcellActivityTypeId) {
        this.mEcellActivityTypeId = mEcellActivityTypeId;
    }

    public String getmTotalView() {
        return mTotalView;
    }

    public void setmTotalView(String mTotalView) {
        this.mTotalView = mTotalView;
    }

    public String getmTotalDownloads() {
        return mTotalDownloads;
    }

    public void setmTotalDownloads(String mTotalDownloads) {
        this.mTotalDownloads = mTotalDownloads;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(String folderCount) {
        this.folderCount = folderCount;
    }

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
