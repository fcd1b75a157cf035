/*
 * Shows a checkbox row for each notification setting and lets the user flip it; a tap writes
 * straight into the setting object in settingsList, which getSettings returns so a caller can read
 * the choices. Rows are bound from the list given to setSettings, and a toggle changes only the
 * tapped row's checkbox.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belrenex.learnwise.android.models.NotificationSettingsListModel;
import org.belrenex_foundation.learnwise.android.R;

public class NotificationSettingsAdapter extends RecyclerView.Adapter {

    private List<NotificationSettingsListModel.NotificationSettings> settingsList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NotificationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so the view type is not used.
        return createHolder(parent, viewType);
    }

    public void setSettings(List<NotificationSettingsListModel.NotificationSettings> settingsList) {
        this.settingsList = settingsList;
        notifyDataSetChanged();
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int i) {
        View notificationView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_settings, parent, false);
        return new NotificationViewHolder(notificationView);
    }

    public void bindHolder(final NotificationViewHolder holder, final int position) {
        bindSettings(settingsList.get(position), holder);

        setClickListeners(holder, position);
    }

    private void bindSettings(NotificationSettingsListModel.NotificationSettings settings, NotificationViewHolder holder) {
        // A null entry is skipped, leaving whatever a recycled row last showed.
        if (settings != null) {
            if (settings.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.nameText.setText(settings.getSettingsTypeName());
        }
    }

    private void setClickListeners(final NotificationViewHolder holder, final int position) {
        // Row and checkbox share one listener. A checkbox tap first flips the box itself, then
        // toggleSetting sets it from the model, so both match; unselected becomes checked with
        // selected true.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSetting(holder, position);
            }
        };
        holder.rootView.setOnClickListener(listener);
        holder.checkBox.setOnClickListener(listener);
    }

    private void toggleSetting(NotificationViewHolder holder, int position) {
        NotificationSettingsListModel.NotificationSettings settings = settingsList.get(position);
        // Checkbox and model change together without a notify call, so no rebind happens.
        if (settings.isSelected()) {
            holder.checkBox.setChecked(false);
            setSelected(settings, false);
        } else {
            holder.checkBox.setChecked(true);
            setSelected(settings, true);
        }
    }

    private void setSelected(NotificationSettingsListModel.NotificationSettings settings, boolean selected) {
        settings.setIsSelected(selected);
    }

    @Override
    public int getItemCount() {
        // Count stays 0 until setSettings provides a list.
        return settingsList == null ? 0 : settingsList.size();
    }

    public List<NotificationSettingsListModel.NotificationSettings> getSettings() {
        return settingsList;
    }
}
