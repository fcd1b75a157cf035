/*
 * Fragment with no arguments or state that only inflates a fixed waiting layout. The layout is
 * inflated without a parent, so it is not attached to the container here.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex_foundation.learnwise.android.R;

public class StudentWaitingFragment extends Fragment {

    private View rootView;

    public static StudentWaitingFragment newInstance() {
        StudentWaitingFragment fragment = new StudentWaitingFragment();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_student_waiting_for_ecell,
                null, false);
        return rootView;
    }
}
