/*
 * Lists role choices in a RecyclerView where each EcellRoleView gives its own row kind: 11 is a
 * tappable role name and 12 a divider with nothing to bind. getItemViewType and onBindViewHolder
 * both read that number, so role rows get the RoleViewHolder they were created with. A tap on a
 * role row passes that row's EcellRoleView to RoleClickListener.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.EcellRoleView;
import org.belrenex_foundation.learnwise.android.R;

public class EcellRoleAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Starts empty. setRoles may replace it with null, which getItemCount treats as zero rows.
     */
    private List<EcellRoleView> roles = new ArrayList<>();
    private RoleClickListener listener;

    public EcellRoleAdapter(Context context, RoleClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder roleHolder = null;
        // Type 11 gets the role layout and type 12 the divider layout.
        if (viewType == 11) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ecell_leader_role, parent, false);
            roleHolder = new RoleViewHolder(view);

        } else if (viewType == 12) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_ecell_role_divider, parent, false);
            roleHolder = new DividerViewHolder(view1);
        }
        return roleHolder;
    }

    public void setRoles(List<EcellRoleView> roles) {
        this.roles = roles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return roles.get(position).getViewType();
    }

    /**
     * A row without a role keeps whatever text its holder already had.
     */
    private void bindRoleHolder(RoleViewHolder roleHolder, int position) {
        EcellRoleView roleView = roles.get(position);
        if (roleView.getEcellRole() != null) {
            roleHolder.roleName.setText(roleView.getEcellRole().getRoleTempName());

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = roles.get(position).getViewType();
        switch (viewType) {
            case 11:
                bindRoleHolder((RoleViewHolder) holder, position);
                setRoleClick(((RoleViewHolder) holder).rootView, position);
                break;
            case 12:
                // Dividers get no text and no click listener.
                break;
        }
    }

    /**
     * The role is read from the list when tapped, so it is whatever sits at that index at tap
     * time.
     */
    public void setRoleClick(View rootView, final int position) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRoleClicked(roles.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return roles == null ? 0 : roles.size();
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView roleName;

        public RoleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            roleName = itemView.findViewById(R.id.leader_role_name);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface RoleClickListener {
        void onRoleClicked(EcellRoleView roleView);
    }
}
