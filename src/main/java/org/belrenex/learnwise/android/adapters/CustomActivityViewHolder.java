/*
 * Holds the row view that EcellDraftAdapter inflates for view type 2; it binds nothing.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class CustomActivityViewHolder extends RecyclerView.ViewHolder {
    public CustomActivityViewHolder(View itemView) {
        super(itemView);
    }
}
