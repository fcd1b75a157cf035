package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Holder for block_student_all_batches rows. Fields are package-private so BatchAdapter2 in the
 * same package reads them directly.
 */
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
        batchNameView = (TextView)itemView.findViewById(R.id.tv_batch1);
        durationView = (TextView)itemView.findViewById(R.id.batch_duration);
        studentCountView = (TextView)itemView.findViewById(R.id.tv_no_of_students);
        // Kept as a plain View since only its visibility is changed.
        divider = itemView.findViewById(R.id.view);
        enrollButton = (CustomButton) itemView.findViewById(R.id.enroll_button);
        facultyImage = (ImageView)itemView.findViewById(R.id.img_faculty);
        withdrawLayout = (RelativeLayout)itemView.findViewById(R.id.layout_withdraw);
        withdrawView = (TextView)itemView.findViewById(R.id.withdraw);

        leaveBatchLayout = (RelativeLayout) itemView.findViewById(R.id.layout_leave_batch);
        leaveBatchView = (TextView)itemView.findViewById(R.id.leave_batch);
        enrolledDateView = (TextView)itemView.findViewById(R.id.enrolled_date);
        leaveRequestLayout = (RelativeLayout)itemView.findViewById(R.id.layout_leave_batch_request);
        leaveRequestDateView = (TextView)itemView.findViewById(R.id.enrolled_date_leave_request);
        blockedLayout = (RelativeLayout)itemView.findViewById(R.id.layout_blocked);
        // The id tv_other_batches is cast to LinearLayout, so that view must be a LinearLayout in
        // the row layout.
        otherBatchesLayout = (LinearLayout)itemView.findViewById(R.id.tv_other_batches);
    }

}
