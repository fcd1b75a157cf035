/*
 * Holds the drawer header's email text and profile picture views, found once per inflated row so
 * MenuAdapter can fill them on each bind.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class ProfileViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView emailText;
    ImageView profilePic;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        emailText = itemView.findViewById(R.id.tv_user_email);
        profilePic = itemView.findViewById(R.id.img_profile_pic);
    }
}
