/*
 * Shows a user's activity feed, one row per entry with its message and its date rendered by
 * AppUtils.getRelativeTime. The constructor copies the entry list out of the nested network model
 * once, and nothing here changes that copy, so the rows stay fixed afterwards. Creation and
 * binding go through createItemHolder and bindItemHolder, and every row uses
 * ActivityItemViewHolder.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.UserActivityDataModel;
import org.belrenex.learnwise.android.models.UserActivityNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityBaseViewHolder> implements View.OnClickListener {


    private Context context;
    private List<UserActivityDataModel> activities;


    /**
     * Each getter in the chain must return non-null; a missing level throws here rather than
     * yielding an empty list.
     */
    public ActivityAdapter(Context context, UserActivityNetworkModel activitiesHolder) {
        this.context = context;

        activities = new ArrayList<>(activitiesHolder.getmUserActivityData().getmUserActivitiesModel().getmUserActivityDataList());
    }

    public ActivityBaseViewHolder createItemHolder(final ViewGroup parent, final int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.participant_activity_layout, parent, false);
        ActivityItemViewHolder activityItemViewHolder = new ActivityItemViewHolder(rootView);
        return activityItemViewHolder;
    }


    public void bindItemHolder(final ActivityBaseViewHolder holder, final int position) {

        ActivityItemViewHolder activityItemViewHolder = (ActivityItemViewHolder) holder;
        // The stored date must follow the pattern yyyy-MM-dd HH:mm:ss; getRelativeTime receives
        // its millisecond value, not the string, together with the context.
        Calendar gmtCal = AppUtils.parseCalendar(activities.get(position).getDate(), "yyyy-MM-dd HH:mm:ss");
        activityItemViewHolder.titleView.setText(activities.get(position).getMessage());
        activityItemViewHolder.durationView.setText(AppUtils.getRelativeTime(gmtCal.getTimeInMillis(), context));


    }

    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;

        }
    }

    /**
     * bindItemHolder casts holders down to ActivityItemViewHolder, which works because
     * createItemHolder builds no other type; adding a second view type would mean changing both
     * methods.
     */
    public class ActivityBaseViewHolder extends RecyclerView.ViewHolder {

        public ActivityBaseViewHolder(final View itemView) {
            super(itemView);
        }

    }

    public class ActivityItemViewHolder extends ActivityBaseViewHolder {

        private CustomTextView titleView, durationView;


        public ActivityItemViewHolder(final View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            durationView = itemView.findViewById(R.id.activity_duration);

        }
    }

    @Override
    public int getItemCount() {
        // Size of the copy made in the constructor.
        return activities.size();
    }

    @Override
    public ActivityBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ActivityBaseViewHolder holder, int position) {
        bindItemHolder(holder,position);

    }
}
