/*
 * Maps a response's "data" array to a list of field-less EcellCreationDataModel objects; the list
 * starts out empty.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcellCreationNetworkModel extends NetworkModel {

    @SerializedName("data")
    private List<EcellCreationDataModel> data = new ArrayList<>();

}
