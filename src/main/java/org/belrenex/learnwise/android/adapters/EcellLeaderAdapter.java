/*
 * Shows a mixed list in a RecyclerView where each EcellLeaderView item gives its own row kind: 11
 * is a section header, 12 a leader entry and 13 an empty-state row. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all switch on that same number, so the casts in
 * onBindViewHolder match the holder created for the type. A leader row loads a profile picture
 * with Picasso and shows the name, with a suffix when the leader id matches the current user id.
 * It also shows a tinted star and the role name, and reports taps to TeamClickListener.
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

import java.util.List;

import org.belrenex.learnwise.android.models.EcellLeaderView;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellLeaderAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setItems is called; getItemCount reports 0 until then.
     */
    private List<EcellLeaderView> items;
    /**
     * Used for inflating, resources and Picasso, and cleared when the adapter is detached from its
     * RecyclerView.
     */
    private Context context;
    private TeamClickListener listener;

    public EcellLeaderAdapter(Context context, TeamClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Types 11, 12 and 13 inflate the header, leader and empty layouts using the stored context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder teamHolder = null;

        if (viewType == 11) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_team_header, parent, false);
            teamHolder = new TeamHeaderViewHolder(view);

        } else if (viewType == 12) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_team, parent, false);
            teamHolder = new TeamViewHolder(view);
        } else if (viewType == 13) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_empty_team_leader, parent, false);
            teamHolder = new EmptyLeaderViewHolder(view);
        }

        return teamHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public void setItems(List<EcellLeaderView> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = items.get(position).getViewType();

        switch (viewType) {
            case 11:
                bindTeamHeader((TeamHeaderViewHolder) holder, position);
                break;

            case 12:
                bindTeamMember((TeamViewHolder) holder, position);
                setItemClick(((TeamViewHolder) holder).rootView, position);
                break;

            case 13:
                bindEmptyLeader((EmptyLeaderViewHolder) holder, position);
                break;

        }
    }

    /**
     * Data type 1 shows the star tinted with a fixed colour and the advisory message. Any other
     * value shows the empty leader icon and the leader message.
     */
    private void bindEmptyLeader(EmptyLeaderViewHolder holder, int position) {
        if (items.get(position).getDataType() == 1) {
            holder.favIcon.setImageDrawable(null);
            tintImage(holder.favIcon, ContextCompat.getDrawable(context, R.drawable.ic_star).mutate(), "#ff7a8e");
            holder.emptyText.setText(context.getString(R.string.empty_advisory_msg));

        } else {
            holder.favIcon.setImageDrawable(null);
            holder.favIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty_leader_icon));
            holder.emptyText.setText(context.getString(R.string.empty_leader_msg));
        }
    }

    /**
     * The picture is loaded only when the item has a leader. Name and role make their own null
     * checks.
     */
    private void bindTeamMember(TeamViewHolder teamHolder, int position) {
        EcellLeaderView leaderView = items.get(position);

        if (leaderView.getEcellLeader() != null) {
            loadProfilePic(teamHolder.profilePic, leaderView.getEcellLeader().getmProfilePic());
        }

        setLeaderName(leaderView, teamHolder.leaderName);
        setRoleStar(leaderView, teamHolder.roleStar);

        setRoleName(leaderView, teamHolder.roleText);
    }

    /**
     * For data type 1, a role template id equal to "10" gets one star colour and any other id,
     * including null, gets the second colour. Other data types show the empty leader icon instead
     * of a star.
     */
    private void setRoleStar(EcellLeaderView leaderView, ImageView roleStar) {


        if (leaderView.getDataType() == 1) {
            if ("10".equals(leaderView.getEcellLeader().getEcellRole().getTemplateRoleId())) {
                tintImage(roleStar, ContextCompat.getDrawable(context, R.drawable.ic_star).mutate(), "#7ed321");
            } else {
                tintImage(roleStar, ContextCompat.getDrawable(context, R.drawable.ic_star).mutate(), "#ff7a8e");
            }
        } else {
            roleStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty_leader_icon));
        }

    }

    private void setRoleName(EcellLeaderView leaderView, TextView roleText) {
        if (leaderView.getEcellLeader() != null && leaderView.getEcellLeader().getEcellRole() != null) {
            roleText.setText(leaderView.getEcellLeader().getEcellRole().getRoleTempName());
        }

    }

    /**
     * When the leader's id equals AppUtils.getUserId(), the name is followed by a space and the
     * "you" string. Otherwise only the full name is shown.
     */
    private void setLeaderName(EcellLeaderView leaderView, TextView leaderName) {
        if (leaderView.getEcellLeader() != null) {
            if (AppUtils.getUserId().equals(leaderView.getEcellLeader().getmId())) {
                leaderName.setText(leaderView.getEcellLeader().getmFullName() + " " + context.getString(R.string.you));
            } else {
                leaderName.setText(leaderView.getEcellLeader().getmFullName());
            }
        }
    }

    private void bindTeamHeader(TeamHeaderViewHolder headerHolder, int position) {
        EcellLeaderView leaderView = items.get(position);
        headerHolder.headerTitle.setText(leaderView.getViewTitle());
    }

    /**
     * Every bind and Picasso call reads context, so they depend on the adapter still being
     * attached.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class TeamHeaderViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView headerTitle;

        public TeamHeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerTitle = itemView.findViewById(R.id.tv_empty_leader_txt);
        }
    }

    class EmptyLeaderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView favIcon;
        TextView emptyText;

        public EmptyLeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            favIcon = itemView.findViewById(R.id.img_fav_icon);
            emptyText = itemView.findViewById(R.id.tv_empty_leader_txt);
        }
    }

    class TeamViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView roleStar;
        ImageView profilePic;

        TextView leaderName;
        TextView roleText;

        public TeamViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            roleStar = itemView.findViewById(R.id.img_role_star);
            profilePic = itemView.findViewById(R.id.img_pic);
            leaderName = itemView.findViewById(R.id.tv_leader_name);
            roleText = itemView.findViewById(R.id.tv_role);
        }
    }

    /**
     * Each bind re-enables the row. A leader whose role template id is "10" never reports taps.
     * For any other leader, the tap disables the row and passes the item found at position at tap
     * time.
     */
    private void setItemClick(View rootView, final int position) {
        final EcellLeaderView leaderView = items.get(position);
        rootView.setEnabled(true);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (!"10".equals(leaderView.getEcellLeader().getEcellRole().getTemplateRoleId())) {
                        // Once disabled, this view ignores further taps until the row is bound again.
                        view.setEnabled(false);
                        listener.onLeaderClicked(items.get(position));
                    }
                }
            }
        });
    }

    public interface TeamClickListener {
        void onLeaderClicked(EcellLeaderView leaderView);
    }

    /**
     * Clears the old image first, then wraps and tints the drawable with SRC_ATOP so only its
     * opaque pixels take the colour.
     */
    private void tintImage(ImageView iconView, Drawable icon, String codeColor) {
        iconView.setImageDrawable(null);

        Drawable mutableDrawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(mutableDrawable, Color.parseColor(codeColor));
        DrawableCompat.setTintMode(mutableDrawable, PorterDuff.Mode.SRC_ATOP);

        iconView.setImageDrawable(mutableDrawable);
    }

    /**
     * The placeholder shows while loading and on error. With no URL, any pending load for this
     * view is cancelled so a late image from the row's earlier use does not replace the
     * placeholder.
     */
    private void loadProfilePic(ImageView profilePic, String url) {
        if (url != null && !url.isEmpty()) {
            com.squareup.picasso.Picasso.with(context)
                    .load(Uri.parse(url))
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(profilePic);
        } else {
            com.squareup.picasso.Picasso.with(context).cancelRequest(profilePic);
            profilePic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile_placeholder_copy_12));
        }

    }
}
