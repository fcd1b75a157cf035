package org.belrenex.learnwise.android.ecell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellDetailsNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * The drawer's e-cell section. It loads the institute's e-cell and shows the child screen that
 * fits its state and the user:
 * no e-cell: faculty nominate a CEO (EcellActivationFragment), students wait;
 * CEO nominated, profile not set up: the CEO sets it up (EcellCeoNominatedFragment), other faculty
 * and students wait;
 * profile completed or activated: everyone gets the e-cell home (EcellHomeFragment).
 * The host must be a HomeActivity.
 */
public class EcellFragment extends Fragment {

    private View rootView;
    private User user;

    public static EcellFragment newInstance(User user) {
        EcellFragment fragment = new EcellFragment();
        Bundle args = new Bundle();
        args.putParcelable(User.class.getName(), user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell, container, false);
        if (getArguments() != null && getArguments().containsKey(User.class.getName())) {
            user = getArguments().getParcelable(User.class.getName());
        }
        return rootView;
    }

    /**
     * Reloads on every resume until the home is shown: a CEO nominated or a profile set up on
     * another screen changes the child to show.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).selectMenuItem(DrawerItemType.ECELL);
        if (!(getChildFragmentManager().findFragmentById(R.id.ecell_child_container) instanceof EcellHomeFragment)) {
            loadEcell();
        }
    }

    private void loadEcell() {
        rootView.findViewById(R.id.ecell_progress).setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.ecellUrl());
        request.setMethod(0);
        request.setResult(new EcellDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                onEcellLoaded(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onEcellLoaded(ApiRequest response) {
        if (!isAdded()) {
            return;
        }
        rootView.findViewById(R.id.ecell_progress).setVisibility(View.GONE);
        EcellDetailsNetworkModel model = (EcellDetailsNetworkModel) response.getResult();
        if (response.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
            showChildFor(model.getmData());
        } else {
            String error = response.getErrorMessage();
            if (model != null && model.getmErrorObj() != null) {
                error = model.getmErrorObj().getmErrorMsg();
            }
            AppUtils2.logError("GetEcellApi", error);
            AppUtils.handleResponseError(response, getActivity());
            AppUtils2.showToast(getActivity(), error == null ? getString(R.string.error) : error);
        }
    }

    /**
     * The e-cell record sits at data.data.ecell; none means the institute has no e-cell yet.
     */
    private void showChildFor(EcellDetailsNetworkModel.Data data) {
        EcellDataModel.Ecell ecell = data == null || data.getmEcellDataModel() == null
                ? null : data.getmEcellDataModel().getEcell();
        boolean isStudent = AppUtils.isUserTypeFour(getActivity());
        int state = data == null ? 0 : data.getmEcellStatusId();
        if (ecell == null) {
            showChild(isStudent ? StudentWaitingFragment.newInstance() : EcellActivationFragment.newInstance(user));
        } else if (state == StatusTypes.EcellState.ECELL_PROFILE_COMPLETED_STATE.getValue()
                || state == StatusTypes.EcellState.ECELL_ACTIVATED_STATE.getValue()) {
            showEcellFragment(ecell);
        } else if (ecell.getPresident() != null && AppUtils.getUserId().equals(ecell.getPresident().getmId())) {
            showChild(EcellCeoNominatedFragment.newInstance(StatusTypes.EcellAccessState.CEO_NOMINATED, ecell));
        } else {
            showChild(isStudent ? StudentWaitingFragment.newInstance() : FacultyWaitingFragment.newInstance());
        }
    }

    /**
     * Shows the e-cell home; EcellCeoNominatedFragment calls it with the e-cell its setup saved.
     */
    public void showEcellFragment(EcellDataModel.Ecell ecell) {
        showChild(EcellHomeFragment.newInstance(StatusTypes.EcellAccessState.HOME, ecell, user));
    }

    private void showChild(Fragment fragment) {
        AppUtils.switchFragment(getChildFragmentManager(), R.id.ecell_child_container, fragment, false, 1);
    }
}
