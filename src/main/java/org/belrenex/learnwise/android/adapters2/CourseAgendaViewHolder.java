/*
 * Caches the views of one block_course_plan row, so CourseAgendaAdapter can fill them on each bind
 * without repeated findViewById lookups. The fields are package-private and assigned only in the
 * constructor, and the adapter changes their content and visibility for each agenda.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex_foundation.learnwise.android.R;

class CourseAgendaViewHolder extends  RecyclerView.ViewHolder{

    TextView moduleName;
    ImageView moduleIcon;
    TextView dateText;
    TextView locationText;
    LinearLayout locationLayout;
    ImageView editImage;
    LinearLayout closeModuleLayout;
    LinearLayout ratingLayout;
    /**
     * Shows the stored rating of an agenda closed by faculty, inside ratingLayout.
     */
    AppCompatRatingBar closeRatingBar;
    ImageView courseStatusIcon;
    RoundedImageView profilePic;
    LinearLayout moduleLayout;
    LinearLayout coursePlanLayout;

    public CourseAgendaViewHolder(View root) {
        super(root);
        moduleName = root.findViewById(R.id.module);
        moduleIcon = root.findViewById(R.id.module_icon);
        dateText = root.findViewById(R.id.date);
        locationText = root.findViewById(R.id.location);
        locationLayout = root.findViewById(R.id.location_layout);
        editImage = root.findViewById(R.id.img_edit);
        // closeModuleLayout and ratingLayout alternate: for type "1" agendas the adapter shows one
        // and hides the other, and for all other types it hides both.
        closeModuleLayout = root.findViewById(R.id.close_module);
        ratingLayout = root.findViewById(R.id.ratingLayout);
        closeRatingBar = root.findViewById(R.id.close_module_rating_bar);
        courseStatusIcon = root.findViewById(R.id.course_status);
        profilePic = root.findViewById(R.id.profile_pic);
        moduleLayout = root.findViewById(R.id.module_layout);
        coursePlanLayout = root.findViewById(R.id.ll_course_plan);
    }
}
