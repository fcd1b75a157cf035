/*
 * Caches the widgets of one joined-participant row (view type 5) of
 * EcellActivityParticipantsAdapter: name, joined date, avatar, download icon, evaluate button and
 * the optional submitted-file area.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex_foundation.learnwise.android.R;

class ParticipantViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView participantName;
    TextView joinedDate;
    ImageView participantImage;
    ImageView downloadImage;
    CustomButton evaluateButton;
    TextView fileName;
    RelativeLayout evaluationLayout;
    View dividerOne;
    View dividerTwo;

    public ParticipantViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        participantName = itemView.findViewById(R.id.tv_participants_name);
        joinedDate = itemView.findViewById(R.id.tv_joined_date);
        participantImage = itemView.findViewById(R.id.img_participants);
        downloadImage = itemView.findViewById(R.id.download_image);
        evaluateButton = itemView.findViewById(R.id.evaluate_btn);
        fileName = itemView.findViewById(R.id.tv_file_name);
        // evaluationLayout, fileName and dividerTwo are shown or hidden together by
        // bindAssignmentFile, and only for rows that pass its CEO-and-advisor check.
        evaluationLayout = itemView.findViewById(R.id.rl_evaluation);
        dividerOne = itemView.findViewById(R.id.participants_divider_one);
        dividerTwo = itemView.findViewById(R.id.participants_divider_two);
    }
}
