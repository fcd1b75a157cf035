/*
 * Holds one course card's image, title and description views, looked up by id once when the holder
 * is created, so an adapter in this package can bind each course without searching the layout
 * again.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class CourseCardViewHolder extends RecyclerView.ViewHolder {
    ImageView courseImage;
    TextView courseTitle;
    TextView courseDescription;

    public CourseCardViewHolder(View itemView) {
        super(itemView);
        courseImage = itemView.findViewById(R.id.img_course);
        courseTitle = itemView.findViewById(R.id.tv_course_title);
        courseDescription = itemView.findViewById(R.id.tv_course_description);
    }
}
