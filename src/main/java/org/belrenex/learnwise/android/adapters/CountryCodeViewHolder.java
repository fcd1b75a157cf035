package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

/**
 * Holds one country row's text view. Its own itemView field hides the base class's field and
 * refers to the same view.
 */
class CountryCodeViewHolder extends RecyclerView.ViewHolder {
    TextView countryCodeText;
    View itemView;

    public CountryCodeViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        countryCodeText = itemView.findViewById(R.id.tv_country_code);
    }
}
