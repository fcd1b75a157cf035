/*
 * Holds the two views of a drawer divider row, looked up once per inflated row so MenuAdapter can
 * switch their visibility when binding.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.belrenex_foundation.learnwise.android.R;

class DividerViewHolder extends RecyclerView.ViewHolder {
    View divider;
    View groupSpace;
    public DividerViewHolder(final View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.menu_divider);
        groupSpace = itemView.findViewById(R.id.menu_groupspace);
    }
}
