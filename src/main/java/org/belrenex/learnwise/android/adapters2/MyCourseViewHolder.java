/*
 * Caches every view of one enrolled-course card that MyCourseAdapter fills: title, batch and count
 * texts, course and faculty images, the four status panels it shows or hides, and the chat and
 * students areas it makes clickable. The lookups run once per holder, so each recycled card reuses
 * them.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class MyCourseViewHolder extends RecyclerView.ViewHolder{


    TextView courseTitle;
    TextView batchName;
    TextView batchLabel;
    TextView durationText;
    ImageView courseImage;
    TextView studentCountText;
    /**
     * The four RelativeLayout panels are reset to GONE on every bind before at most one of them is
     * shown for the user's status.
     */
    RelativeLayout withdrawLayout;
    TextView withdrawText;
    RelativeLayout leaveBatchLayout;
    TextView leaveBatchText;
    TextView enrolledDateText;
    RelativeLayout leaveRequestLayout;
    TextView enrolledDateLeaveText;
    RelativeLayout blockedLayout;

    LinearLayout chatLayout;
    LinearLayout studentsLayout;

    ImageView facultyImage;

    public MyCourseViewHolder(View itemView) {
        super(itemView);
        courseImage = itemView.findViewById(R.id.img_course);
        courseTitle = itemView.findViewById(R.id.tv_my_course_title);
        batchName = itemView.findViewById(R.id.tv_my_batch1);
        // batchLabel is a TextView found under the id rl_batch; MyCourseAdapter makes it the batch
        // detail tap target.
        batchLabel = itemView.findViewById(R.id.rl_batch);
        durationText = itemView.findViewById(R.id.tv_my_batch_duration);
        studentCountText = itemView.findViewById(R.id.tv_my_no_of_students);
        withdrawLayout = itemView.findViewById(R.id.layout_withdraw);
        withdrawText = itemView.findViewById(R.id.withdraw);
        leaveBatchLayout = itemView.findViewById(R.id.layout_leave_batch);
        leaveBatchText = itemView.findViewById(R.id.leave_batch);
        enrolledDateText = itemView.findViewById(R.id.enrolled_date);
        leaveRequestLayout = itemView.findViewById(R.id.layout_leave_batch_request);
        enrolledDateLeaveText = itemView.findViewById(R.id.enrolled_date_leave_request);
        blockedLayout = itemView.findViewById(R.id.layout_blocked);

        chatLayout = itemView.findViewById(R.id.chat_layout);
        studentsLayout = itemView.findViewById(R.id.students);

        facultyImage = itemView.findViewById(R.id.img_faculty);
    }
}
