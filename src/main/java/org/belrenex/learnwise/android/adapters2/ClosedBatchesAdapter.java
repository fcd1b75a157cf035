/*
 * Lists closed batches, each showing its name, course name, rating, enrolled-student count and
 * closing date, with a reopen button that reports the batch and its position to a
 * BatchPositionListener. setBatches swaps in a new list and triggers a full rebind.
 * bindBatchViewHolder then reads one Batches entry per row. The closing date is the batch's update
 * timestamp, reformatted through AppUtils.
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

import org.belrenex.learnwise.android.listeners.BatchPositionListener;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ClosedBatchesAdapter extends RecyclerView.Adapter {

    private Context context;
    private BatchPositionListener listener;
    /**
     * Starts empty, so the view has no rows until setBatches is called. The caller's list is kept
     * by reference.
     */
    private List<BatchesDataModel.Batches> batches = new ArrayList<>();

    public ClosedBatchesAdapter(Context context, BatchPositionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBatches(List<BatchesDataModel.Batches> batches) {
        this.batches = batches;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBatchViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBatchViewHolder((ClosedBatchViewHolder) holder,position);

    }


    public ClosedBatchViewHolder createBatchViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_closed_batches,parent,false);
        return  new ClosedBatchViewHolder(root);
    }


    public void bindBatchViewHolder(ClosedBatchViewHolder holder, int position) {
        BatchesDataModel.Batches batch = batches.get(position);
        // The position is captured at bind time. Because setBatches rebinds all rows, the position
        // stays in step with the list after a swap.
        setEnrollClickListener(holder.reopenButton, batch, position);
        int studentCount = batch.getmEnrolledStudentCount();
        // The plural label is used for 0 and for more than 1, and the singular only for exactly 1.
        // For example, 0 gives "0 " plus the students string, and 1 gives "1 " plus the student
        // string.
        if (studentCount>1 || studentCount ==0){
            holder.studentCount.setText(studentCount+" "+context.getString(R.string.students));
        }else {
            holder.studentCount.setText(studentCount+" "+context.getString(R.string.student));
        }
        holder.batchName.setText(batch.getmBatchName());
        holder.closedDate.setText(formatDate(batch.getmUpdatedAt().getmDate()));
        holder.ratingBar.setRating(batch.getmRating());
        holder.courseName.setText(batch.getmCourse().getmCourseName());

    }
    private String formatDate(String date) {
        // Parses the input with pattern yyyy-MM-dd HH:mm through the UTC parser and writes it as
        // MMM dd, yyyy hh:mm a through the local formatter, so the shown time uses a 12-hour clock
        // with an AM/PM marker.
        return AppUtils.formatCalendarLocal(AppUtils.parseUtcCalendar(date, "yyyy-MM-dd HH:mm"), "MMM dd, yyyy hh:mm a");
    }


    private void setEnrollClickListener(Button enrollButton, final BatchesDataModel.Batches model, final int position) {
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the button do nothing instead of failing.
                if (listener != null) listener.onBatchSelected(position, model);

            }
        });
    }

    @Override
    public int getItemCount() {
        return this.batches.size();
    }
}
