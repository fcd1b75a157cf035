/*
 * Shows the nominated-CEO screen: a message naming the ecell's internal advisor and a button that
 * opens EcellSetUpActivity for that ecell. The ecell arrives as a parcelable argument and, with
 * its internal advisor, must be present before onCreateView builds the message. When setup returns
 * RESULT_OK with an ecell for request code 10, that ecell is handed to the parent EcellFragment.
 * The host activity must be a HomeActivity.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belrenex.learnwise.android.EcellSetUpActivity;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.EcellDataModel.Ecell;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.StatusTypes.EcellAccessState;
import org.belrenex_foundation.learnwise.android.R;

public class EcellCeoNominatedFragment extends Fragment implements View.OnClickListener {

    private Ecell ecell;
    private View rootView;

    public static EcellCeoNominatedFragment newInstance(EcellAccessState ecellState, Ecell ecell) {
        EcellCeoNominatedFragment ceoNominatedFragment = new EcellCeoNominatedFragment();

        Bundle args = new Bundle();
        // The ecell is stored under its class name, the key that loadEcellFromArguments reads.
        args.putSerializable("ecell_state_tag", ecellState);
        args.putParcelable(Ecell.class.getName(), ecell);

        ceoNominatedFragment.setArguments(args);
        return ceoNominatedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout root.
        rootView = inflater.inflate(R.layout.fragment_ecell_ceo_nominated, null, false);
        rootView.findViewById(R.id.btn_ecell_setup).setOnClickListener(this);
        ((HomeActivity) getActivity()).setToolbarShadowVisible(false);
        // Must come before showNominatedText, which dereferences ecell and its internal advisor.
        loadEcellFromArguments();
        showNominatedText();
        return rootView;
    }

    private void showNominatedText() {
        // The advisor's full name is appended directly after the string resource text.
        String mainText = getString(R.string.nominated_text) + ecell.getInternalAdvisor().getmFullName();
        ((TextView) rootView.findViewById(R.id.tv_nominated_msg)).setText(mainText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEcellFromArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Ecell CEO SetUp Screen");
    }

    private void loadEcellFromArguments() {
        if (getArguments() != null && getArguments().containsKey(Ecell.class.getName())) {
            ecell = getArguments().getParcelable(Ecell.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ecell_setup:
                onSetupClicked();
                break;
            default:
                break;
        }
    }

    private void onSetupClicked() {
        // Request code 10 must match the check in onActivityResult.
        startSetupActivity(10,ecell);
    }

    public void startSetupActivity(int code, Ecell ecell) {

        // A null ecell skips only the analytics event; the setup activity still starts.
        if (ecell != null) {
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),"Ecell CEO Nomination", "Ecell Profile-setup button clicked", ecell.getName()+"( Id -"+ecell.getId()+")");
        }

        Intent intent = EcellSetUpActivity.createIntent(getActivity(), ecell);
        startActivityForResult(intent, code);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();

                if(bundle!=null && bundle.containsKey(Ecell.class.getName())) {
                    Ecell ecell = (Ecell) bundle.get(Ecell.class.getName());

                    // getParentFragment is null when this fragment is not nested in another, and
                    // then the returned ecell is dropped.
                    EcellFragment fragment = (EcellFragment) EcellCeoNominatedFragment.this.getParentFragment();
                    if(fragment!=null && ecell!=null) {
                        fragment.showEcellFragment(ecell);
                    }
                }
            }
        }
    }
}
