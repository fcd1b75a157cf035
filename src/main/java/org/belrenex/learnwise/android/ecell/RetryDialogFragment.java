/*
 * Dialog shown while the server is unreachable, with one retry button. Pressing the button
 * requests the batch list for the user's type id. A successful response with batch data dismisses
 * the dialog and opens the home activity. Any other failure shows the server's or the transport's
 * error message in a toast, and the dialog stays open. Each dismissal is passed on to
 * dismissListener when one is set.
 */
package org.belrenex.learnwise.android.ecell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.BatchListNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class RetryDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private DialogInterface.OnDismissListener dismissListener;

    public static RetryDialogFragment newInstance() {
        RetryDialogFragment fragment = new RetryDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment choose its default theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_retry, container, false);
        setupListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Retry Screen on server-down time ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because the dialog and its window exist by onActivityCreated; the animation
        // applies when the window is shown or hidden.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.qbmenu_DialogAnimation;
    }

    private void setupListeners() {
        rootView.findViewById(R.id.btn_retry).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_retry) {
            retry();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Super runs first, so DialogFragment finishes its own dismissal before the listener is
        // told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private void retry() {
        // Retrying means fetching the batch list again; only a successful fetch closes the dialog.
        fetchBatchList();
    }

    private void fetchBatchList() {
        ApiRequest request = new ApiRequest();
        // The endpoint is built with the current user's type id.
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_LISTING_UNDER_USERTYPE, AppUtils.getUserTypeId(getActivity())));
        request.setMethod(0);
        request.setResult(new BatchListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                onBatchListResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onBatchListResponse(ApiRequest response) {
        AppUtils2.log(response.getErrorMessage());
        if (isAdded()) {
            BatchListNetworkModel batchListNetworkModel = (BatchListNetworkModel) response.getResult();
            // A success status without batch data does nothing, and the dialog stays open.
            if (response.getTimeout() == 0 && batchListNetworkModel.getmStatus().ismIsSuccess()) {
                if (batchListNetworkModel.getmDataList() != null && batchListNetworkModel.getmDataList().getmBatchListModel() != null) {
                    // The dialog is dismissed before the home activity is started from this
                    // fragment.
                    dismiss();
                    openHome();
                }
            } else {
                String message = response.getErrorMessage();
                // The shared error handler runs only when the server sent an error object, and
                // that object's message replaces the transport's message.
                if (batchListNetworkModel != null && batchListNetworkModel.getmErrorObj() != null) {
                    AppUtils.handleResponseError(response, getActivity());
                    message = batchListNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils2.showToast(getActivity(), message);
            }
        }
    }

    public void openHome() {
        startActivity(HomeActivity.createNotificationIntent(getActivity(), false, 0));
    }

}
