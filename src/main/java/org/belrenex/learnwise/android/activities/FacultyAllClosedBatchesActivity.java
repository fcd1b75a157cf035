/*
 * Shows a list of closed batches passed in the intent and lets the user reopen one. Tapping a
 * batch opens a confirmation dialog, and confirming posts a reopen request for that batch's id. On
 * success, the batch is removed from the list at the tapped index and the list view is rebuilt
 * with a new adapter. On failure, the server's error is logged and shown in a snackbar.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.adapters2.ClosedBatchesAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.BatchPositionListener;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyAllClosedBatchesActivity extends AppCompatActivity {

    /**
     * Holds the batches shown in the list; the index the adapter reports is an index into this
     * list.
     */
    List<BatchesDataModel.Batches> closedBatches;
    private BatchPositionListener batchClickListener;
    private ProgressDialog progressDialog;

    /**
     * The list is cast to ArrayList, so a caller passing any other List type gets a
     * ClassCastException.
     */
    public static Intent createIntent(Activity activity, List<BatchesDataModel.Batches> closedBatches) {
        Intent intent = new Intent(activity, FacultyAllClosedBatchesActivity.class);
        intent.putParcelableArrayListExtra(BatchesDataModel.Batches.class.getName(), (ArrayList<? extends Parcelable>) closedBatches);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_all_closed_batches);
        // setupToolbar first sets an empty list, and readIntentExtras then replaces it when extras
        // exist.
        setupToolbar();
        readIntentExtras();
        // The listener must exist before setupRecyclerView, because the adapter receives it when
        // it is built.
        setupClickListener();
        setupRecyclerView();

    }

    private void setupClickListener() {
        batchClickListener = new BatchPositionListener() {
            @Override
            public void onBatchSelected(int position, BatchesDataModel.Batches selectedBatch) {
                showReopenDialog(selectedBatch, position);
            }
        };
    }

    private void showReopenDialog(final BatchesDataModel.Batches batch, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView reopenTxtView = dialog.findViewById(R.id.reopen_text);
        // The batch name is set in bold black HTML inside the localized prompt.
        reopenTxtView.setText(Html.fromHtml(getString(R.string.reopen1) + " <b><font color=#000000>" + batch.getmBatchName() + "</b></font> ?"));
        Button noBtn = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        noBtn.setText(R.string.no);
        Button yesBtn = dialog.findViewById(R.id.btn_reopen_batch_yes);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position is carried through the request so the same entry can be
                // removed when the response arrives.
                reopenBatch(batch.getmId(), position);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The size is set after show so the dialog fills the screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void reopenBatch(String batchId, final int position) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.reopenBatchUrl(batchId));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The progress dialog is hidden at the end of the handler, on both success and
                // error.
                handleReopenResponse(request, position);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleReopenResponse(ApiRequest request, int position) {
        AppUtils2.log(request.getErrorMessage());
        NetworkModel result = request.getResult();
        // Success needs a zero timeout and a success status; the entry is then removed and a new
        // adapter is built over the shortened list.
        if (request.getTimeout() == 0 && result.getmStatus().ismIsSuccess()) {
            closedBatches.remove(position);
            setupRecyclerView();
        } else {
            // Uses the request's error text unless the response has an error object, whose message
            // then takes its place.
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null)
                    errorMsg = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                AppUtils.handleResponseError(request, FacultyAllClosedBatchesActivity.this);
            }
            ErrorLogger.tag("reopenBatchesApi");
            ErrorLogger.warn(errorMsg);
            showSnackbar(errorMsg);
        }
        hideProgress();
    }

    private void showSnackbar(String message) {
        // Falls back to a generic error string so Snackbar.make never gets a null message.
        if (message == null)
            message = getString(R.string.error);
        Snackbar.make(findViewById(R.id.coordintor_container), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * One dialog is created on first use and reused, with only its message changed.
     */
    protected void showProgress(String progressMsg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(FacultyAllClosedBatchesActivity.this);
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Replaces the empty default list; if the extra is missing this returns null, which is
            // then passed to the adapter.
            closedBatches = getIntent().getParcelableArrayListExtra(BatchesDataModel.Batches.class.getName());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.closed_batches);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Empty default so the list is non-null when no extras arrive.
        closedBatches = new ArrayList<>();
    }

    /**
     * Called again after each successful reopen, so it builds a new adapter each time rather than
     * notifying the old one.
     */
    private void setupRecyclerView() {
        RecyclerView batchesList = findViewById(R.id.rv_all_closed_batches);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        batchesList.setLayoutManager(layoutManager);
        // The list size is declared fixed, so adapter content changes do not resize the view.
        batchesList.setHasFixedSize(true);

        ClosedBatchesAdapter closedBatchesAdapter = new ClosedBatchesAdapter(FacultyAllClosedBatchesActivity.this, batchClickListener);
        batchesList.setAdapter(closedBatchesAdapter);
        closedBatchesAdapter.setBatches(closedBatches);
    }
}
