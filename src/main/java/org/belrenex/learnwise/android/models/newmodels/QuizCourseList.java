/*
 * Reads the courses that have quizzes from the response's data array, each with an id and a course
 * name.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses that have quizzes: {"data": [{"id": .., "course_name": ..}]}.
 */
public class QuizCourseList {

    /**
     * Empty rather than null when the JSON has no data key.
     */
    @SerializedName("data")
    private List<QuizCourse> mCourseList = new ArrayList<>();

    public List<QuizCourse> getmCourseList() {
        return mCourseList;
    }

    public static class QuizCourse {

        @SerializedName("id")
        private String mId;

        @SerializedName("course_name")
        private String mCourseName;

        public String getmId() {
            return mId;
        }

        public String getmCourseName() {
            return mCourseName;
        }
    }
}
