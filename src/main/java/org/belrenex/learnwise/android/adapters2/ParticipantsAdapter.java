package org.belrenex.learnwise.android.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.ViewProfileActivity;
import org.belrenex.learnwise.android.activities.StudentDetailsActivity;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.Participant;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Read-only list of a batch's participants for a student: picture and full name per row. A row
 * tap opens the participant's details (read-only, as the caller is set); a tap on the picture opens
 * the participant's profile in the batch the host screen was started with ("batchDetails").
 */
public class ParticipantsAdapter extends RecyclerView.Adapter<StudentViewHolder> {

    private Context context;
    private List<Participant> participants = new ArrayList<>();

    public ParticipantsAdapter(Context context) {
        this.context = context;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        final Participant participant = participants.get(position);
        holder.studentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StudentDetailsActivity.class);
                intent.putExtra("participant", participant);
                intent.putExtra("caller", context.getClass().getName());
                context.startActivity(intent);
            }
        });
        holder.studentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewProfileActivity.class);
                intent.putExtra("participants_model_tag", participant);
                BatchListModel.Batch batch = ((Activity) context).getIntent().getParcelableExtra("batchDetails");
                intent.putExtra("batch_info_tag", batch);
                intent.putExtra("screen_type_flow", 1);
                context.startActivity(intent);
            }
        });
        holder.studentName.setText(participant.getmFullName());
        // A row without a picture shows the account icon; the placeholder also clears a recycled
        // row's earlier picture while loading.
        if (participant.getmProfilePic() == null || participant.getmProfilePic().isEmpty()) {
            Picasso.with(context).cancelRequest(holder.studentImage);
            holder.studentImage.setImageResource(R.drawable.menu_icon_account);
        } else {
            Picasso.with(context).load(Uri.parse(participant.getmProfilePic()))
                    .placeholder(R.drawable.menu_icon_account)
                    .error(R.drawable.menu_icon_account)
                    .into(holder.studentImage);
        }
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }
}
