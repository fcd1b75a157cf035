/*
 * Lists the user's roles from a roles-and-permissions model, one row each, with a delete control
 * that passes the row's position to the hosting ViewProfileActivity's removeRole. No copy is kept:
 * count and row contents are read through the model on every call. A role whose name matches the
 * chief executive officer string gets its own layout.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belrenex.learnwise.android.ViewProfileActivity;
import org.belrenex.learnwise.android.models.rolesandpermissions.RolesAndPermissionsNetworkModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.UserRoleModel;
import org.belrenex_foundation.learnwise.android.R;

public class RoleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    RolesAndPermissionsNetworkModel networkModel;

    public RoleListAdapter(RolesAndPermissionsNetworkModel networkModel, Context context) {
        this.networkModel = networkModel;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and the view type is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_block_role, parent, false);
        RoleViewHolder holder = new RoleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RoleViewHolder roleViewHolder = (RoleViewHolder) holder;
        // Both branches set both layouts' visibility because holders are reused between CEO and
        // other rows; each shows the role's temporary name.
        if (context.getString(R.string.chief_executive_officer).equals(networkModel.getmEcellRoleAndPermisionList().getUserRolesList().get(position).getRoleName())) {
            roleViewHolder.ceoLayout.setVisibility(View.VISIBLE);
            roleViewHolder.othersLayout.setVisibility(View.GONE);
            roleViewHolder.ceoRoleText.setText(networkModel.getmEcellRoleAndPermisionList().getUserRolesList().get(position).getRoleTempName());
        } else {
            roleViewHolder.ceoLayout.setVisibility(View.GONE);
            roleViewHolder.othersLayout.setVisibility(View.VISIBLE);
            roleViewHolder.roleText.setText(networkModel.getmEcellRoleAndPermisionList().getUserRolesList().get(position).getRoleTempName());
        }
        // Only the last row hides its divider; with 3 roles, position 2 hides it and positions 0
        // and 1 show it.
        if (position == getItemCount() - 1)
            roleViewHolder.divider.setVisibility(View.GONE);
        else
            roleViewHolder.divider.setVisibility(View.VISIBLE);
        // The click passes the position captured at bind time, and the cast means the context must
        // be a ViewProfileActivity.
        roleViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewProfileActivity)context).removeRole(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Needs the model and its nested role list to be non-null.
        return networkModel.getmEcellRoleAndPermisionList().getUserRolesList().size();
    }

    /**
     * Looks up every view of a row once, when the row is inflated.
     */
    class RoleViewHolder extends RecyclerView.ViewHolder {
        TextView roleText, ceoRoleText;
        View divider;
        LinearLayout ceoLayout;
        RelativeLayout othersLayout;
        LinearLayout deleteLayout;

        RoleViewHolder(View itemView) {
            super(itemView);
            roleText = itemView.findViewById(R.id.role);
            divider = itemView.findViewById(R.id.divider);
            ceoLayout = itemView.findViewById(R.id.ceo_layout);
            othersLayout = itemView.findViewById(R.id.others_layout);
            ceoRoleText = itemView.findViewById(R.id.role_ceo);
            deleteLayout = itemView.findViewById(R.id.delete);
        }

    }
}
