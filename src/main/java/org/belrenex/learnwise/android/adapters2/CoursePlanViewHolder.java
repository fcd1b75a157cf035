package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

/**
 * Looks up each row view once per inflation so binding needs no findViewById. Every id must exist
 * in block_student_course_plan with the widget type cast here, or construction throws
 * ClassCastException.
 */
class CoursePlanViewHolder extends RecyclerView.ViewHolder {
    TextView moduleName;
    ImageView moduleIcon;
    TextView dateText;
    TextView locationText;
    LinearLayout locationLayout;
    ImageView statusIcon;
    LinearLayout moduleNameLayout;
    ImageView playIcon;
    LinearLayout studentCoursePlanLayout;

    public CoursePlanViewHolder(View itemView) {
        super(itemView);
        moduleName = (TextView) itemView.findViewById(R.id.module);
        moduleIcon = (ImageView) itemView.findViewById(R.id.module_icon);
        dateText = (TextView) itemView.findViewById(R.id.date_course_plan);
        locationText = (TextView) itemView.findViewById(R.id.location);
        locationLayout = (LinearLayout) itemView.findViewById(R.id.ll_location);
        statusIcon = (ImageView) itemView.findViewById(R.id.course_status);
        moduleNameLayout = (LinearLayout) itemView.findViewById(R.id.moduleNameLayout);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        studentCoursePlanLayout = (LinearLayout) itemView.findViewById(R.id.ll_student_course_plan);
    }
}
