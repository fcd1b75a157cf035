/*
 * Shows e-cell activities as rows with a title, venue, start date, logo, a tinted status dot, and
 * either an action label or a pending-member count. setActivities replaces the list together with
 * two display flags, and those flags decide which of the optional views appear. addActivities
 * appends to the current list. A row click hides the keyboard and passes the activity to the
 * listener.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityAdapter extends RecyclerView.Adapter<EcellActivityAdapter.ActivityViewHolder> {
    private List<EcellActivityListModel.Activity> activities;
    private Context context;
    private OnActivityClickListener listener;

    public EcellActivityAdapter(Context context, OnActivityClickListener listener) {
        this.context = context;
        this.listener = listener;
        activities = new ArrayList<>();
    }

    /**
     * Set only through setActivities. Both are false until then, so rows show neither the action
     * label nor the pending count.
     */
    private boolean showPendingCount;
    private boolean showJoinButton;

    public void setActivities(List<EcellActivityListModel.Activity> activities,
                              boolean showPendingCount, boolean showJoinButton) {
        this.activities = activities;
        this.showPendingCount = showPendingCount;
        this.showJoinButton = showJoinButton;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list: the adapter's empty starting list, or the list last passed to
     * setActivities.
     */
    public void addActivities(List<EcellActivityListModel.Activity> activities) {
        this.activities.addAll(activities);
        notifyDataSetChanged();
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ActivityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ecell_activity_short_info, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder activityViewHolder, int position) {


        EcellActivityListModel.Activity activity = activities.get(position);
        activityViewHolder.title.setText(activity.getName());
        activityViewHolder.location.setText(activity.getActivityVenue());

        tintStatusDot(activityViewHolder.statusIcon, activity);
        // The start date is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown with the "EEE,
        // d MMM" pattern, which gives a short weekday, the day number and a short month.
        activityViewHolder.date.setText(AppUtils.formatCalendar(AppUtils.parseCalendar(activity.getStartDate(), "yyyy-MM-dd HH:mm:ss"), "EEE, d MMM"));
        loadLogo(activity.getLogo(), activityViewHolder.eventLogo);
        bindActionViews(activityViewHolder.availabilityStatus, activityViewHolder.remainingSeats, activity);
        setItemClickListener(activityViewHolder.itemView, position);
    }

    private void tintStatusDot(ImageView statusDot, EcellActivityListModel.Activity activity) {
        // mutate() gives this row its own drawable state, so tinting it does not change the dot
        // drawn in other rows that use the same resource.
        Drawable statusDrawable = ContextCompat.getDrawable(context, R.drawable.dot_icon).mutate();

        tintDrawable(statusDot, statusDrawable, activity.getDayTypeColorCode());
    }

    /**
     * The pending count is first set in the showPendingCount block, but the second block hides it
     * whenever it runs. Example: pending mode with no join button, a user who is not type four,
     * and 3 pending members on an activity that is not completed gives a hidden label and the
     * count "3" on a tinted dot. For a type-four user the second block runs and hides the count
     * again.
     */
    private void bindActionViews(TextView actionButton, TextView pendingCountText,
                                 final EcellActivityListModel.Activity activity) {
        if (showPendingCount) {
            actionButton.setVisibility(View.GONE);

            if (activity.getActivityStatusType() != StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue() &&
                    activity.getPendingMemberCount() > 0) {
                Drawable statusDot = ContextCompat.getDrawable(context, R.drawable.dot_icon).mutate();
                tintDrawable(pendingCountText, statusDot,
                        activity.getDayTypeColorCode());

                pendingCountText.setVisibility(View.VISIBLE);
                pendingCountText.setText(activity.getPendingMemberCount() + "");
            } else {
                pendingCountText.setVisibility(View.GONE);
            }
        }

        if (showJoinButton || (showPendingCount && AppUtils.isUserTypeFour(context))) {
            // Attend shows when the activity is not completed and the user has either not joined
            // or been declined. Withdraw shows when the activity is upcoming, joined and approved.
            // An upcoming activity that was joined with any other join status hides the label.
            if (activity.getActivityStatusType() != StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue() &&
                    (!activity.isJoined() ||
                            activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue())) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(context.getString(R.string.attend));
                actionButton.setTextColor(context.getResources().getColor(R.color.teal_color));
            } else if (activity.getActivityStatusType() == StatusTypes.ActivityStatus.UPCOMING_ACTIVITY.getValue() &&
                    activity.isJoined() &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_APPROVED.getValue()) {
                actionButton.setText(context.getString(R.string.withdraw));
                actionButton.setTextColor(context.getResources().getColor(R.color.teal_color));
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
            // In this branch the pending count is always hidden, overriding the first block.
            pendingCountText.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.GONE);
            pendingCountText.setVisibility(View.GONE);
        }
    }

    private void loadLogo(String logoPath, ImageView logo) {
        if(logoPath!=null && !logoPath.isEmpty()) {
            // Clears the placeholder background before the load so it does not show behind the
            // logo on a recycled row.
            logo.setBackgroundResource(0);
            Picasso.with(context).load(Uri.parse(logoPath)).into(logo);
        }else{
            AppUtils2.log("Check");
            // Cancelling a pending load on this recycled view stops an earlier row's logo from
            // arriving after the placeholder is set.
            Picasso.with(context).cancelRequest(logo);
            logo.setImageDrawable(null);
            logo.setBackgroundResource(R.drawable.ecell_logo_placeholder);
        }
    }

    private void setItemClickListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time using the position captured when the row was
                // bound.
                EcellActivityListModel.Activity activity = activities.get(position);
                if (listener != null) {
                    AppUtils2.hideKeyboard(v);
                    listener.onActivityClicked(activity);
                }
            }
        });
    }

    /**
     * Wraps the drawable for compat tinting and applies the parsed color in SRC_ATOP mode, so the
     * drawable's shape keeps the new color. It then sets the result as the view's background, not
     * its image. colorCode must be a string that Color.parseColor accepts.
     */
    private void tintDrawable(View view, Drawable drawable, String colorCode) {
        Drawable tappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(tappedDrawable, Color.parseColor(colorCode));
        DrawableCompat.setTintMode(tappedDrawable, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(tappedDrawable);
    }

    @Override
    public int getItemCount() {
        return activities == null ? 0 : activities.size();
    }

    /**
     * The availability-status view acts as the action label and the remaining-seats view shows the
     * pending count; see bindActionViews.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView eventLogo;
        ImageView statusIcon;
        TextView availabilityStatus;
        TextView title;
        TextView date;
        TextView location;
        TextView remainingSeats;
        View itemView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            eventLogo = itemView.findViewById(R.id.img_event_logo);
            statusIcon = itemView.findViewById(R.id.img_event_status_icon);
            availabilityStatus = itemView.findViewById(R.id.tv_event_availability_status);
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_event_date);
            location = itemView.findViewById(R.id.tv_event_location);
            remainingSeats = itemView.findViewById(R.id.tv_remining_seats_count);
        }
    }

    /**
     * Implemented by the host to receive the activity for a clicked row.
     */
    public interface OnActivityClickListener {
        void onActivityClicked(EcellActivityListModel.Activity activity);
    }
}
