/*
 * Shows a list of batches in a RecyclerView, one row per BatchListModel.Batch, each inflated from
 * block_student_all_batches into a BatchViewHolder. setBatches swaps the list and triggers a full
 * rebind. Each bind fills the row's name, enrolled count, formatted start date and first faculty
 * picture, and wires the enroll, withdraw and leave views to BatchActionListener callbacks. When
 * showOtherBatches is set, each row's status views come from the batch's user status id, and the
 * row at position 1 shows an extra layout. Tapping the faculty picture opens a dialog listing
 * every faculty member with name and picture.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.listeners.BatchActionListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.newmodels.FacultyData;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class BatchAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BatchActionListener actionListener;
    private List<BatchListModel.Batch> batches = new ArrayList<>();
    /**
     * Unboxed on every bind; when true, rows get status-dependent action views and the position-1
     * layout, otherwise both are left as inflated.
     */
    private Boolean showOtherBatches;
    /**
     * When false, every enroll button is disabled and greyed and gets no click listener.
     */
    private Boolean enableActions;

    public BatchAdapter2(Context context, Boolean showOtherBatches, Boolean enableActions, BatchActionListener actionListener) {
        this.context = context;
        this.showOtherBatches = showOtherBatches;
        this.enableActions = enableActions;
        this.actionListener = actionListener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up on
     * the next bind; notifyDataSetChanged rebinds every visible row.
     */
    public void setBatches(List<BatchListModel.Batch> batches) {
        this.batches = batches;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBatchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBatchViewHolder((BatchViewHolder) holder, position);
    }

    public BatchViewHolder createBatchViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_student_all_batches, parent, false);
        return new BatchViewHolder(view);
    }

    public void bindBatchViewHolder(BatchViewHolder holder, int position) {
        final BatchListModel.Batch batch = batches.get(position);
        // Only the last row hides its divider. The status switch further down can hide it again
        // for non-default statuses, so this step must run first to reset recycled holders.
        if(position == getItemCount()-1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (showOtherBatches) {
            // Only the second row (index 1) shows otherBatchesLayout; setting GONE on every other
            // row undoes any visibility a recycled holder carries over.
            if (position == 1) {
                holder.otherBatchesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.otherBatchesLayout.setVisibility(View.GONE);
            }
            updateStatusViews(holder, batch);
        }
        holder.batchNameView.setText(batch.getmBatchName());
        int count = batch.getmEnrolledStudentsNo();
        // Plural label for 0 or more than 1, singular otherwise: 1 gives "1 " plus
        // student_enrolled, while 0 gives "0 " plus students_enrolled.
        if (count > 1 || count == 0) {
            holder.studentCountView.setText(count + " " + context.getString(R.string.students_enrolled));
        } else {
            holder.studentCountView.setText(count + " " + context.getString(R.string.student_enrolled));
        }
        holder.durationView.setText(formatStartDate(batch.getmStartDate()));
        // Only the first faculty member's picture is shown in the row, but the click listener
        // receives the whole list for the dialog.
        if (!batch.getmFacultyDataList().getmFacultyDataList().isEmpty()) {
            loadProfilePic(holder.facultyImage, batch.getmFacultyDataList().getmFacultyDataList().get(0).getmProfilePic());
            setFacultyClickListener(holder.facultyImage, batch.getmFacultyDataList().getmFacultyDataList());
        } else {
            // Cancelling first stops an earlier Picasso load for this recycled view from landing
            // after the placeholder is set. Clearing the listener keeps a tap from opening another
            // batch's faculty.
            com.squareup.picasso.Picasso.with(context).cancelRequest(holder.facultyImage);
            holder.facultyImage.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
            holder.facultyImage.setOnClickListener(null);
        }
        setEnrollButton(holder.enrollButton, batch);
        setWithdrawListener(holder.withdrawView, batch);
        setLeaveListener(holder.leaveBatchView, batch);
    }

    /**
     * Captures the list at bind time, so the dialog shows the faculty of the batch that was bound
     * when the listener was set.
     */
    private void setFacultyClickListener(ImageView facultyImage, final List<FacultyData.FacultyDataList> facultyList) {
        facultyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFacultyDialog(facultyList);
            }
        });
    }

    private void showFacultyDialog(List<FacultyData.FacultyDataList> mFacultyDataList) {
        buildFacultyDialog(mFacultyDataList);

    }

    /**
     * Builds a fresh dialog on each tap and adds one row per faculty member in list order. It is
     * only reached with a non-empty list, because the row listener is set only then.
     */
    private void buildFacultyDialog(List<FacultyData.FacultyDataList> facultyList) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_faculty);
        LinearLayout facultyListLayout = dialog.findViewById(R.id.faculty_list);
        for (int i = 0; i < facultyList.size(); i++) {
            facultyListLayout.addView(createFacultyView(facultyList.get(i)));
        }

        dialog.show();

        // Sizing is applied after show() so that the displayed window stretches to full width
        // while its height wraps the list.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private View createFacultyView(FacultyData.FacultyDataList faculty) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own layout_ params are not applied; addView in
        // buildFacultyDialog gives the view the LinearLayout defaults.
        View view = inflater.inflate(R.layout.faculty_list_block, null);

        RoundedImageView facultyImage = view.findViewById(R.id.image);

        TextView facultyName = view.findViewById(R.id.text);
        facultyName.setText(faculty.getmFullName());
        loadProfilePic(facultyImage, faculty.getmProfilePic());

        return view;
    }


    /**
     * A null or empty URL cancels any pending load and shows the profile placeholder.
     */
    private void loadProfilePic(ImageView profileImage, final String mProfilePic) {
        if (mProfilePic != null && !mProfilePic.isEmpty()) {
            com.squareup.picasso.Picasso.with(context)
                    .load(Uri.parse(mProfilePic))
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(profileImage);
        } else {
            com.squareup.picasso.Picasso.with(context).cancelRequest(profileImage);
            profileImage.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
        }
    }

    private void setEnrollButton(CustomButton enrollButton, final BatchListModel.Batch batch) {
        // The enabled branch only sets a listener; it leaves the enabled state and background to
        // the layout or to updateStatusViews.
        if (!enableActions) {
            enrollButton.setEnabled(false);
            enrollButton.setBackgroundResource(R.drawable.grey_button);
        } else {
            enrollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBatchEdit(batch);
                    }
                }
            });
        }
    }

    /**
     * Withdraw taps report onBatchRemove; as with the other actions, nothing happens while
     * actionListener is null.
     */
    private void setWithdrawListener(TextView withdrawView, final BatchListModel.Batch batch) {
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBatchRemove(batch);
                }
            }
        });
    }

    /**
     * Taps on leaveBatchView report onBatchView.
     */
    private void setLeaveListener(TextView leaveView, final BatchListModel.Batch batch) {
        leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBatchView(batch);
                }
            }
        });
    }

    /**
     * Starts from a baseline of enroll button visible and every status layout hidden, then reveals
     * at most one layout for the status id, so a recycled holder never keeps a previous batch's
     * layout.
     */
    private void updateStatusViews(BatchViewHolder holder, BatchListModel.Batch batch) {
        holder.enrollButton.setVisibility(View.VISIBLE);
        holder.withdrawLayout.setVisibility(View.GONE);
        holder.leaveBatchLayout.setVisibility(View.GONE);
        holder.blockedLayout.setVisibility(View.GONE);
        holder.leaveRequestLayout.setVisibility(View.GONE);
        if (batch.getmUserStatus() != null) {
            // Ids "1", "2", "4" and "5" each replace the enroll button with their own layout and
            // hide the divider. Any other id, "3" included, and a null status keep the button
            // visible but disabled and grey.
            switch (batch.getmUserStatus().getmId()) {
                case "1":
                    holder.enrollButton.setVisibility(View.GONE);
                    holder.withdrawLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    break;
                case "2":
                    holder.enrollButton.setVisibility(View.GONE);
                    holder.leaveBatchLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    // For id "2" the leave layout is shown while leaveBatchView inside it stays
                    // hidden, so the leave listener set during the bind cannot be tapped on this
                    // row.
                    holder.leaveBatchView.setVisibility(View.GONE);
                    break;
                case "4":
                    holder.enrollButton.setVisibility(View.GONE);
                    holder.blockedLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    break;
                case "5":
                    holder.enrollButton.setVisibility(View.GONE);
                    holder.leaveRequestLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    break;
                default:
                    holder.enrollButton.setBackgroundResource(R.drawable.grey_button);
                    holder.enrollButton.setEnabled(false);
                    break;
            }
        } else {
            holder.enrollButton.setBackgroundResource(R.drawable.grey_button);
            holder.enrollButton.setEnabled(false);
        }
    }

    private String formatStartDate(String date) {
        // Parses the start date with pattern yyyy-MM-dd and rewrites it with MMM dd, yyyy, giving
        // an abbreviated month, a two-digit day and the year.
        Calendar calendar = AppUtils.parseCalendar(date, "yyyy-MM-dd");
        return AppUtils.formatCalendar(calendar, "MMM dd, yyyy");
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }
}
