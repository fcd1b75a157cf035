/*
 * Holds the views of one course plan row. They are looked up once by id when the row is inflated,
 * and each later bind in CoursePlanAdapter reuses them.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

/**
 * Package-private, so only classes in this package can create it or read its fields.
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

    /**
     * The view must come from a layout that contains each of these ids; an id that is not found
     * leaves its field null.
     */
    public CoursePlanViewHolder(View itemView) {
        super(itemView);
        moduleName = itemView.findViewById(R.id.module);
        moduleIcon = itemView.findViewById(R.id.module_icon);
        dateText = itemView.findViewById(R.id.date_course_plan);
        locationText = itemView.findViewById(R.id.location);
        locationLayout = itemView.findViewById(R.id.ll_location);
        statusIcon = itemView.findViewById(R.id.course_status);
        moduleNameLayout = itemView.findViewById(R.id.moduleNameLayout);
        playIcon = itemView.findViewById(R.id.play_icon);
        studentCoursePlanLayout = itemView.findViewById(R.id.ll_student_course_plan);
    }
}
