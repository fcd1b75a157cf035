/*
 * Holds the views of one block_create_course_plan row, looked up once in the constructor, for
 * CreateCourseAgendaAdapter to fill on each bind. createPlanLayout is the block the adapter hides
 * for agenda type "4".
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex_foundation.learnwise.android.R;

class CreateCourseAgendaViewHolder extends  RecyclerView.ViewHolder{

    TextView moduleName;
    ImageView moduleIcon;
    TextView dateText;
    /**
     * Tapping this icon always asks the listener for a date for the row.
     */
    ImageView editImage;
    RoundedImageView profilePic;
    LinearLayout createPlanLayout;

    public CreateCourseAgendaViewHolder(View root) {
        super(root);
        moduleName = root.findViewById(R.id.module);
        moduleIcon = root.findViewById(R.id.module_icon);
        dateText = root.findViewById(R.id.date);
        editImage = root.findViewById(R.id.img_edit);
        profilePic = root.findViewById(R.id.profile_pic);
        createPlanLayout = root.findViewById(R.id.ll_create_course_plan);

    }
}
