/*
 * Holds the "files" array of an upload response, each entry parsed as an AttachmentModel; null
 * when the key is absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadModelData {


    @SerializedName("files")
    private List<AttachmentModel> files;


    public List<AttachmentModel> getFiles() {
        return files;
    }

    public void setFiles(List<AttachmentModel> files) {
        this.files = files;
    }
}
