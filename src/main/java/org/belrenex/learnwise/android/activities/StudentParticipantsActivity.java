/*
 * Shows the participant list of one batch. The batch arrives as a parcelable "batchDetails" intent
 * extra, its id drives a network request, and the response either fills a RecyclerView or reveals
 * an empty-screen message. onCreate reads the extra and then calls setupToolbar, which chains into
 * setupRecyclerView and so into loadParticipants, so batch must already be set when the toolbar is
 * built. One ProgressDialog is shown before the request and dismissed in the callback and in
 * onDestroy. Failures are reported by a toast and by a warning logged under the
 * ParticipantsListingApi tag.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.adapters2.ParticipantsAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.Participant;
import org.belrenex.learnwise.android.models.ParticipantsListNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class StudentParticipantsActivity extends AppCompatActivity {

    private BatchListModel.Batch batch;
    private RecyclerView recyclerView;
    private ParticipantsAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_participants);
        loadBatchFromIntent();
        setupToolbar();
    }

    /**
     * Leaves batch null when the intent or its extras lack the batchDetails key; setupRecyclerView
     * later reads batch.getmId(), so whoever starts this activity has to supply that extra.
     */
    private void loadBatchFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("batchDetails")) {
            batch = getIntent().getExtras().getParcelable("batchDetails");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.participants);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list, and with it the participants request, is set up only through this call, so
        // removing it leaves the screen without data.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.student_batch_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself when items are updated.
        recyclerView.setHasFixedSize(true);
        adapter = new ParticipantsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter is attached before the request starts, because showParticipants drops the
        // result while adapter is still null.
        loadParticipants(batch.getmId());
    }

    private void loadParticipants(String batch_id) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest sessionListsApi = new ApiRequest();
        sessionListsApi.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_PARTICIPANTS_LIST, batch_id));
        sessionListsApi.setMethod(0);
        sessionListsApi.setResult(new ParticipantsListNetworkModel());
        sessionListsApi.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The dialog is dismissed before the response is examined, so it also closes on
                // the error path.
                hideProgress();
                handleResponse(request);
            }
        });
        (new NetworkManager()).execute(sessionListsApi);
    }

    /**
     * Reuses one dialog instance; later calls only replace its message and show it again.
     */
    protected void showProgress(String progressMsg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window when the activity is
        // destroyed while a request is still pending.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    private void showParticipants(List<Participant> participants) {
        if (adapter != null) {
            // A null or empty list takes the else branch, which reveals the empty_screen view with
            // the no-participants text and leaves the adapter untouched.
            if (participants != null && !participants.isEmpty()) {
                adapter.setParticipants(participants);
            } else {
                findViewById(R.id.empty_screen).setVisibility(View.VISIBLE);
                emptyText = findViewById(R.id.txt_empty_screen);
                emptyText.setText(getString(R.string.no_participants_msg));
            }
        }
    }

    private void handleResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        ParticipantsListNetworkModel participantsListNetworkResponse = (ParticipantsListNetworkModel) request.getResult();
        // Success needs both a zero timeout value and a success status; a successful response with
        // null participant data changes nothing on screen, so the list stays blank and the empty
        // screen stays hidden.
        if (request.getTimeout() == 0 && participantsListNetworkResponse.getmStatus().ismIsSuccess()) {
            if (participantsListNetworkResponse.getmParticipantData() != null) {
                showParticipants(participantsListNetworkResponse.getmParticipantData().getmLiveParticipants().getmParticipantsList());
            }
        } else {
            // The request's own error message is the fallback; when the parsed response carries an
            // error object, its getmErrorMsg() text replaces it after the same error prefix.
            String msg = getString(R.string.error_txt) + request.getErrorMessage();
            if (participantsListNetworkResponse != null) {
                if (participantsListNetworkResponse.getmErrorObj() != null) {
                    msg = getString(R.string.error_txt) + participantsListNetworkResponse.getmErrorObj().getmErrorMsg();
                }
                // The shared AppUtils error handling runs only when a parsed response object
                // exists.
                AppUtils.handleResponseError(request, this);
            }

            AppUtils2.showToast(this, msg);
            ErrorLogger.tag("ParticipantsListingApi");
            ErrorLogger.warn(msg);
        }
    }
}
