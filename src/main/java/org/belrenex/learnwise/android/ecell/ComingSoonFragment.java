/*
 * Shows a fixed placeholder layout and tells HomeActivity which drawer section is current. The
 * isEcell argument chooses between ECELL and VENTURES. onActivityCreated updates the screen layout
 * once, and each onResume reselects the menu item. The host activity must be HomeActivity, or the
 * casts throw ClassCastException.
 */
package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class ComingSoonFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private boolean isEcell;
    private CustomTextView comingSoonText;



    /**
     * The title is stored only as the key whose presence readArguments checks; the flag is what
     * drives the section choice.
     */
    public static ComingSoonFragment newInstance(String title, boolean isEcell) {
        ComingSoonFragment profileFragment = new ComingSoonFragment();

        Bundle args = new Bundle();
        args.putString("title_tag", title);
        args.putBoolean("is_ecell_tag", isEcell);
        profileFragment.setArguments(args);
        return profileFragment;
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_coming_soon, null, false);

        comingSoonText = rootView.findViewById(R.id.tv_coming_soon);
        comingSoonText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
    }

    /**
     * onResume runs after onActivityCreated, so isEcell is already set here. If arguments lacked
     * the title key, isEcell stays false and VENTURES is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).selectMenuItem(isEcell?DrawerItemType.ECELL:DrawerItemType.VENTURES);

    }

    /**
     * The flag is read only when the title key is present. The layout update happens only in that
     * case.
     */
    private void readArguments() {
        if(getArguments() != null && getArguments().containsKey("title_tag")) {
            isEcell = getArguments().getBoolean("is_ecell_tag");

            applyHomeSection();

        }
    }

    private void applyHomeSection() {
        ((HomeActivity)getActivity()).updateScreenLayout(isEcell? DrawerItemType.ECELL:DrawerItemType.VENTURES);
    }

    @Override
    public void onClick(View v) {
    }
}
