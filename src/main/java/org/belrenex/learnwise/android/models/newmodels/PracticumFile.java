/*
 * Record of one practicum file mapped from JSON: numeric id, who added it, stored and original
 * file names, creation time and mime type. Field names differ from the JSON keys, so "added_by"
 * lands in mAuthor and "mime" in mFileType.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

public class PracticumFile {

    /**
     * An int, so Gson rejects a non-numeric id string with a parse error, and a missing id stays
     * 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("added_by")
    private String mAuthor;

    @SerializedName("filename")
    private String mFileName;

    @SerializedName("original_filename")
    private String mOriginalFileName;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("mime")
    private String mFileType;

    public String getmAuthor() {
        return mAuthor;
    }

    public void setmAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmOriginalFileName() {
        return mOriginalFileName;
    }

    public void setmOriginalFileName(String mOriginalFileName) {
        this.mOriginalFileName = mOriginalFileName;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getmFileType() {
        return mFileType;
    }

    public void setmFileType(String mFileType) {
        this.mFileType = mFileType;
    }
}
