/*
 * Maps the JSON "data" object to DataList, whose "quiz" key holds a QuizList. Callers reach it
 * through getmDataList().getmQuizListModel(), and either step may be null when its key is absent.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import org.belrenex.learnwise.android.models.NetworkModel;

public class ListQuizNetworkModel extends NetworkModel{

    @SerializedName("data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Static nested, so it can be created without an outer instance.
     */
    public static class DataList {

        @SerializedName("quiz")
        private QuizList mQuizListModel;

        public QuizList getmQuizListModel() {
            return mQuizListModel;
        }

        public void setmQuizListModel(QuizList mQuizListModel) {
            this.mQuizListModel = mQuizListModel;
        }
    }

}
