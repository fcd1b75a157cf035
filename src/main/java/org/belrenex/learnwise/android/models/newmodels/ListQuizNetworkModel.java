package org.belrenex.learnwise.android.models.newmodels;

import com.google.b.a.c_2;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Response wrapper with one level of nesting: the data object carries the quiz list.
 */
public class ListQuizNetworkModel extends NetworkModel{

    @c_2(a = "data")
    private DataList mDataList;

    public DataList getmDataList() {
        return mDataList;
    }

    public void setmDataList(DataList mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Static nested, so it can be created without an outer instance. The quiz list is null until
     * set.
     */
    public static class DataList {

        @c_2(a = "quiz")
        private QuizList mQuizListModel;

        public QuizList getmQuizListModel() {
            return mQuizListModel;
        }

        public void setmQuizListModel(QuizList mQuizListModel) {
            this.mQuizListModel = mQuizListModel;
        }
    }

}
