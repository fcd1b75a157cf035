/*
 * Caches the widgets of one template card for EcellActivityTemplateAdapter, which fills the title,
 * short description, activity-type label and both images.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class TemplateViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    ImageView coverPhoto;
    ImageView logoImage;
    TextView titleText;
    TextView shortDescText;
    Button eventButton;
    Button addButton;
    CardView cardView;

    public TemplateViewHolder(View itemView) {
        super(itemView);

        // A tap on the whole card opens the template detail, while addButton reports the template
        // as selected to the hosting activity.
        rootView = itemView;
        coverPhoto = itemView.findViewById(R.id.cover_photo);
        logoImage = itemView.findViewById(R.id.img_logo);
        titleText = itemView.findViewById(R.id.tv_title);
        shortDescText = itemView.findViewById(R.id.tv_short_description);
        eventButton = itemView.findViewById(R.id.event_btn);
        addButton = itemView.findViewById(R.id.add_btn);
        cardView  =  itemView.findViewById(R.id.template_card_view) ;
    }
}
