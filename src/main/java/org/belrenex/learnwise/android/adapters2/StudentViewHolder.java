/*
 * Keeps one student row's profile image, name text and surrounding layout, found by id once when
 * the holder is created, so binding code can set them directly each time the row is reused.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class StudentViewHolder extends RecyclerView.ViewHolder{


    ImageView studentImage;
    TextView studentName;
    LinearLayout studentLayout;

    public StudentViewHolder(View itemView) {
        super(itemView);
        studentImage = itemView.findViewById(R.id.im_student_profile);
        studentName = itemView.findViewById(R.id.txt_student_name);
        studentLayout = itemView.findViewById(R.id.student_layout);
    }
}
