package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class BaseLineQuestionsModel extends NetworkModel {

    /**
     * There is no initializer, so the list is null until it is set. Check it before iterating.
     */
    @c_2(a = "data")
    List<BaseLineQuestionsData> data;

    public List<BaseLineQuestionsData> getData() {
        return data;
    }

    public void setData(List<BaseLineQuestionsData> data) {
        this.data = data;
    }
}
