/*
 * Binds a list of activity view models to cards in a RecyclerView, and every row uses the same
 * layout. Callers fill the list with setItems, which also sets pending mode. They can append with
 * addItems or swap one row with updateItem, and each of these then notifies the adapter so rows
 * rebind. bindHolder reads one model and passes each view to a small setter that chooses its text,
 * colour or visibility, mostly by whether the activity is past. Taps on a card, its action button
 * or its participants area go to the ActivityActionListener, and the action button picks the
 * callback from the model's action state.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.customviews.ProfilePicImageContainer;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityType;
import org.belrenex.learnwise.android.models.EcellActivityViewModel;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityAdapter2 extends RecyclerView.Adapter {

    /**
     * May be null; every tap path checks it before calling out, so a null listener makes taps do
     * nothing.
     */
    private ActivityActionListener listener;
    private Context context;

    /**
     * Set only through setItems; while false, the pending count badge is hidden on every row
     * whatever the model holds.
     */
    private boolean pendingMode;

    /**
     * Starts as an empty list. setItems stores the caller's list itself, not a copy, so later
     * changes to that list, and appends made by addItems, are shared with the caller.
     */
    private List<EcellActivityViewModel> items;

    public EcellActivityAdapter2(Context context, ActivityActionListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Replaces the list and the pending mode together, then rebinds every row. Passing null shows
     * zero rows until addItems creates a fresh list.
     */
    public void setItems(List<EcellActivityViewModel> items, boolean pendingMode) {
        this.items = items;
        this.pendingMode = pendingMode;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one only if it is null. addItems must not be null,
     * since addAll rejects a null collection.
     */
    public void addItems(List<EcellActivityViewModel> addItems) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(addItems);
        notifyDataSetChanged();
    }

    /**
     * position must be an index already in the list, or set throws IndexOutOfBoundsException; only
     * that one row is rebound.
     */
    public void updateItem(EcellActivityViewModel activity, int position) {
        items.set(position, activity);
        notifyItemChanged(position);
    }

    /**
     * The view type is ignored, because every row is the same card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    /**
     * The cast holds because createHolder always returns an ActivityViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ActivityViewHolder) holder, position);
    }

    /**
     * Inflates with attachToRoot false, so the parent supplies layout params but the RecyclerView
     * attaches the row itself.
     */
    public ActivityViewHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ecell_activity_list, parent, false);
        return new ActivityViewHolder(view);
    }

    /**
     * Fills a possibly recycled card from the model at position. Setters that show or hide a view
     * set both states, so a holder reused from another row does not keep that row's visibility.
     */
    public void bindHolder(ActivityViewHolder holder, int position) {
        EcellActivityViewModel activity = items.get(position);

        holder.eventName.setText(activity.getName());

        setActivityType(holder.levelName, activity.getActivityType());

        loadCoverPhoto(activity.getCoverPhoto(), holder.coverPhoto);
        setDayTypeIcon(holder.statusIcon, activity);

        holder.startDate.setText(activity.getViewStartDate());
        holder.shortDesc.setText(activity.getShortDescription());

        holder.eventStatus.setText(activity.getViewEventDateStatusText());
        setParticipationStatus(activity, holder.participationStatus);
        setMemberCount(holder.remainingMembers, activity);
        setStatusContainers(holder.completedContainer, holder.ongoingContainer, activity);

        setVenue(holder.venue, activity);
        setCompletedDate(holder.completedDate, activity);
        setActionButton(holder.actionButton, activity);

        // Listeners are replaced on every bind, so they always refer to the position this holder
        // was last bound to.
        setClickListeners(holder, position);

        setParticipantImages(activity, holder.participantsPicContainer);

        bindVisibility(holder.inviteOnly, (activity.isInviteOnly()));
        setPendingCount(holder.pendingMembers, activity);
    }

    /**
     * A null image list makes the strip INVISIBLE rather than GONE, so the card keeps its space
     * and layout.
     */
    private void setParticipantImages(EcellActivityViewModel activity, ProfilePicImageContainer participantsPicContainer) {
        if (activity.getViewParticipantsImageList() != null) {
            participantsPicContainer.setVisibility(View.VISIBLE);
            participantsPicContainer.setImageList(activity.getViewParticipantsImageList());
        } else {
            participantsPicContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The badge shows only in pending mode and only for a positive count. For example, a count of
     * 3 shows "3" on a dot tinted with the fixed colour, while a count of 0 or a null model hides
     * it with GONE.
     */
    private void setPendingCount(TextView count, EcellActivityViewModel activity) {
        if (pendingMode) {
            if (activity != null && activity.getPendingMemberCount() > 0) {
                count.setVisibility(View.VISIBLE);
                // mutate() gives this drawable its own state, so tinting it does not change other
                // views that load the same resource.
                tintBackground(count, ContextCompat.getDrawable(context, R.drawable.dot_icon).mutate(), "#42a5f5");
                count.setText(activity.getPendingMemberCount() + "");
            } else {
                count.setVisibility(View.GONE);
            }
        } else {
            count.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the label's space, so cards with and without it line up the same.
     */
    private void bindVisibility(TextView inviteOnly, boolean viewOnly) {
        if (viewOnly) {
            inviteOnly.setVisibility(View.VISIBLE);
        } else {
            inviteOnly.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a null type the label keeps whatever text it already had.
     */
    private void setActivityType(TextView levelName, EcellActivityType
            activityType) {
        if (activityType != null) {
            levelName.setText(activityType.getmEcellActivityTypeName());
        }
    }

    /**
     * The button is shown only when its text is non-null and non-empty. Both colour strings must
     * then be parseable by Color.parseColor, such as "#RRGGBB", or it throws
     * IllegalArgumentException.
     */
    private void setActionButton(TextView actionBtn, EcellActivityViewModel activity) {
        if (activity.getViewEventActionBtnText() != null && !activity.getViewEventActionBtnText().isEmpty()) {
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setText(activity.getViewEventActionBtnText());
            actionBtn.setBackgroundColor(Color.parseColor(activity.getViewEventActionBtnColor()));
            actionBtn.setTextColor(Color.parseColor(activity.getViewEventActionBtnTextColor()));
        } else {
            actionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The venue is written only for upcoming activities; past ones show the completed date
     * instead.
     */
    private void setVenue(TextView venue, EcellActivityViewModel activity) {
        if (!activity.isViewIsPastEvent()) {
            venue.setText(activity.getActivityVenue());
        }
    }

    private void setCompletedDate(TextView completedDate, EcellActivityViewModel activity) {
        if (activity.isViewIsPastEvent()) {
            completedDate.setText(activity.getViewEventCompletedDate());
        }
    }

    /**
     * Exactly one of the two containers is visible: the completed one for past activities and the
     * ongoing one otherwise.
     */
    private void setStatusContainers(RelativeLayout completedContainer, RelativeLayout ongoingContainer, EcellActivityViewModel activity) {
        if (activity.isViewIsPastEvent()) {
            completedContainer.setVisibility(View.VISIBLE);
            ongoingContainer.setVisibility(View.GONE);
        } else {
            completedContainer.setVisibility(View.GONE);
            ongoingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter type is EcellActivityListModel.Activity, and bindHolder passes an
     * EcellActivityViewModel to it. The model's colour code must be parseable by Color.parseColor.
     */
    private void setDayTypeIcon(ImageView iconView, EcellActivityListModel.Activity activity) {
        tintBackground(iconView, ContextCompat.getDrawable(context, R.drawable.dot_icon).mutate(), activity.getDayTypeColorCode());
    }

    /**
     * Any non-zero joined count shows the label, reading "joined" for an upcoming activity and
     * "participated" for a past one. A count of 0 hides it.
     */
    private void setParticipationStatus(EcellActivityViewModel activity, TextView participationStatus) {
        if (activity.getJoinedMemberCount() != 0) {
            participationStatus.setVisibility(View.VISIBLE);
            if (!activity.isViewIsPastEvent()) {
                participationStatus.setText(R.string.joined);
            } else {
                participationStatus.setText(R.string.participated);
            }
        } else {
            participationStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A past activity with 12 joined shows "12 " followed by the member string in the accent
     * colour. An upcoming one with 5 of 20 seats left shows "5/20 " followed by the seat string in
     * grey.
     */
    private void setMemberCount(TextView memberCount, EcellActivityViewModel activity) {
        if (activity.isViewIsPastEvent()) {
            memberCount.setText(activity.getJoinedMemberCount() + " " + context.getString(R.string.member));
            memberCount.setTextColor(ContextCompat.getColor(context, R.color.orange_theme_colorAccent));
        } else {
            memberCount.setText(activity.getRemainingSeats() +
                    "/" + activity.getNoOfSeats() +
                    " " + context.getString(R.string.seat_remaining));
            memberCount.setTextColor(ContextCompat.getColor(context, R.color.warm_grey_two));
        }
    }

    /**
     * For a null or empty URL, any Picasso load still pending for this view is cancelled, so a
     * late image from the row's earlier use cannot replace the placeholder. The image is then
     * cleared and the placeholder is set as the background.
     */
    private void loadCoverPhoto(String url, ImageView coverPhoto) {
        if (url != null && !url.isEmpty()) {
            Picasso.with(context)
                    .load(Uri.parse(url))
                    .into(coverPhoto);
        } else {
            AppUtils2.log("Check");
            Picasso.with(context).cancelRequest(coverPhoto);
            coverPhoto.setImageDrawable(null);
            coverPhoto.setBackgroundResource(R.drawable.ecell_logo_placeholder);
        }
    }

    /**
     * Each handler reads items.get(position) when tapped, not when bound, so it gets whatever sits
     * at that index at tap time.
     */
    private void setClickListeners(final ActivityViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EcellActivityListModel.Activity activity = items.get(position);
                if (listener != null) {
                    listener.onActivityClick(activity);
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.hideKeyboard(view);

                EcellActivityViewModel activity = items.get(position);

                handleActionButton(activity, position);
            }
        });

        holder.participantsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.hideKeyboard(view);

                EcellActivityListModel.Activity activity = items.get(position);
                if (listener != null) {
                    listener.onActivityAction(activity);
                }
            }
        });
    }

    /**
     * Declined and not-yet-requested states call onActivityClickAt with the position. Approved
     * calls onActivityActionAt, and ongoing calls onActivityDetailAt. The leader-list,
     * past-not-requested and waiting states call onActivityAction without a position.
     */
    private void handleActionButton(EcellActivityViewModel activity, int position) {
        if (listener != null) {
            switch (activity.getViewEventActionBtnState()) {
                case ECELL_MEMBER_JOIN_DECLINE:
                    listener.onActivityClickAt(activity, position);
                    break;

                case ECELL_MEMBER_NOT_REQUESTED_JOIN:
                    listener.onActivityClickAt(activity, position);
                    break;

                case ECELL_LEADER_VIEW_PARTICIPANTS_LIST:
                    listener.onActivityAction(activity);
                    break;

                case ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY:
                    listener.onActivityAction(activity);
                    break;

                case ECELL_MEMBER_JOIN_APPROVED:
                    listener.onActivityActionAt(activity, position);
                    break;

                case ECELL_MEMBER_WATITING_FOR_APPROVAL:
                    listener.onActivityAction(activity);
                    break;

                case ECELL_MEMBER_JOIN_ONGOING_ACTIVITY:
                    listener.onActivityDetailAt(activity, position);
                    break;
            }
        }
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it on every API level. SRC_ATOP paints the
     * colour only where the drawable is opaque, so the dot keeps its shape. codeColor must be
     * parseable by Color.parseColor.
     */
    private void tintBackground(View view, Drawable icon, String codeColor) {
        Drawable mutableDrawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(mutableDrawable, Color.parseColor(codeColor));
        DrawableCompat.setTintMode(mutableDrawable, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(mutableDrawable);
    }

    @Override
    public int getItemCount() {
        // A null list, left by setItems(null), counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * The "At" callbacks also receive the adapter position, and the others receive only the
     * activity.
     */
    public interface ActivityActionListener {
        void onActivityClick(EcellActivityListModel.Activity activity);

        void onActivityClickAt(EcellActivityListModel.Activity activity, int position);

        void onActivityAction(EcellActivityListModel.Activity activity);

        void onActivityActionAt(EcellActivityListModel.Activity activity, int position);

        void onActivityDetailAt(EcellActivityListModel.Activity activity, int position);
    }

    /**
     * Looks up every child view once when the holder is built, so binds do not repeat
     * findViewById.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coverPhoto;
        ImageView statusIcon;
        TextView eventName;
        TextView pendingMembers;
        TextView startDate;
        TextView levelName;
        TextView shortDesc;
        TextView eventStatus;
        TextView remainingMembers;
        TextView participationStatus;
        TextView completedDate;
        TextView venue;
        TextView actionButton;
        TextView inviteOnly;
        RelativeLayout completedContainer;
        RelativeLayout ongoingContainer;
        LinearLayout participantsContainer;

        ProfilePicImageContainer participantsPicContainer;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverPhoto = itemView.findViewById(R.id.cover_photo);
            statusIcon = itemView.findViewById(R.id.img_event_status_icon);
            eventStatus = itemView.findViewById(R.id.tv_event_status);
            shortDesc = itemView.findViewById(R.id.tv_short_desc);
            participationStatus = itemView.findViewById(R.id.tv_participation_day_status_txt);
            completedDate = itemView.findViewById(R.id.tv_completed_date);
            completedContainer = itemView.findViewById(R.id.rel_completed_container);
            participantsContainer = itemView.findViewById(R.id.lin_participants_container);
            ongoingContainer = itemView.findViewById(R.id.rel_ongoing_container);
            eventName = itemView.findViewById(R.id.tv_event_name);
            startDate = itemView.findViewById(R.id.tv_event_start_date);
            levelName = itemView.findViewById(R.id.tv_level_name);
            remainingMembers = itemView.findViewById(R.id.tv_remain_members);
            venue = itemView.findViewById(R.id.tv_event_location);
            actionButton = itemView.findViewById(R.id.btn_event_action);
            inviteOnly = itemView.findViewById(R.id.tv_event_invite_only);
            pendingMembers = itemView.findViewById(R.id.tv_pending_members);
            participantsPicContainer = itemView.findViewById(R.id.pro_pic_container);

        }
    }

    /**
     * Each state carries a fixed int, 1 to 7 in declaration order, which is read through getValue.
     */
    public enum ActivityActionState {
        ECELL_LEADER_VIEW_PARTICIPANTS_LIST(1),
        ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY(2),
        ECELL_MEMBER_NOT_REQUESTED_JOIN(3),
        ECELL_MEMBER_WATITING_FOR_APPROVAL(4),
        ECELL_MEMBER_JOIN_APPROVED(5),
        ECELL_MEMBER_JOIN_DECLINE(6),
        ECELL_MEMBER_JOIN_ONGOING_ACTIVITY(7);

        private int activityActionBtnStatus;

        ActivityActionState(int activityActionBtnStatus) {
            this.activityActionBtnStatus = activityActionBtnStatus;
        }

        public int getValue() {
            return activityActionBtnStatus;
        }
    }

}
