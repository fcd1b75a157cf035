/*
 * Shows a form for editing an e-cell's name, website, social links and description, prefilled from
 * the e-cell passed in the fragment arguments. The layout is inflated in onCreateView, then
 * onActivityCreated reads the argument and fills the fields, so the e-cell is set before save can
 * be pressed. Saving checks that name and description are non-blank, shows inline errors
 * otherwise, and sends every field to the endpoint for that e-cell's id through NetworkManager.
 * The callback hides the progress dialog, then either hands the returned e-cell to the host
 * activity or shows a snackbar with the server's or the request's error message.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.EcellSetUpActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex_foundation.learnwise.android.R;

public class EcellSetupFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private EcellDataModel.Ecell ecell;
    private ProgressDialog progressDialog;

    /**
     * Stores the e-cell under its class name, the same key loadEcellFromArguments looks up, so
     * both sides must keep using that key.
     */
    public static EcellSetupFragment newInstance(EcellDataModel.Ecell ecell) {
        EcellSetupFragment setupFragment = new EcellSetupFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        setupFragment.setArguments(arguments);
        return setupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_setup_form, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs another view.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.hasCompletedProfile(getActivity()), getString(R.string.form_filing));
    }

    private void initViews() {
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);
        // Only the name field gets a watcher; the description's error text stays visible until the
        // next save attempt.
        watchForInput(R.id.ed_ecell_name, R.id.tv_ecell_name_error_txt);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before fillForm and before any save, because both read the e-cell field this
        // sets.
        loadEcellFromArguments();
        fillForm(ecell);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                attemptSave();
                break;
        }
    }

    private void loadEcellFromArguments() {
        if (getArguments() != null && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
            ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        }
    }

    private void fillForm(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            ((EditText) rootView.findViewById(R.id.ed_ecell_name)).setText(ecell.getName());
            ((EditText) rootView.findViewById(R.id.ed_ecell_name)).setSelection(ecell.getName().length());
            ((EditText) rootView.findViewById(R.id.ed_website_name)).setText(ecell.getWebsitUrl());
            ((EditText) rootView.findViewById(R.id.ed_fb_address)).setText(ecell.getFacebookUrl());
            ((EditText) rootView.findViewById(R.id.ed_tw_address)).setText(ecell.getTwitterUrl());
            ((EditText) rootView.findViewById(R.id.ed_instagram_address)).setText(ecell.getInstagramUrl());
            ((EditText) rootView.findViewById(R.id.ed_description)).setText(ecell.getDescription());
        }
    }

    private void attemptSave() {
        final String name = ((EditText) rootView.findViewById(R.id.ed_ecell_name)).getText().toString();
        final String website = ((EditText) rootView.findViewById(R.id.ed_website_name)).getText().toString();
        final String fb = ((EditText) rootView.findViewById(R.id.ed_fb_address)).getText().toString();
        final String tw = ((EditText) rootView.findViewById(R.id.ed_tw_address)).getText().toString();
        final String instagram = ((EditText) rootView.findViewById(R.id.ed_instagram_address)).getText().toString();
        final String desc = ((EditText) rootView.findViewById(R.id.ed_description)).getText().toString();
        // isAdded is checked first so validation, which calls getString, only runs while the
        // fragment is attached.
        if (isAdded() && validateInputs(name, desc)) {
            // Sends to the id of the e-cell from the arguments, so the fragment must be created
            // through newInstance with a non-null e-cell.
            submitEcell(ecell.getId(), name, website, fb, tw, instagram, desc);
        }
    }

    private boolean validateInputs(String name, String desc) {
        Boolean isValid = false;
        List<MenuEntry> errorList = collectErrors(name, desc);
        if (errorList.isEmpty()) {
            isValid = true;
        } else {
            // Every collected error is shown at once, so an empty name and an empty description
            // are both flagged in one pass.
            for (MenuEntry entry : errorList) {
                showError(entry);
            }
        }

        return isValid;
    }

    private void showError(MenuEntry entry) {
        EditText editText = rootView.findViewById(entry.getIconRes());
        // The entry's second value is the error text view id; it is made visible and given the
        // message.
        rootView.findViewById(entry.getPosition()).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(entry.getPosition())).setText(entry.getLabel());
    }

    private List<MenuEntry> collectErrors(String name, String desc) {

        List<MenuEntry> errorList = new ArrayList<>();
        // Trimming makes whitespace-only input count as empty, for example a name of three spaces
        // is rejected.
        if (name.trim().isEmpty()) {
            // Each entry pairs the input field id, the id of its error text view and the message
            // to show.
            errorList.add(new MenuEntry(R.id.ed_ecell_name, R.id.tv_ecell_name_error_txt, getString(R.string.enter_ecell_name)));
        }
        if (desc.trim().isEmpty()) {
            errorList.add(new MenuEntry(R.id.ed_description, R.id.tv_ecell_desc_error_txt, getString(R.string.enter_ecell_desc)));
        }
        return errorList;
    }


    private void watchForInput(final int viewRes, final int errorRes) {
        final EditText editText = rootView.findViewById(viewRes);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, hides the error; since validation trims, a name of
                // spaces hides it here yet brings it back on save.
                if (editText.getText().toString().length() > 0) {
                    rootView.findViewById(errorRes).setVisibility(View.GONE);
                }
            }
        });
    }

    private void submitEcell(String id, String name, String website, String fb, String tw, String instagram, String desc) {
        // Shown before the request starts; handleResponse dismisses it when the callback arrives.
        showProgress(getString(R.string.loading_msg));
        // Keys are the parameter names sent with the request; empty optional fields are still sent
        // as empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("ecell_name", name);
        params.put("website", website);
        params.put("fb_link", fb);
        params.put("twitter_link", tw);
        params.put("instagram_link", instagram);
        params.put("description", desc);

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.ecellByIdUrl(id));
        request.setMethod(2);
        // The response is parsed into this model, which handleResponse reads back through
        // getResult.
        request.setResult(new EcellNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleResponse(ApiRequest response) {
        // Logged before the attachment check, so failures are recorded even after the user has
        // left the screen.
        AppUtils2.logError(response.getErrorMessage());
        // Once detached there is no activity or view to update, so nothing else is done.
        if (!isAdded()) {
            return;
        }
        hideProgress();
        EcellNetworkModel ecellDataModel = (EcellNetworkModel) response.getResult();
        // Success needs both a zero timeout and a success status; for example timeout 0 with a
        // success status goes to onEcellSaved, while any non-zero timeout goes to the error
        // branch.
        if (!(response.getTimeout() != 0 || !ecellDataModel.getmStatus().ismIsSuccess())) {
            // A successful response without a data body only hides the progress dialog.
            if (ecellDataModel.getmEcellDataModel() != null) {
                onEcellSaved(ecellDataModel.getmEcellDataModel().getEcell());
            }
        } else {
            String errMsg = response.getErrorMessage();
            // A message from the server's error object replaces the request's own error message.
            if (ecellDataModel != null && ecellDataModel.getmErrorObj() != null) {
                errMsg = ecellDataModel.getmErrorObj().getmErrorMsg();
            }
            showErrorSnackbar(errMsg, "RETRY");
        }
    }

    private void onEcellSaved(EcellDataModel.Ecell ecell) {
        // The analytics event is skipped for a null e-cell, but the result is still returned to
        // the activity, even when null.
        if(ecell != null)
            LearnWiseApplication.getInstance().logEvent(AppUtils.hasCompletedProfile(getActivity()), "Ecell Profile", "Ecell Profile Edited", ecell.getName() + "( Id -" + ecell.getId() + ")");
        ((EcellSetUpActivity) getActivity()).returnResult(ecell);

    }


    protected void showProgress(String msg) {
        if (getActivity() != null) {
            // One dialog is created lazily and reused for later saves.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showErrorSnackbar(String errMessage, String btnTitle) {
        // A null message falls back to "Error"; the snackbar is anchored to the form's container
        // view.
        Snackbar.make(rootView.findViewById(R.id.rel_ecell_setup_container),
                errMessage != null ? errMessage : "Error",
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so a dialog still showing during a request does not outlive the
        // fragment's view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
