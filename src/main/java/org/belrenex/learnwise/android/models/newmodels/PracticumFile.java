package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

/**
 * Unlike PracticumDataObject, id here is an int, so an unset id is 0 rather than null.
 */
public class PracticumFile {

    @c_2(a = "id")
    private int id;

    @c_2(a = "added_by")
    private String mAuthor;

    @c_2(a = "filename")
    private String mFileName;

    @c_2(a = "original_filename")
    private String mOriginalFileName;

    @c_2(a = "created_at")
    private String mCreatedAt;

    @c_2(a = "mime")
    private String mFileType;

    /**
     * This accessor reads the field labelled added_by, so the author name and the label differ.
     */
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
