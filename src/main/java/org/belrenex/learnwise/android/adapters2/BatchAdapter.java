/*
 * Backs a grid of batches with a list and one selected position. setBatches replaces the list and
 * resets the selection, and getSelectedBatchId turns the position into a batch id, or null.
 * getView recycles cells, fills in the name and the student count, paints the highlight and
 * rebinds the "view students" link to the listener. setSelectedPosition does not call
 * notifyDataSetChanged, so the highlight moves only when the grid is next redrawn.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Grid of the batches a course offers for copying. One cell can be selected; its batch id is what
 * the copy request sends. Each cell has a link to that batch's student list.
 */
public class BatchAdapter extends BaseAdapter {

    /**
     * Told which batch's students to show.
     */
    public interface StudentListListener {
        void onViewStudents(String batchId);
    }

    private Context context;
    private List<BatchListModel.Batch> batches = new ArrayList<>();
    /**
     * -1 means no cell is selected; it is also the value after each setBatches.
     */
    private int selectedPosition = -1;
    private StudentListListener studentListListener;

    public BatchAdapter(Context context) {
        this.context = context;
    }

    /**
     * A new list clears the selection, since positions refer to the shown list.
     */
    public void setBatches(List<BatchListModel.Batch> batches) {
        this.batches = batches;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Null while no cell is selected.
     */
    public String getSelectedBatchId() {
        // Any out-of-range position gives null. For example, -1 after a reset, or 5 when the list
        // holds three batches.
        if (selectedPosition < 0 || selectedPosition >= batches.size()) {
            return null;
        }
        return batches.get(selectedPosition).getmId();
    }

    public void setStudentListListener(StudentListListener studentListListener) {
        this.studentListListener = studentListListener;
    }

    @Override
    public int getCount() {
        return batches.size();
    }

    @Override
    public Object getItem(int position) {
        return batches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, not batch ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when the grid has no recycled cell to hand over.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_copy_batch, parent, false);
        }
        final BatchListModel.Batch batch = batches.get(position);
        ((TextView) view.findViewById(R.id.tv_batchName)).setText(batch.getmBatchName());
        ((TextView) view.findViewById(R.id.tv_numberStudents)).setText(
                batch.getmEnrolledStudentsNo() + " " + context.getString(
                        batch.getmEnrolledStudentsNo() == 1 ? R.string.student : R.string.students));
        // The selected cell gets a light orange fill. All other cells are set back to white, since
        // a recycled cell may still carry an old highlight.
        view.setBackgroundColor(position == selectedPosition
                ? Color.parseColor("#FFE0CC") : Color.WHITE);
        // Rebound on every call so that a recycled cell reports the batch it now shows. Nothing
        // happens if no listener is set.
        view.findViewById(R.id.tv_view_students).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentListListener != null) {
                    studentListListener.onViewStudents(batch.getmId());
                }
            }
        });
        return view;
    }
}
