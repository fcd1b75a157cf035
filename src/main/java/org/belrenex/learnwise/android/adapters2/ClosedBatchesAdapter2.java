/*
 * Lists closed batches in a RecyclerView, one block_closed_batches row per batch. Each row's
 * restore button reports the chosen batch and its position to the BatchClickListener. setBatches
 * swaps in a new list and rebinds all rows. Each bind fills name, course, enrolled count and
 * deletion date, and hides the rating bar.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.listeners.BatchClickListener;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ClosedBatchesAdapter2 extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so getItemCount returns 0 before setBatches runs.
     */
    private List<BatchesDataModel.Batches> batches = new ArrayList<>();
    BatchClickListener listener;

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This adapter only ever creates ClosedBatchViewHolder, so the cast holds.
        ClosedBatchViewHolder holder = (ClosedBatchViewHolder) viewHolder;
        bindClosedBatch(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClosedBatchViewHolder(parent, viewType);
    }

    public ClosedBatchesAdapter2(Context context, BatchClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBatches(List<BatchesDataModel.Batches> batches) {
        this.batches = batches;
        notifyDataSetChanged();
    }

    public ClosedBatchViewHolder createClosedBatchViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_closed_batches, parent, false);
        return new ClosedBatchViewHolder(view);
    }

    /**
     * The click listener is reattached on every bind and captures this bind's batch and position,
     * so a recycled row never reports an earlier batch.
     */
    public void bindClosedBatch(ClosedBatchViewHolder holder, int position) {
        BatchesDataModel.Batches batchDetails = batches.get(position);
        setRestoreClickListener(holder.reopenButton, batchDetails, position);
        holder.reopenButton.setText(R.string.restore_batch);
        int enrolledCount = batchDetails.getmEnrolledStudentCount();
        // Only a count of exactly 1, or a negative one, gets the singular word: 1 shows '1
        // student', while 0 and 3 show '0 students' and '3 students'.
        if (enrolledCount <= 1 && enrolledCount != 0) {
            holder.studentCount.setText(enrolledCount + " " + context.getString(R.string.student));
        } else {
            holder.studentCount.setText(enrolledCount + " " + context.getString(R.string.students));
        }
        holder.batchName.setText(batchDetails.getmBatchName());
        holder.closedOn.setText(R.string.deleted_on);
        // Needs the batch to have an updated-at value and a course; the deletion time shown is the
        // batch's updated-at date.
        holder.closedDate.setText(formatDeletedDate(batchDetails.getmUpdatedAt().getmDate()));
        holder.ratingBar.setVisibility(View.GONE);
        holder.courseName.setText(batchDetails.getmCourse().getmCourseName());
    }

    /**
     * Reads the stored time with pattern "yyyy-MM-dd HH:mm" and shows it as "MMM dd, yyyy hh:mm
     * a".
     */
    private String formatDeletedDate(String date) {
        return AppUtils.formatCalendarLocal(AppUtils.parseUtcCalendar(date, "yyyy-MM-dd HH:mm"), "MMM dd, yyyy hh:mm a");
    }

    private void setRestoreClickListener(Button restoreButton, BatchesDataModel.Batches batches, int position) {
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (listener != null) {
                    listener.onBatchChosen(batches, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }

}
