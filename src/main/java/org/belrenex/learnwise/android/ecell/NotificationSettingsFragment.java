/*
 * Screen that lists notification setting types, lets the user toggle them in a RecyclerView, and
 * saves the selection. Each onResume rebuilds the list and adapter, then fetches the settings from
 * the settings endpoint. The load response fills the adapter and records the selected ids as a
 * bracketed string such as "[2,5]". The save button rebuilds that string from the adapter and
 * sends it to the same endpoint only when it differs from the recorded one. Both responses are
 * dropped while detached, report failures in a snackbar, and share one progress dialog.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.NotificationSettingsAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.NotificationSettingsListModel;
import org.belrenex.learnwise.android.models.NotificationSettingsListNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class NotificationSettingsFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private NotificationSettingsAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Selection string of the list last loaded or saved. Before the first load it is empty, which
     * never equals a built string, so pressing save then counts as a change.
     */
    private String savedSelection = "";
    private boolean hasSession;

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once per activity creation from the user type check.
        loadSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding in onResume creates a new, empty adapter each time; the list stays blank
        // until loadSettings' response fills it.
        setupViews();
        loadSettings();
        ((HomeActivity) getActivity()).selectMenuItem(DrawerItemType.SETTINGS);
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Notification settings Screen ");
    }

    private void setupViews() {
        setupRecyclerView();
        rootView.findViewById(R.id.fab_settings_edit).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_notification_text)).setText(getString(R.string.notification_settings));
        ((TextView) rootView.findViewById(R.id.tv_notify)).setText(getString(R.string.notify));
    }

    private void loadSession() {
        hasSession = AppUtils.isUserTypeFour(getActivity());
    }

    private String getSavedSelection() {
        return savedSelection;
    }

    private void setSavedSelection(String selection) {
        // A null selection leaves the previous value in place.
        if (selection != null) {
            this.savedSelection = selection;
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_settings_edit) {
            onSaveClicked();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is destroyed, a response arriving while the fragment is still added finds
        // adapter null, so applySettings skips it.
        rootView = null;
        adapter = null;
        // The dialog is dismissed before the reference is dropped, so it does not stay on screen.
        hideProgress();
        progressDialog = null;
    }

    private void onSaveClicked() {
        if (adapter != null) {
            // An unchanged selection sends no request and gives no feedback.
            if (hasChanges()) {
                saveSettings(buildSelectionString(adapter.getSettings()));
            }
        }
    }

    private boolean hasChanges() {
        boolean changed = false;
        if (adapter != null) {
            List<NotificationSettingsListModel.NotificationSettings> settings = adapter.getSettings();
            // The strings are compared as text, so this relies on both being built in the
            // adapter's list order.
            if (!getSavedSelection().equals(buildSelectionString(settings))) {
                changed = true;
            }
        }
        return changed;
    }

    private String buildSelectionString(List<NotificationSettingsListModel.NotificationSettings> settings) {
        String result = "[]";
        String selectedIds = "";
        if (settings != null) {
            for (int i = 0; i < settings.size(); i++) {
                // Example: items with ids 2, 5 and 7, where 2 and 7 are selected, build "2,7,"
                // here. The trailing comma is cut below, giving "[2,7]". With nothing selected the
                // result is "[]".
                selectedIds += settings.get(i).isSelected() ? settings.get(i).getId() + "," : "";

            }
            if (!selectedIds.trim().toString().isEmpty()) {
                // Every id appended ends with a comma, so dropping the last character always
                // removes a comma.
                selectedIds = "[" + selectedIds.substring(0, selectedIds.length() - 1) + "]";
                result = selectedIds;
            } else {
                result = "[]";
            }
            return result;
        }
        // A null list also yields "[]".
        return result;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_notification_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new NotificationSettingsAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void saveSettings(String selectionString) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        Map<String, String> map = new HashMap<>();
        // Sent as one parameter in the same bracketed form that hasChanges compares, so a
        // successful save and reload match.
        map.put("preferred_notification_setting_types", selectionString);
        request.setParams(map);
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_SETTINGS_LISTING));
        request.setMethod(1);
        request.setResult(new NotificationSettingsListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                // Hidden before the attachment check in onSaveResponse; a dialog still showing when
                // the view is destroyed is dismissed in onDestroyView.
                hideProgress();
                onSaveResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onSaveResponse(ApiRequest response) {
        AppUtils2.log(response.getErrorMessage());
        if (isAdded()) {
            NotificationSettingsListNetworkModel networkModel = (NotificationSettingsListNetworkModel) response.getResult();
            // A nonzero timeout or a failed status takes the error branch.
            if (response.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                if (networkModel.getDataList() != null && networkModel.getDataList().getmNotificationSettingsListModel() != null) {
                    // A successful save replaces the list with the one the server returns and
                    // records its selection, so pressing save again without edits sends nothing.
                    applySettings(networkModel.getDataList().getmNotificationSettingsListModel().getmSettingsList());
                    AppUtils2.showToast(getActivity(), getString(R.string.settings_updated));
                }
            } else {
                String message = response.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        // The server's error message, when present, replaces the transport
                        // message; a null message is shown as "Error" in the snackbar.
                        message = networkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(response, getActivity());
                }
                showErrorSnackbar(message, "");
            }
            hideProgress();
        }
    }

    private void loadSettings() {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_SETTINGS_LISTING));
        request.setMethod(0);
        request.setResult(new NotificationSettingsListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                onLoadResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Handles the load response the same way as onSaveResponse, but without the success toast.
     */
    private void onLoadResponse(ApiRequest response) {
        AppUtils2.log(response.getErrorMessage());
        if (isAdded()) {
            NotificationSettingsListNetworkModel networkModel = (NotificationSettingsListNetworkModel) response.getResult();
            if (response.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                if (networkModel.getDataList() != null && networkModel.getDataList().getmNotificationSettingsListModel() != null) {
                    applySettings(networkModel.getDataList().getmNotificationSettingsListModel().getmSettingsList());
                }
            } else {
                String message = response.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        message = networkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(response, getActivity());
                }
                showErrorSnackbar(message, "");
            }
            hideProgress();
        }
    }

    private void applySettings(List<NotificationSettingsListModel.NotificationSettings> settings) {
        if (adapter != null) {
            // A null or empty list shows the empty state and hides the save button, leaving the
            // recorded selection and the adapter as they were.
            if (settings != null && !settings.isEmpty()) {
                showEmptyState(false);
                setSavedSelection(buildSelectionString(settings));
                adapter.setSettings(settings);
            } else {
                showEmptyState(true);
            }
        }
    }

    private void showEmptyState(boolean showEmpty) {
        if (showEmpty) {
            rootView.findViewById(R.id.lin_empty_settings).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fab_settings_edit).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.lin_empty_settings).setVisibility(View.GONE);
            rootView.findViewById(R.id.fab_settings_edit).setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress(String message) {
        // Created on first use and reused by both load and save.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    protected void showErrorSnackbar(String message, String field) {
        // Anchored to the settings container inside rootView.
        Snackbar.make(rootView.findViewById(R.id.settings_container),
                message == null ? "Error" : message,
                Snackbar.LENGTH_LONG).show();
    }
}
