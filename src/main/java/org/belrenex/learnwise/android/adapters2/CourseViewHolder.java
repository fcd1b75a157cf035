/*
 * Holds the views of one course card in the faculty batch list, found once at construction. On
 * each bind, FacultyBatchesAdapter refills batchListLayout with one row per open batch. It hides
 * cardView and the header text when the course has no open batches.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class CourseViewHolder extends RecyclerView.ViewHolder {

    TextView courseNameText;
    LinearLayout batchListLayout;
    TextView activeBatchesText;
    CardView cardView;
    ImageView courseImage;

    public CourseViewHolder(View view) {
        super(view);
        batchListLayout = view.findViewById(R.id.ll_batchList);
        courseNameText = view.findViewById(R.id.tv_courseName);
        activeBatchesText = view.findViewById(R.id.active_batches);
        cardView = view.findViewById(R.id.card_view);
        courseImage = view.findViewById(R.id.img_course);
    }

}
