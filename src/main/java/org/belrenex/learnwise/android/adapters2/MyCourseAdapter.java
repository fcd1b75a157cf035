/*
 * Binds a student's enrolled courses into cards, using only the first batch of each course's batch
 * list for the batch name, student count, start date, status panel and faculty picture.
 * onBindViewHolder fills each recycled holder, picks the status panel through setStatusVisibility
 * and attaches click handlers that hand the batch to the shared BatchMenuListener; with a null
 * listener those taps are dropped. Tapping the faculty picture builds a dialog listing every
 * faculty member of that batch. Data arrives through setCourses, which replaces the list and
 * redraws all rows.
 */
package org.belrenex.learnwise.android.adapters2;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.listeners.BatchMenuListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseList;
import org.belrenex.learnwise.android.models.newmodels.FacultyData;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseViewHolder>{
    /**
     * Starts empty rather than null, so the adapter can be attached before any data arrives.
     */
    List<CourseList.Course> courses = new ArrayList<>();
    BatchMenuListener listener;
    Context context;
    public MyCourseAdapter(Context context,BatchMenuListener listener){
        this.listener = listener;
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy; it must be non-null because getItemCount calls
     * size() on it.
     */
    public void setCourses(List<CourseList.Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override public MyCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCourseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_student_my_course, parent, false));
    }
    /**
     * Every course must carry at least one batch, since each value below is read from index 0 of
     * its batch list. Each branch that sets a listener or image has an else that clears it,
     * because RecyclerView reuses holders and a recycled card would otherwise keep the previous
     * row's state.
     */
    @Override public void onBindViewHolder(MyCourseViewHolder holder, int position) {
        holder.courseTitle.setText(courses.get(position).getmCourseName());
        // Only the first batch's name is shown; later batches never appear on the card.
        holder.batchName.setText(courses.get(position).getmBatchListModel().getmBatchList().get(0).getmBatchName());

        int enrolledStudents = courses.get(position).getmBatchListModel().getmBatchList().get(0).getmEnrolledStudentsNo();
        // Zero and counts above one take the plural label: 0 gives "0 students" and 3 gives "3
        // students", while 1 gives "1 student".
        if (enrolledStudents > 1 || enrolledStudents == 0) {
            String numberOfStudents = enrolledStudents + " " + context.getString(R.string.students);
            holder.studentCountText.setText(numberOfStudents);
        } else {
            String student = enrolledStudents + " " + context.getString(R.string.student);
            holder.studentCountText.setText(student);
        }

        // The formatted start date goes into the duration text with one leading space prepended.
        String date = formatDate(courses.get(position).getmBatchListModel().getmBatchList().get(0).getmStartDate());
        holder.durationText.setText(" " + date);

        // A null or empty course image URL falls back to the group placeholder.
        loadGroupImage(holder.courseImage, courses.get(position).getmCourseImage());

        setStatusVisibility(holder, courses.get(position).getmBatchListModel().getmBatchList().get(0));

        // Withdraw and leave listeners are attached on every bind whatever the status;
        // setStatusVisibility decides which panels can be seen.
        setWithdrawClickListener(holder.withdrawText, courses.get(position).getmBatchListModel().getmBatchList().get(0));

        setLeaveClickListener(holder.leaveBatchText, courses.get(position).getmBatchListModel().getmBatchList().get(0));

        // Chat, students and batch detail actions only for statuses "2" and "5"
        if (courses.get(position).getmBatchListModel().getmBatchList().get(0).getmUserStatus() != null &&
                ("2".equals(courses.get(position).getmBatchListModel().getmBatchList().get(0).getmUserStatus().getmId()) ||
                "5".equals(courses.get(position).getmBatchListModel().getmBatchList().get(0).getmUserStatus().getmId()))) {
            setChatClickListener(holder.chatLayout, courses.get(position).getmBatchListModel().getmBatchList().get(0));

            setStudentsClickListener(holder.studentsLayout, courses.get(position).getmBatchListModel().getmBatchList().get(0));

            // set batch detail
            setDetailClickListener(holder.batchLabel, courses.get(position).getmBatchListModel().getmBatchList().get(0));
        } else {
            // Clearing these stops a recycled card with another status from still firing chat,
            // students or detail taps.
            holder.chatLayout.setOnClickListener(null);
            holder.studentsLayout.setOnClickListener(null);
            holder.batchLabel.setOnClickListener(null);
        }

        // The card shows only the first faculty member's picture, but tapping it lists every
        // faculty member. With an empty list, the placeholder is shown and no click is set.
        if(!courses.get(position).getmBatchListModel().getmBatchList().get(0).getmFacultyDataList().getmFacultyDataList().isEmpty()){
            loadProfileImage(holder.facultyImage,courses.get(position).getmBatchListModel().getmBatchList().get(0).getmFacultyDataList().getmFacultyDataList().get(0).getmProfilePic());
            setFacultyClickListener(holder.facultyImage,courses.get(position).getmBatchListModel().getmBatchList().get(0).getmFacultyDataList().getmFacultyDataList());
        } else {
            // Cancelling stops a still-pending load for a previous row from replacing the
            // placeholder later.
            Picasso.with(context).cancelRequest(holder.facultyImage);
            holder.facultyImage.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
            holder.facultyImage.setOnClickListener(null);
        }

    }

    /**
     * The listener captures the faculty list reference bound for this row, and the dialog reads it
     * only when tapped.
     */
    private void setFacultyClickListener(ImageView view,final List<FacultyData.FacultyDataList> faculty) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openFacultyDialog(faculty);
            }
        });
    }

    private void openFacultyDialog(List<FacultyData.FacultyDataList> faculty) {
        showFacultyDialog(faculty);
    }

    /**
     * Each tap builds a new dialog and inflates one row per faculty member into faculty_list;
     * onBindViewHolder wires this only when the list has entries.
     */
    private void showFacultyDialog(List<FacultyData.FacultyDataList> faculty) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_faculty);

        LinearLayout list = dialog.findViewById(R.id.faculty_list);

        for (int i = 0; i < faculty.size(); i++) {
            list.addView(createFacultyView(faculty.get(i)));
        }

        dialog.show();
        // The window size is set after show(), making the dialog span the screen width and wrap
        // its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View createFacultyView(FacultyData.FacultyDataList faculty) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout_ attributes are not applied and the
        // list supplies default params when the row is added.
        View view = inflater.inflate(R.layout.faculty_list_block, null);

        RoundedImageView profileImage = view.findViewById(R.id.image);
        TextView name = view.findViewById(android.support.v7.appcompat.R.id.text);

        name.setText(faculty.getmFullName());
        // Uses loadGroupImage, so a faculty member without a picture shows the group placeholder
        // in the dialog instead of the profile placeholder used on the card.
        loadGroupImage(profileImage, faculty.getmProfilePic());

        return view;
    }

    /**
     * A null or empty URL cancels any pending load and shows the profile placeholder.
     */
    private void loadProfileImage(ImageView view, String profileImage) {
        if (profileImage != null && !profileImage.isEmpty()) {
            Picasso.with(context).load(Uri.parse(profileImage))
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(view);
        } else {
            Picasso.with(context).cancelRequest(view);
            view.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
        }
    }


    /**
     * A null status hides every panel. Status "2" shows the leave panel but hides its
     * leave text. Ids other than 1, 2, 4 and 5 show nothing.
     */
    private void setStatusVisibility(MyCourseViewHolder holder, BatchListModel.Batch batch) {
        holder.withdrawLayout.setVisibility(View.GONE);
        holder.leaveBatchLayout.setVisibility(View.GONE);
        holder.blockedLayout.setVisibility(View.GONE);
        holder.leaveRequestLayout.setVisibility(View.GONE);
        if(null != batch.getmUserStatus()){
            switch (batch.getmUserStatus().getmId()) {
                case "1":
                    holder.withdrawLayout.setVisibility(View.VISIBLE);
                    break;

                case "2":
                    holder.leaveBatchLayout.setVisibility(View.VISIBLE);
                    holder.leaveBatchText.setVisibility(View.GONE);
                    break;

                case "4":
                    holder.blockedLayout.setVisibility(View.VISIBLE);
                    break;

                case "5":
                    holder.leaveRequestLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Placeholder and error image are both group_6, so a failed load looks the same as a missing
     * URL.
     */
    private void loadGroupImage(ImageView view, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(context).load(Uri.parse(imageUrl))
                    .placeholder(R.drawable.group_6)
                    .error(R.drawable.group_6)
                    .into(view);
        } else {
            Picasso.with(context).cancelRequest(view);
            view.setImageResource(R.drawable.group_6);
        }
    }

    /**
     * A tap does nothing without a listener. When one is set, AppUtils2.preventDoubleClick gets the
     * view before the callback runs; the students and chat clicks follow the same order.
     */
    private void setDetailClickListener(TextView view, final BatchListModel.Batch batch) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppUtils2.preventDoubleClick(v);
                    listener.onViewCoursePlan(batch);
                }
            }
        });
    }

    /**
     * Reports taps through onViewParticipants after the double-click guard.
     */
    private void setStudentsClickListener(LinearLayout view, final BatchListModel.Batch batch) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    AppUtils2.preventDoubleClick(view);
                    listener.onViewParticipants(batch);
                }
            }
        });
    }

    /**
     * Reports taps through onOpenChat, with the same null check and double-click guard.
     */
    private void setChatClickListener(LinearLayout view, final BatchListModel.Batch batch) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    AppUtils2.preventDoubleClick(view);
                    listener.onOpenChat(batch);
                }
            }
        });
    }

    /**
     * Unlike the chat, students and detail taps, leave and withdraw taps go straight to the
     * listener without AppUtils2.preventDoubleClick.
     */
    private void setLeaveClickListener(TextView view, final BatchListModel.Batch batch) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                notifyBatchLeft(batch);
            }
        });
    }

    private void setWithdrawClickListener(TextView view, final BatchListModel.Batch batch) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                notifyWithdrawBatch(batch);
            }
        });
    }

    /**
     * Withdraw taps are reported through onWithdrawBatch. With a null listener they are dropped.
     */
    private void notifyWithdrawBatch(BatchListModel.Batch batch) {
        if (listener != null) {
            listener.onWithdrawBatch(batch);
        }
    }

    /**
     * Leave taps go to onLeaveBatch; with a null listener nothing happens.
     */
    private void notifyBatchLeft(BatchListModel.Batch batch) {
        if (listener != null) {
            listener.onLeaveBatch(batch);
        }
    }

    /**
     * Parses the text with the pattern yyyy-MM-dd and reformats it as MMM dd, yyyy (abbreviated
     * month, two-digit day, four-digit year) through AppUtils.
     */
    private String formatDate(String date) {
        return AppUtils.formatCalendar(AppUtils.parseCalendar(date, "yyyy-MM-dd"), "MMM dd, yyyy");
    }

    /**
     * One card per course in the current list.
     */
    @Override public int getItemCount() {
        return courses.size();
    }
}
