/*
 * Lists quiz courses by name; tapping a row opens QuizListActivity with that course's id and name
 * as the extras "courseId" and "courseName". setQuizCourses replaces the shown list and redraws
 * every row, and each bind builds a fresh click listener for its course.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.activities.QuizListActivity;
import org.belrenex.learnwise.android.models.newmodels.QuizCourseList;
import org.belrenex_foundation.learnwise.android.R;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizViewHolder> {

    /**
     * Empty until setQuizCourses is called, so the list shows no rows at first.
     */
    private List<QuizCourseList.QuizCourse> quizCourses = new ArrayList<>();
    private Context context;

    public QuizAdapter(Context context) {
        this.context = context;
    }

    @Override public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuizViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_base_quize, parent, false));
    }

    @Override public void onBindViewHolder(QuizViewHolder holder, int position) {
        final QuizCourseList.QuizCourse course = quizCourses.get(position);

        holder.quizTitle.setText(course.getmCourseName());

        holder.quizLayout.setOnClickListener(createClickListener(course));
    }

    /**
     * The course is captured per call, so a recycled holder's new listener always carries the
     * course it was last bound to.
     */
    private View.OnClickListener createClickListener(final QuizCourseList.QuizCourse course) {
        return new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(context, QuizListActivity.class);
                intent.putExtra("courseId", course.getmId());
                intent.putExtra("courseName", course.getmCourseName());
                context.startActivity(intent);
            }
        };
    }

    @Override public int getItemCount() {
        return quizCourses.size();
    }

    /**
     * Stores the given list itself, not a copy; it must be non-null because getItemCount calls
     * size().
     */
    public void setQuizCourses(List<QuizCourseList.QuizCourse> quizCourses) {
        this.quizCourses = quizCourses;
        this.notifyDataSetChanged();
    }

     /**
      * An inner, non-static class, so each holder keeps a reference to its adapter instance.
      */
     class QuizViewHolder extends RecyclerView.ViewHolder {


         TextView quizTitle;
         RelativeLayout quizLayout;

        public QuizViewHolder(View itemView) {
            super(itemView);


            quizTitle = itemView.findViewById(R.id.txt_quiz_list);
            quizLayout = itemView.findViewById(R.id.rel_quiz_list);
        }
    }
}
