/*
 * Caches the title and count labels of a section-title row. EcellActivityParticipantsAdapter hides
 * the count for view type 1 and shows it for types 2 and 3.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class ParticipantsHeaderViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView header;
    TextView countText;

    public ParticipantsHeaderViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        header = itemView.findViewById(R.id.tv_participants_header);
        countText = itemView.findViewById(R.id.tv_participant_count);
    }
}
