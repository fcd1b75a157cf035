/*
 * Draws each day cell of a Caldroid month grid from the custom_cell layout and recycles cells
 * through a ViewHolder stored as the view's tag. For the date at a position it first sets the text
 * color by whether the date falls in the displayed month, then applies the disabled style, then
 * the selected style. Only when a date is neither disabled nor selected does it reset the
 * background to the plain cell or to the today border. The day number is written last, and the
 * cell is then passed to the base class's setCustomResources.
 */
package org.belrenex.learnwise.android.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Map;

import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CalendarAdapter extends CaldroidGridAdapter {
    private Context context;

    public CalendarAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        this.context = context;

    }

    class ViewHolder {
        TextView label;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AppUtils2.log("Position " + position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cell, null);

            holder = new ViewHolder();
            holder.label = (TextView) convertView
                    .findViewById(R.id.tv1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // datetimeList, month, minDateTime, maxDateTime, disableDates and selectedDates are fields
        // inherited from CaldroidGridAdapter.
        DateTime dateItem = datetimeList.get(position);
        // The text color is set on every call, so a recycled cell does not keep the color it had
        // before.
        if (dateItem.getMonth() != month) {
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.black_54_percent));
        } else {
            holder.label.setTextColor(Color.BLACK);
        }

        // A date counts as disabled when it lies before minDateTime, after maxDateTime or in
        // disableDates; a null bound or a null list disables nothing.
        boolean shouldResetDisabledView = false;
        boolean shouldResetSelectedView = false;

        /* Custom disabled dates */
        if ((this.minDateTime != null && dateItem.lt(this.minDateTime))
                || (maxDateTime != null && dateItem
                .gt(maxDateTime))
                || (disableDates != null && disableDates
                .indexOf(dateItem) != -1)) {
            shouldResetDisabledView = false;

            holder.label.setTextColor(CaldroidFragment.disabledTextColor);
            // When the fragment's disabledBackgroundDrawable is -1, the local disable_cell
            // drawable is used instead.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // Today keeps a visible marker even when disabled, drawn as a red border on a gray
            // background.
            if (dateItem.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
            }
        } else {
            shouldResetDisabledView = true;
        }

        /* Highlighted dates */
        if (selectedDates != null && selectedDates.indexOf(dateItem) != -1) {
            // Checked after the disabled branch, so a date that is both disabled and selected ends
            // up with the sky-blue background and black text.
            shouldResetSelectedView = false;
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.caldroid_sky_blue));
            holder.label.setTextColor(Color.BLACK);
        } else {
            shouldResetSelectedView = true;
        }
        // Only a date that matched neither branch has its background reset, which clears a
        // disabled or selected look left on a recycled cell.
        if (shouldResetDisabledView && shouldResetSelectedView) {
            if (dateItem.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border);
            } else {
                convertView.setBackgroundResource(R.drawable.cell_bg);
            }
        }
        // Set text
        holder.label.setText("" + dateItem.getDay());

        setCustomResources(dateItem, convertView, holder.label);

        return convertView;
    }

}
