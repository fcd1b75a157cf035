/*
 * Gson response wrapper that extends NetworkModel with a "data" array of BaseLineQuestionsData;
 * the list is null when the JSON omits that key.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class BaseLineQuestionsModel extends NetworkModel {

    @SerializedName("data")
    List<BaseLineQuestionsData> data;

    public List<BaseLineQuestionsData> getData() {
        return data;
    }

    public void setData(List<BaseLineQuestionsData> data) {
        this.data = data;
    }
}
