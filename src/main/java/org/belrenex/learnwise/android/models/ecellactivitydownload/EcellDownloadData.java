package org.belrenex.learnwise.android.models.ecellactivitydownload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders and files at one resource path. Both lists are empty, not null, when the JSON
 * leaves them out.
 */
public class EcellDownloadData {

    @SerializedName("directories")
    private List<String> directories = new ArrayList<>();

    @SerializedName("files")
    private List<String> files = new ArrayList<>();

    public List<String> getDirectories() {
        return directories;
    }

    public List<String> getFiles() {
        return files;
    }
}
