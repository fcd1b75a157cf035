package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One choice for pausing notifications: its id and its label.
 */
public class DisableFrequenciesDataModel {

    @SerializedName("id")
    private String id;

    @SerializedName("duration")
    private String duration;

    public String getId() {
        return id;
    }

    public String getDuration() {
        return duration;
    }
}
