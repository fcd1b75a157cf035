/*
 * Shows a faculty member's courses in a RecyclerView, each as a card listing its open batches;
 * closed batches are skipped. Each bind rebuilds one course's batch rows from scratch and wires
 * their actions. Course plan, student list and edit open other activities with the batch data as
 * extras, and chat opens the chat screen. Delete confirmation passes the batch id to the
 * BatchFormListener. Close confirmation leads to a rating dialog whose answers go to the same
 * listener. A single header above the first course with open batches shows the open count across
 * all courses.
 */
package org.belrenex.learnwise.android.adapters2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ChatActivity;
import org.belrenex.learnwise.android.activities.CreateBatchActivity;
import org.belrenex.learnwise.android.activities.FacultyCoursePlanActivity;
import org.belrenex.learnwise.android.activities.StudentListActivity;
import org.belrenex.learnwise.android.customviews.CustomEditText;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.fragments.FacultyMyBatchesFragment;
import org.belrenex.learnwise.android.listeners.BatchFormListener;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.models.newmodels.CourseData;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyBatchesAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount returns 0 before setCourses runs.
     */
    private List<CourseData.Course> courses = new ArrayList<>();
    /**
     * These four fields are reassigned by every createBatchView call, so they refer only to the
     * most recently built batch row. Each row's click listeners are attached while the field still
     * points at that row.
     */
    private LinearLayout chatLayout;
    private LinearLayout upcomingModuleLayout;
    private LinearLayout studentsLayout;
    private LinearLayout editBatchLayout;
    private long lastId = 0L;
    private FacultyMyBatchesFragment fragment;
    /**
     * Receives batch ids from the delete dialog and rating form results from the close flow.
     */
    BatchFormListener courseListener;

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;
        bindCourseViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    public FacultyBatchesAdapter(Context context, FacultyMyBatchesFragment fragment, BatchFormListener courseListener) {
        this.context = context;
        this.fragment = fragment;
        this.courseListener = courseListener;
    }

    public void setCourses(List<CourseData.Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public CourseViewHolder createCourseViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_faculty_my_batches, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Removing old child views first matters because holders are recycled; without it, rows from
     * the previously bound course would stay in the card.
     */
    public void bindCourseViewHolder(CourseViewHolder holder, int position) {
        View batchView;
        int activeBatches = 0;
        holder.batchListLayout.removeAllViews();
        // Builds one row per batch that is not closed, counting them for this course only.
        for (int j = 0; j < courses.get(position).getmBatchesData().getmBatchesList().size(); j++) {
            if (!((BatchesDataModel.Batches) courses.get(position).getmBatchesData().getmBatchesList().get(j)).getmIsBatchClosed()) {
                batchView = createBatchView((BatchesDataModel.Batches) courses.get(position).getmBatchesData().getmBatchesList().get(j), courses.get(position));
                holder.batchListLayout.addView(batchView);
                activeBatches++;
            }
        }
        CourseData.Course course = courses.get(position);
        holder.courseNameText.setText(course.getmCourseName());
        loadCourseImage(holder.courseImage, course.getmCourseImage());
        // A course with no open batches hides its whole card. Example: A has 2 open and 1 closed
        // batch, B has none, C has 1 open. A is shown with the header carrying the total 3, B is
        // hidden, and C is shown without a header.
        if (activeBatches == 0) {
            holder.activeBatchesText.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.activeBatchesText.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
            // The number in brackets is the total over all courses, not this course's count, and
            // it is recomputed by scanning every course on each bind.
            holder.activeBatchesText.setText(context.getString(R.string.active_batches) + " (" + countActiveBatches() + ")");
        }
        // Only the first row with open batches keeps the header, so the total appears once, at the top of the list.
        if (position != firstActiveCoursePosition()) {
            holder.activeBatchesText.setVisibility(View.GONE);
        }
    }

    private void loadCourseImage(ImageView imageView, String imageUrl) {
        // A null or empty URL shows the placeholder image.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(context).load((Uri.parse(imageUrl))).placeholder(R.drawable.group_6).error(R.drawable.group_6).into(imageView);
        } else {
            // Cancelling the pending load stops an image requested for a course previously bound
            // to this recycled view from replacing the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.group_6);
        }
    }

    /**
     * Returns the index of the first course holding any batch that is not closed, or -1 when none
     * does. With -1 every bind hides the header, and those cards are hidden anyway.
     */
    private int firstActiveCoursePosition() {
        for (int i = 0; i < courses.size(); i++) {
            for (int j = 0; j < courses.get(i).getmBatchesData().getmBatchesList().size(); j++) {
                if (!((BatchesDataModel.Batches) courses.get(i).getmBatchesData().getmBatchesList().get(j)).getmIsBatchClosed()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts open batches across every course; the result is the same for every row, so the header
     * shows the list-wide total.
     */
    private int countActiveBatches() {
        int i = 0;
        int activeBatchCount = 0;
        for (i = 0; i < courses.size(); i++) {
            for (int j = 0; j < courses.get(i).getmBatchesData().getmBatchesList().size(); j++) {
                if (!((BatchesDataModel.Batches) courses.get(i).getmBatchesData().getmBatchesList().get(j)).getmIsBatchClosed()) {
                    activeBatchCount++;
                }
            }
        }
        return activeBatchCount;
    }

    /**
     * Each call inflates a fresh view, so nothing carries over from another row, and the listeners
     * below capture this batch and course.
     */
    private View createBatchView(BatchesDataModel.Batches batches, CourseData.Course course) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.block_batches, null);


        TextView batchName = view.findViewById(R.id.tv_batchName);
        TextView batchId = view.findViewById(R.id.tv_batch_uid);
        TextView startDate = view.findViewById(R.id.tv_date);
        TextView enrolledStudents = view.findViewById(R.id.tv_numberStudents);
        LinearLayout deleteBatch = view.findViewById(R.id.delete_batch);
        TextView upcomingTime = view.findViewById(R.id.tv_upcoming);
        TextView upcomingContent = view.findViewById(R.id.tv_module);
        LinearLayout noUpcomingLayout = view.findViewById(R.id.no_upcoming_layout);
        LinearLayout upcomingLayout = view.findViewById(R.id.upcoming_layout);
        upcomingModuleLayout = view.findViewById(R.id.upcoming_module_layout);
        RoundedImageView userImage = view.findViewById(R.id.profile_pic);
        studentsLayout = view.findViewById(R.id.students);
        editBatchLayout = view.findViewById(R.id.edit_batch);
        chatLayout = view.findViewById(R.id.chatLayout);
        CustomTextView closeBatch = view.findViewById(R.id.close_batch);

        // The picture comes from the URL stored under the user_profile_pic_url preference and is
        // the same for every batch; with a null or empty value the view keeps what the layout
        // sets.
        String userImageUrl = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_profile_pic_url");
        if (userImageUrl != null && !"".equals(userImageUrl)) {
            Picasso.with(context).load(userImageUrl).placeholder(R.drawable.ic_profile_placeholder_copy_12).error(R.drawable.ic_profile_placeholder_copy_12).into(userImage);
        }

        batchName.setText(batches.getmBatchName());

        batchId.setText(batches.getmBatchUniqueID());

        // Start date is read with pattern yyyy-MM-dd and shown as MMM dd, yyyy after a leading
        // space.
        startDate.setText(" " + formatStartDate(batches.getmStartDate()));

        int enrolledCount = batches.getmEnrolledStudentCount();
        // As in the closed list, only a count of 1, or below except 0, takes the singular word.
        if (enrolledCount <= 1 && enrolledCount != 0) {
            enrolledStudents.setText(enrolledCount + " " + context.getString(R.string.student));
        } else {
            enrolledStudents.setText(enrolledCount + " " + context.getString(R.string.students));
        }

        // Without an upcoming agenda item the row shows the no-upcoming layout instead; the
        // upcoming label is joined directly to the agenda date.
        if (batches.getmBatchUpcomingItem() != null) {
            upcomingLayout.setVisibility(View.VISIBLE);
            noUpcomingLayout.setVisibility(View.GONE);
            upcomingTime.setText(context.getString(R.string.upcoming) + batches.getmBatchUpcomingItem().getmAgendaDate());
            upcomingContent.setText(batches.getmBatchUpcomingItem().getmAgendaName());
        } else {
            upcomingLayout.setVisibility(View.GONE);
            noUpcomingLayout.setVisibility(View.VISIBLE);
        }
        // Opens the course plan screen whether or not an upcoming item exists.
        upcomingModuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.hideKeyboard(v);
                Intent intent = new Intent(context, FacultyCoursePlanActivity.class);
                intent.putExtra("batchDetails", batches);
                context.startActivity(intent);
            }
        });

        studentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.hideKeyboard(v);
                openStudentList(batches);
            }
        });

        editBatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.hideKeyboard(v);
                openEditBatch(batches, course);
            }
        });

        // Delete and close do not act at once; each first asks for confirmation in a dialog.
        deleteBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(batches);
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled for a moment so a second tap cannot start another chat screen.
                AppUtils2.preventDoubleClick(v);
                AppUtils2.hideKeyboard(v);
                openChat(batches);
            }
        });

        closeBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseConfirmDialog(batches);
            }
        });

        return view;
    }

    /**
     * Only the batch id is passed to the student list, while the plan and edit screens receive the
     * whole batch.
     */
    private void openStudentList(BatchesDataModel.Batches batches) {
        Intent enrolledStudentsIntent = new Intent(context, StudentListActivity.class);
        enrolledStudentsIntent.putExtra("batchId", batches.getmId());
        context.startActivity(enrolledStudentsIntent);
    }

    /**
     * Uses the dialog_reopen_batch layout with the No label changed; the batch name is inserted
     * into an HTML-formatted string.
     */
    private void showDeleteDialog(BatchesDataModel.Batches batches) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        ((TextView) dialog.findViewById(R.id.reopen_text)).setText(Html.fromHtml(String.format(context.getString(R.string.delete_want_batch), batches.getmBatchName())));
        Button btnNo = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        btnNo.setText(R.string.no);
        Button btnYes = dialog.findViewById(R.id.btn_reopen_batch_yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes passes the batch id to the listener before the dialog closes.
                reopenBatch(batches);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Forwards only the batch id to the listener; nothing else happens here.
     */
    private void reopenBatch(BatchesDataModel.Batches batches) {
        courseListener.onBatchIdSelected(batches.getmId());
    }

    /**
     * First step of closing a batch: confirming only opens the rating dialog, and nothing reaches
     * the listener until that form is submitted. The congratulation text of the
     * dialog_complete_module layout is hidden.
     */
    private void showCloseConfirmDialog(BatchesDataModel.Batches batches) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_complete_module);
        ((TextView) dialog.findViewById(R.id.congrats)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.module_complete_name)).setText(Html.fromHtml(String.format(context.getString(R.string.close_want_batch), batches.getmBatchName())));
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog(batches);
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Second step of closing. The course type preference is read once, when the dialog opens; the
     * value "2" hides the certificate question and always sends certification "false".
     */
    private void showRatingDialog(final BatchesDataModel.Batches batches) {
        final String courseType = AppUtils2.getPreference(context, "course_type_id");
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_close_batch_new);
        if ("2".equals(courseType)) {
            dialog.findViewById(R.id.certificateLayout).setVisibility(View.GONE);
            dialog.findViewById(R.id.certificationText).setVisibility(View.GONE);
        }
        final RadioGroup radioGroup = dialog.findViewById(R.id.close_batch_new_radio_group);
        final RatingBar ratingBar = dialog.findViewById(R.id.close_batch_rating_bar_new);
        final CustomEditText editText = dialog.findViewById(R.id.close_batch_comment_new);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel_new);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit_new);
        TextView courseName = dialog.findViewById(R.id.course_name);
        courseName.setText(Html.fromHtml(context.getString(R.string.rate) + " " + "<b><font color=#000000>" + batches.getmBatchName() + "</b></font>"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int selectedId = radioGroup.getCheckedRadioButtonId();
                String certification;
                if ("2".equals(courseType)) {
                    certification = "false";
                } else {
                    // Otherwise certification is "true" only when the yes radio button is checked;
                    // no selection (-1) or the other button gives "false".
                    certification = (selectedId == R.id.radiobutton_yes_new) ? "true" : "false";
                }
                // The rating is rounded for sending, so 3.5 becomes "4", while validation below
                // uses the truncated value, so any rating under 1 counts as 0.
                String rating = String.valueOf(Math.round(ratingBar.getRating()));
                String comment = editText.getText().toString().trim();
                // On a failed check the dialog stays open after the toast so the rating can be
                // changed; it closes only after a valid submit.
                if (validateRating((int) ratingBar.getRating(), comment)) {
                    if (courseListener != null) {
                        courseListener.onBatchFormSubmitted(certification, rating, comment, batches);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the rating is checked: 0 shows an error toast and returns false. The comment may be
     * empty.
     */
    private boolean validateRating(int rating, String comment) {
        boolean valid = true;
        if (rating == 0) {
            AppUtils2.showToast(context, context.getString(R.string.rate_comment_error_text));
            valid = false;
        }
        return valid;
    }

    private void openChat(BatchesDataModel.Batches batches) {
        // The intent is built from the fragment's activity, so the fragment must still be attached
        // when chat is tapped; it is started through the adapter's context.
        context.startActivity(ChatActivity.newIntent(fragment.getActivity(), batches));
    }

    /**
     * Passes the batch, its course id and a caller value of editBatch to CreateBatchActivity.
     */
    private void openEditBatch(BatchesDataModel.Batches batches, CourseData.Course course) {
        Intent batchIntent = new Intent(context, CreateBatchActivity.class);
        batchIntent.putExtra("batchDetails", batches);
        batchIntent.putExtra("courseId", course.getmId());
        batchIntent.putExtra("caller", "editBatch");
        context.startActivity(batchIntent);
    }

    private String formatStartDate(String date) {
        Calendar calendar = AppUtils.parseCalendar(date, "yyyy-MM-dd");
        return AppUtils.formatCalendar(calendar, "MMM dd, yyyy");
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

}
