/*
 * Holds a drawer menu row's title and icon views, looked up once per row; rootView is the whole
 * row, which MenuAdapter uses as the click target.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class MenuViewHolder extends RecyclerView.ViewHolder {

    View rootView;
    TextView titleText;
    ImageView iconView;

    public MenuViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleText = itemView.findViewById(R.id.tv_navmenu_title);
        iconView = itemView.findViewById(R.id.menu_icons);
    }
}
