package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A practicum activity type (a level such as BASICO), with how many folders and files it holds.
 */
public class ActivityType {

    @SerializedName("id")
    private int id;

    @SerializedName(value = "ecell_activity_type_name", alternate = {"name"})
    private String name;

    @SerializedName("folder_count")
    private int folders;

    @SerializedName("file_count")
    private int files;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFolders() {
        return folders;
    }

    public int getFiles() {
        return files;
    }
}
