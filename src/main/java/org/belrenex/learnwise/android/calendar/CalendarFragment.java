/*
 * Makes the Caldroid calendar fragment build each month's grid with CalendarAdapter, passing it
 * the activity, month, year, and the fragment's caldroid and extra data.
 */
package org.belrenex.learnwise.android.calendar;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CalendarFragment extends CaldroidFragment {
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        CaldroidGridAdapter adapter = new CalendarAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
        return adapter;
    }
}
