/*
 * Shows courses as cards in a RecyclerView, one card per entry of the list given to setCourses.
 * onCreateViewHolder inflates every row as a CourseCardViewHolder, and onBindViewHolder hands it
 * to bindCourse. bindCourse fills in the title, the HTML description and the image, and makes the
 * card open the batches screen with its own position. Images load through Picasso, with group_6 as
 * the fallback picture.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.activities.StudentAllBatchesActivity;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment2;
import org.belrenex.learnwise.android.models.CourseList;
import org.belrenex_foundation.learnwise.android.R;

public class CourseListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the list shows no rows until setCourses supplies data.
     */
    List<CourseList.Course> courses = new ArrayList<>();
    private Context context;
    private AllCoursesFragment2 repository;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CourseCardViewHolder rows.
        bindCourse((CourseCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CourseListAdapter(Context context, AllCoursesFragment2 repository) {
        this.context = context;
        this.repository = repository;
    }

    public CourseCardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new CourseCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.block_student_all_courses, parent, false));
    }

    public void bindCourse(CourseCardViewHolder holder, int position) {
        final CourseList.Course course = courses.get(position);

        holder.courseTitle.setText(course.getmCourseName());
        // The description is read as HTML, so any markup in it shows up as styled text rather than
        // as literal tags.
        holder.courseDescription.setText(Html.fromHtml(course.getmCourseDesc()));

        if (course.ismStudentAlreadyEnrolledToCurrentCourse()) {
        }
        loadImage(holder.courseImage, course.getmCourseImage());
        // The batches screen loads the same course list and shows the course at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudentAllBatchesActivity.class);
                // The position is the one captured when this card was last bound.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
    }


    private void loadImage(ImageView view, String imagePath) {
        // A null or empty path skips the Picasso load and shows group_6 instead.
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.with(context).load(Uri.parse(imagePath))
                    .placeholder(R.drawable.group_6)
                    .error(R.drawable.group_6)
                    .into(view);
        } else {
            // Cancelling first stops an earlier Picasso load from replacing the fallback image
            // when it finishes; that load may have started while this recycled view showed another
            // course.
            Picasso.with(context).cancelRequest(view);
            view.setImageResource(R.drawable.group_6);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public void setCourses(List<CourseList.Course> courses) {
        // The adapter keeps a reference to the caller's list, and notifyDataSetChanged redraws
        // every row from it.
        this.courses = courses;
        notifyDataSetChanged();
    }
}
