/*
 * Maps a response whose "data" array Gson reads into a list of GetAssignmentResponse entries; the
 * field is also public.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAssignmentResponseModel extends NetworkModel {

    @SerializedName("data")
    public List<GetAssignmentResponse> data;

    public List<GetAssignmentResponse> getData() {
        return data;
    }

    public void setData(List<GetAssignmentResponse> data) {
        this.data = data;
    }
}
