/*
 * Caches the widgets of one draft card so binding avoids repeated findViewById lookups.
 * EcellDraftAdapter fills the texts, images and activity-type label, and attaches its own click
 * handler to rootView and publishButton.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class DraftViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView descriptionText;
    TextView levelText;
    Button eventButton;
    Button publishButton;
    ImageView logoImage;
    ImageView coverPhoto;
    View rootView;

    public DraftViewHolder(View itemView) {
        super(itemView);

        // EcellDraftAdapter sorts clicks by view id, so this root view's id must be the one it
        // checks for item clicks. Its position tag picks the draft.
        rootView = itemView;
        titleText = itemView.findViewById(R.id.tv_title);
        descriptionText = itemView.findViewById(R.id.tv_short_description);
        levelText = itemView.findViewById(R.id.tv_activity_level);
        eventButton = itemView.findViewById(R.id.event_btn);
        publishButton = itemView.findViewById(R.id.btn_activity_publish);
        logoImage = itemView.findViewById(R.id.img_logo);
        coverPhoto = itemView.findViewById(R.id.cover_photo);
    }
}
