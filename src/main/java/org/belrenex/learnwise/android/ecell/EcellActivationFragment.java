/*
 * Shows the screen for an e-cell that still needs a CEO: it inflates a waiting layout, fills a
 * message with the institute name saved in preferences, and wires one button. onCreateView binds
 * the views first and then reads the User argument, which the click handler later passes on. A
 * click starts the CEO nomination activity for a result when the network is available and shows a
 * snackbar otherwise. onResume logs a screen view each time the fragment resumes.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belrenex.learnwise.android.ECellNominateCeoActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivationFragment extends Fragment {
    TextView messageView;
    CustomButton activateButton;
    private View rootView;
    /**
     * Set only by readArguments, from the User factory; it stays null when the Ecell factory was
     * used.
     */
    private User user;

    /**
     * Stores the Ecell under its class name, a key that readArguments does not read.
     */
    public static EcellActivationFragment newInstance(EcellDataModel.Ecell ecell) {
        EcellActivationFragment fragment = new EcellActivationFragment();
        Bundle args = new Bundle();
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }

    public static EcellActivationFragment newInstance(User user) {
        EcellActivationFragment fragment = new EcellActivationFragment();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_activation_waiting, null, false);
        bindViews();
        // Runs after bindViews, but the click listener reads user only when clicked, by which time
        // it is set.
        readArguments();
        return rootView;
    }

    private void bindViews() {
        messageView = rootView.findViewById(R.id.tv_ecell_activation_message);
        // Builds the text as setup_ecell, a space, the stored institute name, a space and
        // nominate_ceo.
        messageView.setText(getString(R.string.setup_ecell) + getString(R.string.space) + AppUtils2.getPreference(getActivity(), "institute_name_tag") + getString(R.string.space) + getString(R.string.nominate_ceo));
        activateButton = rootView.findViewById(R.id.btn_ecell_activate);
        activateButton.setOnClickListener(createActivateClickListener());
    }

    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey(User.class.getName())) {
            user = getArguments().getParcelable(User.class.getName());
        }
    }

    private View.OnClickListener createActivateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivateClicked();
            }
        };
    }

    private void onActivateClicked() {
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            // user may be null here if no User argument was given.
            Intent intent = ECellNominateCeoActivity.createIntent(getActivity(), user, "Add CEO");
            startActivityForResult(intent, 10);
        } else {
            showSnackbar(getString(R.string.no_internet_msg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Not Activate screen");

    }

    protected void showSnackbar(String message) {
        // Nothing is shown while the fragment isn't visible, and a null message falls back to
        // "Error".
        if (isVisible()) {
            Snackbar.make(rootView.findViewById(R.id.main_content), message == null ? "Error" : message, Snackbar.LENGTH_LONG).show();
        }
    }
}
