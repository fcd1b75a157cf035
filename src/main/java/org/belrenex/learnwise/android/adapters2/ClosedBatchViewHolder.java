package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

/**
 * The constructor is package-private, so only classes in this package can create the holder. It
 * holds a closed batch's course name, student count, closed date and its label, batch name, rating and reopen
 * button.
 */
class ClosedBatchViewHolder extends RecyclerView.ViewHolder {
  TextView courseName;
  TextView studentCount;
  TextView closedDate;
  TextView closedOn;
  TextView batchName;
  RatingBar ratingBar;
  Button reopenButton;

  ClosedBatchViewHolder(View itemView) {
    super(itemView);
    courseName = itemView.findViewById(R.id.tv_closed_course_name);
    studentCount = itemView.findViewById(R.id.tv_closed_number_of_students);
    closedDate = itemView.findViewById(R.id.tv_closed_date);
    closedOn = itemView.findViewById(R.id.tv_closed_on);
    batchName = itemView.findViewById(R.id.batch_name);
    ratingBar = itemView.findViewById(R.id.close_batch_rating_bar);
    reopenButton = itemView.findViewById(R.id.btn_reopen_batch);
  }
}
