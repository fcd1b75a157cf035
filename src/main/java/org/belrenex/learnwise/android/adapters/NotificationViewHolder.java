/*
 * Holds a notification setting row's name text and checkbox, looked up once per row; rootView is
 * the whole row, so a tap anywhere on it toggles the setting.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class NotificationViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView nameText;
    CheckBox checkBox;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        nameText = itemView.findViewById(R.id.tv_notification_name);
        checkBox = itemView.findViewById(R.id.check_notification);
    }
}
