/*
 * Holds one baseline question as Gson reads it: its id, its text and a list of Choice entries,
 * each with its own id and label.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One baseline question and its choices.
 */
public class BaseLineQuestionsData {

    @SerializedName("id")
    private String id;

    @SerializedName("question")
    private String question;

    /**
     * Starts as an empty list, so getChoices is not null when the JSON has no choices key; an
     * explicit JSON null still replaces it with null.
     */
    @SerializedName("choices")
    private List<Choice> choices = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public static class Choice {

        @SerializedName("id")
        private String id;

        @SerializedName("choice")
        private String choice;

        public String getId() {
            return id;
        }

        public String getChoice() {
            return choice;
        }
    }
}
