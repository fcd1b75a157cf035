/*
 * Feeds a RecyclerView of courses. setCourses swaps in a list and redraws everything.
 * onBindViewHolder fills the cached views of a CourseRowHolder: the name, the description rendered
 * from HTML, and the image loaded by Picasso. It also sets a click listener that starts
 * CopyBatchActivity with the course's id and name as extras. The context given to the constructor
 * is used both to load images and to start the activity.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.activities.CopyBatchActivity;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment;
import org.belrenex.learnwise.android.models.newmodels.CourseData;
import org.belrenex_foundation.learnwise.android.R;

/**
 * The faculty "All courses" list: one row per course of the institute with its image, name and
 * description. A tap opens CopyBatchActivity for that course.
 */
public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CourseRowHolder> {

    private List<CourseData.Course> courses = new ArrayList<>();
    private Context context;
    private AllCoursesFragment fragment;

    public CoursesAdapter(Context context, AllCoursesFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setCourses(List<CourseData.Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public CourseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseRowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_faculty_all_courses, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseRowHolder holder, int position) {
        final CourseData.Course course = courses.get(position);
        holder.courseNameText.setText(course.getmCourseName());
        // The server's description is HTML, so it is rendered through Html.fromHtml rather than
        // shown as raw text.
        holder.descriptionText.setText(Html.fromHtml(course.getmCourseDesc()));
        if (course.getmCourseImage() != null && !course.getmCourseImage().isEmpty()) {
            // The same drawable serves as the placeholder while loading and as the fallback when
            // loading fails.
            Picasso.with(context).load(Uri.parse(course.getmCourseImage()))
                    .placeholder(R.drawable.group_6).error(R.drawable.group_6).into(holder.courseImage);
        } else {
            // Cancelling matters for recycled rows. A load still pending for the row's earlier
            // course would otherwise finish later and replace the default image.
            Picasso.with(context).cancelRequest(holder.courseImage);
            holder.courseImage.setImageResource(R.drawable.group_6);
        }
        // Set on every bind so that a recycled row opens the course it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the adapter's context, not the view's.
                Intent intent = new Intent(context, CopyBatchActivity.class);
                intent.putExtra("courseId", course.getmId());
                intent.putExtra("courseName", course.getmCourseName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding does no findViewById calls.
     */
    static class CourseRowHolder extends RecyclerView.ViewHolder {
        ImageView courseImage;
        TextView courseNameText;
        TextView descriptionText;

        CourseRowHolder(View view) {
            super(view);
            courseImage = view.findViewById(R.id.img_course);
            courseNameText = view.findViewById(R.id.tv_courseName);
            descriptionText = view.findViewById(R.id.tv_description);
        }
    }
}
