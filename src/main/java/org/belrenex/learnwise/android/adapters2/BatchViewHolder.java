/*
 * Holds the views of one block_student_all_batches row, looked up once when the holder is created
 * so that BatchAdapter2 can reuse them on every bind. The fields are package-private and assigned
 * only in the constructor; the adapter reads them to set texts, toggle visibility and attach click
 * listeners.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex_foundation.learnwise.android.R;

class BatchViewHolder extends RecyclerView.ViewHolder {
    TextView batchNameView;
    TextView durationView;
    TextView studentCountView;
    View divider;
    CustomButton enrollButton;
    ImageView facultyImage;
    RelativeLayout withdrawLayout;
    TextView withdrawView;
    RelativeLayout leaveBatchLayout;
    TextView leaveBatchView;
    TextView enrolledDateView;
    RelativeLayout leaveRequestLayout;
    TextView leaveRequestDateView;
    RelativeLayout blockedLayout;
    LinearLayout otherBatchesLayout;

    public BatchViewHolder(View itemView) {
        super(itemView);
        // Each lookup expects the id to exist in the inflated layout; findViewById returns null
        // for an id it cannot find.
        batchNameView = itemView.findViewById(R.id.tv_batch1);
        durationView = itemView.findViewById(R.id.batch_duration);
        studentCountView = itemView.findViewById(R.id.tv_no_of_students);
        divider = itemView.findViewById(R.id.view);
        enrollButton = itemView.findViewById(R.id.enroll_button);
        facultyImage = itemView.findViewById(R.id.img_faculty);
        withdrawLayout = itemView.findViewById(R.id.layout_withdraw);
        withdrawView = itemView.findViewById(R.id.withdraw);

        leaveBatchLayout = itemView.findViewById(R.id.layout_leave_batch);
        leaveBatchView = itemView.findViewById(R.id.leave_batch);
        enrolledDateView = itemView.findViewById(R.id.enrolled_date);
        leaveRequestLayout = itemView.findViewById(R.id.layout_leave_batch_request);
        leaveRequestDateView = itemView.findViewById(R.id.enrolled_date_leave_request);
        blockedLayout = itemView.findViewById(R.id.layout_blocked);
        // otherBatchesLayout is a LinearLayout whose visibility the adapter sets per position.
        otherBatchesLayout = itemView.findViewById(R.id.tv_other_batches);
    }

}
