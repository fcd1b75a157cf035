/*
 * Shows activity templates as cards and passes taps to the hosting
 * EcellActivityLevelsContainerActivity. Each bind sets the texts, loads the cover and logo with
 * Picasso and attaches two click handlers. A tap on the card calls showTemplateDetail, and a tap
 * on the add button calls onTemplateSelected. The constructor's context must be that activity,
 * because both handlers cast it and any other context fails on the first tap.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.models.EcellActivityTemplateDataModel;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityTemplateAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<EcellActivityTemplateDataModel.EcellActivityTemplate> templates;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TemplateViewHolder deviceViewHolder = (TemplateViewHolder) holder;
        bindTemplate(deviceViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EcellActivityTemplateAdapter(Context context, List<EcellActivityTemplateDataModel.EcellActivityTemplate> templates) {
        this.context = context;
        this.templates = templates;
    }

    /**
     * viewType is not used; every row inflates the same template layout.
     */
    public TemplateViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecell_activity_template, parent, false);
        return new TemplateViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows no rows, through
     * getItemCount.
     */
    public void setTemplates(List<EcellActivityTemplateDataModel.EcellActivityTemplate> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    public void bindTemplate(TemplateViewHolder holder, int position) {
        EcellActivityTemplateDataModel.EcellActivityTemplate template = templates.get(position);

        holder.titleText.setText(template.getName());
        holder.shortDescText.setText(template.getShortDesc());
        holder.eventButton.setText(template.getmEcellActivityType().getmEcellActivityTypeName());

        // An empty path is turned into null because Picasso rejects an empty string but accepts
        // null, which clears the target instead of loading.
        com.squareup.picasso.Picasso.with(context)
                .load(android.text.TextUtils.isEmpty(template.getCoverPhoto()) ? null : template.getCoverPhoto())
                .into(holder.coverPhoto);

        com.squareup.picasso.Picasso.with(context)
                .load(android.text.TextUtils.isEmpty(template.getLogoImage()) ? null : template.getLogoImage())
                .into(holder.logoImage);

        // bindAddClick puts the detail action on the whole card and bindOpenClick puts the
        // selection action on addButton. Both capture the bind-time position and read templates at
        // that index when clicked.
        bindAddClick(holder.rootView, position);
        bindOpenClick(holder.addButton, position);
    }

    private void bindOpenClick(final View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EcellActivityLevelsContainerActivity parentActivity = (EcellActivityLevelsContainerActivity) context;
                parentActivity.onTemplateSelected(templates.get(position));
            }
        });
    }

    private void bindAddClick(final View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EcellActivityTemplateDataModel.EcellActivityTemplate template = templates.get(position);
                addTemplate(template);
            }
        });
    }

    private void addTemplate(EcellActivityTemplateDataModel.EcellActivityTemplate template) {
        EcellActivityLevelsContainerActivity activity = (EcellActivityLevelsContainerActivity) context;
        activity.showTemplateDetail(template);
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }
}
