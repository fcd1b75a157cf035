/*
 * Shows a fixed, title-less dialog telling the user that the server is under maintenance. It takes
 * no arguments and holds no state. Each resume logs a screen view, using the user-type flag from
 * AppUtils.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Dialog fragment shown while the server is under maintenance
 */
public class ServerMaintenanceFragment extends DialogFragment {

    public static ServerMaintenanceFragment newInstance() {
        ServerMaintenanceFragment fragment = new ServerMaintenanceFragment();
        return fragment;
    }

    public ServerMaintenanceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_maintenance, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged on every resume, not once per creation.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Server under maintenance screen ");
    }
}
