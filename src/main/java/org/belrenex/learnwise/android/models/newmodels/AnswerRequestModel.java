/*
 * Builds the JSON body for posting baseline answers. Callers fill each AnswerModel with
 * setQuestionId and setChoice, collect them in a list, and pass that list to setAnswers before
 * Gson serializes the object.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the baseline answers post: {"answers": [{"question_id": .., "choice": ..}]}.
 */
public class AnswerRequestModel {

    /**
     * Stays null until setAnswers is called; by default Gson leaves null fields out of the output.
     */
    @SerializedName("answers")
    private List<AnswerModel> answers;

    public void setAnswers(List<AnswerModel> answers) {
        this.answers = answers;
    }

    public static class AnswerModel {

        @SerializedName("question_id")
        private String questionId;

        @SerializedName("choice")
        private String choice;

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getChoice() {
            return choice;
        }

        public void setChoice(String choice) {
            this.choice = choice;
        }
    }
}
