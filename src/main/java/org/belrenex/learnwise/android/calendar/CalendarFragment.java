package org.belrenex.learnwise.android.calendar;

import com.roomorama.caldroid.a_2;
import com.roomorama.caldroid.b_2;

public class CalendarFragment extends a_2 {
    @Override
    public b_2 a(int month, int year) {
        b_2 adapter = new CalendarAdapter(getActivity(), month, year,
                b(), s);
        return adapter;
    }
}
