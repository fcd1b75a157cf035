/*
 * Gson reads a response whose "data" key is a JSON array into a list of Quiz entries. Each entry
 * carries ids, a name, three counts and an enabled flag under the keys given by the annotations.
 * The outer toString wraps the list's own text in a "data" key, so printing the model calls each
 * Quiz's toString in turn.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class QuizList extends NetworkModel
{
    /**
     * Refers to the parsed array, which is null when the response has no "data" key. The setter
     * stores the given list as is.
     */
    @SerializedName("data")
    private List<Quiz>  mQuizList;

    public List<Quiz> getmQuizList()
    {
        return mQuizList;
    }

    public void setmQuizList(List<Quiz> mQuizList)
    {
        this.mQuizList = mQuizList;
    }

    @Override
    public String toString() {
        return "{\"data\": " + mQuizList + "}";
    }

    /**
     * Declared as an inner class, so each Quiz is tied to an enclosing QuizList, and code outside
     * needs an outer instance to create one with new.
     */
    public class Quiz
    {
        @SerializedName("nid")
        private String mId;
        @SerializedName("quiz_name")
        private String mQuizName;
        @SerializedName("quiz_id")
        private String mQuizId;
        /**
         * The counts are ints and the flag is a boolean, so a missing key leaves a count at 0 and
         * the flag at false.
         */
        @SerializedName("quiz_count")
        private int    mQuizCount;
        @SerializedName("quiz_attempt")
        private int    mQuizAttempt;
        @SerializedName("max_attempts")
        private int    mMaxAttempt;
        @SerializedName("enabled")
        private boolean ismEnabled;

        public boolean getIsmEnabled() {
            return ismEnabled;
        }

        public void setIsmEnabled(boolean ismEnabled) {
            this.ismEnabled = ismEnabled;
        }

        public String getmId()
        {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmQuizName()
        {
            return mQuizName;
        }

        public void setmQuizName(String mQuizName)
        {
            this.mQuizName = mQuizName;
        }

        public String getmQuizId()
        {
            return mQuizId;
        }

        public void setmQuizId(String mQuizId) {
            this.mQuizId = mQuizId;
        }

        public int getmQuizCount()
        {
            return mQuizCount;
        }

        public void setmQuizCount(int mQuizCount)
        {
            this.mQuizCount = mQuizCount;
        }

        public int getmQuizAttempt()
        {
            return mQuizAttempt;
        }

        public void setmQuizAttempt(int mQuizAttempt)
        {
            this.mQuizAttempt = mQuizAttempt;
        }

        public int getmMaxAttempt()
        {
            return mMaxAttempt;
        }

        public void setmMaxAttempt(int mMaxAttempt)
        {
            this.mMaxAttempt = mMaxAttempt;
        }

        /**
         * Prints only nid, quiz_name and the three counts, leaving out quiz_id and enabled. Only
         * the name is put in quotes, so id 7 with name Math prints as {"nid": 7, "quiz_name":
         * "Math", ...}.
         */
        @Override
        public String toString() {
            return "{\"nid\": " + mId + ", \"quiz_name\": " + "\"" + mQuizName + "\", \"quiz_count\": " + mQuizCount + ", \"quiz_attempt\": "
                    + mQuizAttempt + ", \"max_attempts\": " + mMaxAttempt + "}";
        }
    }
}
