/*
 * Caches the widgets of a join-request row (view type 4) of EcellActivityParticipantsAdapter.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class PendingParticipantViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView participantName;
    TextView joinedDate;
    ImageView participantImage;
    Button acceptButton;
    Button declineButton;

    public PendingParticipantViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        participantName = itemView.findViewById(R.id.tv_participants_name);
        joinedDate = itemView.findViewById(R.id.tv_joined_date);
        participantImage = itemView.findViewById(R.id.img_participants);
        // Accept and decline get new listeners on every bind, and each reports the position bound
        // at that time with an approved or rejected status.
        acceptButton = itemView.findViewById(R.id.btn_accept);
        declineButton = itemView.findViewById(R.id.btn_decline);
    }
}
