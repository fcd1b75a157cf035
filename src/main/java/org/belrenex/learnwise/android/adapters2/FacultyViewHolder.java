/*
 * Caches the views of one faculty row: name, email, phone and register id texts, the three layouts
 * around email, phone and register id, and the moreButton image. Each lookup runs once in the
 * constructor, so the binding code can fill or hide each part on every reuse without calling
 * findViewById again.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belrenex_foundation.learnwise.android.R;

class FacultyViewHolder extends RecyclerView.ViewHolder{


    TextView name;
    TextView emailId;
    TextView phone;
    TextView registerId;
    LinearLayout emailLayout;
    LinearLayout phoneLayout;
    LinearLayout registerLayout;
    ImageView moreButton;

    public FacultyViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.name);
        emailId = itemView.findViewById(R.id.email_id);
        phone = itemView.findViewById(R.id.phone);
        registerId = itemView.findViewById(R.id.register_id);
        emailLayout = itemView.findViewById(R.id.emailLayout);
        phoneLayout = itemView.findViewById(R.id.phoneLayout);
        registerLayout = itemView.findViewById(R.id.registerLayout);
        moreButton = itemView.findViewById(R.id.more);
    }
}
