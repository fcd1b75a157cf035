/*
 * Displays a fixed waiting screen from one layout, with no arguments, data or click handling.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex_foundation.learnwise.android.R;

public class FacultyWaitingFragment extends Fragment {

    private View rootView;

    public static FacultyWaitingFragment newInstance() {
        FacultyWaitingFragment fragment = new FacultyWaitingFragment();

        return fragment;
    }

    public FacultyWaitingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout root.
        rootView = inflater.inflate(R.layout.fragment_faculty_waiting, null, false);

        return rootView;
    }


}
