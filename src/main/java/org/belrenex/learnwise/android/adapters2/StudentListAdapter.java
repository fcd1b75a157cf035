/*
 * Shows a list of students by name and profile picture, filled through setParticipants. Each bind
 * prefers the full name and falls back to the first name. It loads the picture with Picasso, or
 * shows a placeholder drawable when there is no URL.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;
import org.belrenex_foundation.learnwise.android.R;

public class StudentListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the count is 0 until setParticipants runs.
     */
    private List<AddParticipantNetworkModel.AddParticipant> participants = new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindParticipant((StudentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StudentListAdapter(Context context) {
        this.context = context;
    }

    public void setParticipants(List<AddParticipantNetworkModel.AddParticipant> participants) {
        this.participants = participants;
        // Keeps the caller's list and redraws every row.
        notifyDataSetChanged();
    }

    public StudentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.student_list, parent, false));
    }

    public void bindParticipant(StudentViewHolder holder, final int position) {
        final AddParticipantNetworkModel.AddParticipant participant = participants.get(position);
        // A null or empty full name falls back to the first name, which is shown as it is.
        if(participant.getmName()!=null && !participant.getmName().isEmpty()){
            holder.nameText.setText(participant.getmName());
        }else {
            holder.nameText.setText(participant.getmFirstName());
        }

        loadProfilePic(holder.profileImage, participant.getmProfilePic());
    }


    private void loadProfilePic(ImageView imageView, String url) {
        // With no URL, no load starts. There is no placeholder while loading, and the placeholder
        // drawable shows after a failed load or when there is no URL.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(Uri.parse(url))
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(imageView);
        } else {
            // Cancelling a pending load started for this recycled view's previous student keeps
            // that load from overwriting the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_profile_placeholder_copy_12);
        }
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    /**
     * An inner class, so each holder also keeps a reference to its adapter; it stores the two
     * views found once at inflation.
     */
    class StudentViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView profileImage;

        public StudentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_student_name);
            profileImage = itemView.findViewById(R.id.im_student_profile);
        }
    }
}
