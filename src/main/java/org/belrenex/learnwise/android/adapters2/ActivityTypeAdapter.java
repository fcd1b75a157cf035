/*
 * Shows ActivityType rows in a RecyclerView, each with a name, a sub-folder count and a file
 * count, and reports a tapped row to an ActivityTypeListener. The caller hands in a whole list
 * through setActivityTypes, which replaces the backing list and asks RecyclerView to rebind.
 * onCreateViewHolder inflates item_practicum_layout into an ActivityViewHolder, and
 * onBindViewHolder fills that holder from the list entry at the bound position. The list starts
 * empty, so no rows appear until data arrives.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.newmodels.ActivityType;
import org.belrenex_foundation.learnwise.android.R;

public class ActivityTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Called on every row tap with no null check, so the constructor must receive a non-null
     * listener for clicks to work.
     */
    private ActivityTypeListener listener;
    /**
     * Holds the caller's list by reference. It starts empty, so getItemCount returns 0 until
     * setActivityTypes is called.
     */
    private List<ActivityType> activityTypes = new ArrayList<>();

    public ActivityTypeAdapter(Context context, ActivityTypeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActivityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ActivityViewHolder instances.
        bindActivityType((ActivityViewHolder) holder, position);

    }

    public ActivityViewHolder createActivityViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_practicum_layout, parent, false);
        return new ActivityViewHolder(root);
    }

    public void bindActivityType(final ActivityViewHolder holder, int position) {
        holder.layout.setOnClickListener(createClickListener(activityTypes.get(position)));
        holder.nameText.setText(activityTypes.get(position).getName());
        // The text is the localized label, a space, then the number, so three folders show the
        // label followed by " 3"; the files line below follows the same pattern.
        holder.foldersText.setText(context.getString(R.string.sub_folders) + " " + activityTypes.get(position).getFolders());
        holder.filesText.setText(context.getString(R.string.files_practicum) + " " + activityTypes.get(position).getFiles());
    }

    /**
     * The listener captures the ActivityType object rather than the position, so a tap reports the
     * item that was bound even if positions shift later.
     */
    private View.OnClickListener createClickListener(final ActivityType activityType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActivityTypeSelected(activityType);
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.activityTypes.size();
    }

    public void setActivityTypes(List<ActivityType> activityTypes) {
        // Because the reference is swapped and no finer change events are sent,
        // notifyDataSetChanged is needed to make RecyclerView rebind every visible row.
        this.activityTypes = activityTypes;
        notifyDataSetChanged();
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView nameText;
        TextView foldersText;
        TextView filesText;

        public ActivityViewHolder(View root) {
            super(root);
            layout = root.findViewById(R.id.practicumLayout);
            nameText = root.findViewById(R.id.activityName);
            foldersText = root.findViewById(R.id.folders_count);
            filesText = root.findViewById(R.id.files_count);
        }
    }

    public interface ActivityTypeListener {
        void onActivityTypeSelected(ActivityType type);
    }
}
