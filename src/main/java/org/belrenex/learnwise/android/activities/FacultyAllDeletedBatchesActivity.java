/*
 * Lists the deleted batches passed in through the launching intent and lets the user restore one.
 * newIntent stores the list under the batch class name. onCreate then builds the toolbar, reads
 * that list, creates the click listener and binds the list to a recycler view, in that order.
 * Tapping a row opens a confirmation dialog, and confirming sends a restore request. On success
 * the row is removed from the shared batches list and the recycler view is rebuilt, while a reused
 * progress dialog covers the request.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.adapters2.ClosedBatchesAdapter2;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.BatchClickListener;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyAllDeletedBatchesActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the restore handler. Adapter positions index into this list, so it
     * must stay the list the adapter was last given.
     */
    List<BatchesDataModel.Batches> batches;
    private BatchClickListener listener;
    private ProgressDialog progressDialog;

    /**
     * The extra key is the batch model's class name, the same key readIntentExtras looks up.
     * Because of the cast, a list that is not an ArrayList throws ClassCastException.
     */
    public static Intent newIntent(Activity activity, List<BatchesDataModel.Batches> batches) {
        Intent intent = new Intent(activity, FacultyAllDeletedBatchesActivity.class);
        intent.putParcelableArrayListExtra(BatchesDataModel.Batches.class.getName(),
                (ArrayList) batches);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_all_deleted_batches);
        // setupToolbar resets batches to an empty list, so it must run before readIntentExtras.
        // Swapping them would discard the received list.
        setupToolbar();
        readIntentExtras();
        // The listener must exist before setupRecyclerView hands it to the adapter.
        initListener();
        setupRecyclerView();
    }

    private void initListener() {
        listener = new BatchClickListener() {
            @Override
            public void onBatchChosen(final BatchesDataModel.Batches batch, final int pos) {
                showRestoreDialog(batch.getmId(), batch, pos);
            }
        };
    }

    /**
     * pos is carried through so that a successful restore removes the matching row.
     */
    private void showRestoreDialog(final String batchId, final BatchesDataModel.Batches batch,
                                   final int pos) {
        final Dialog dialog = new Dialog(FacultyAllDeletedBatchesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        final TextView tv = dialog.findViewById(R.id.reopen_text);
        // The batch name is wrapped in bold black HTML and rendered with Html.fromHtml, so markup
        // characters in a name are interpreted as HTML.
        String message = getString(R.string.restore1) + " <b><font color=#000000>"
                + batch.getmBatchName() +
                "</b></font> ?";
        tv.setText(Html.fromHtml(message));
        final Button button_no = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        button_no.setText(R.string.no);
        final Button button_yes = dialog.findViewById(R.id.btn_reopen_batch_yes);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreBatch(batchId, pos);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The size is set after show so the dialog spans the screen width while its height fits
        // the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void restoreBatch(final String batchId, final int pos) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.restoreBatchUrl(batchId));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleRestoreResponse(request, pos);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleRestoreResponse(final ApiRequest request, final int pos) {
        AppUtils2.log(request.getErrorMessage());
        final NetworkModel response = request.getResult();
        // Success needs both a zero timeout flag and a successful status. Any other outcome goes
        // to the error branch.
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            // Removes by position; for example, restoring pos 2 of 5 batches leaves 4. The view is
            // then refreshed by building a new adapter rather than sending a change notification.
            batches.remove(pos);
            setupRecyclerView();
        } else {
            // Starts from the request's error text and is replaced by the server's message when
            // the response carries an error object.
            String msgError = getString(R.string.error_txt) + request.getErrorMessage();
            if (null != response) {
                if (response.getmErrorObj() != null) {
                    msgError = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            ErrorLogger.tag("restoreBatchesApi");
            ErrorLogger.warn(msgError);
            showSnackbar(msgError);
        }
        // Runs on both branches, so the dialog opened in restoreBatch is always closed.
        hideProgress();
    }

    private void showSnackbar(String msgError) {
        Snackbar.make(findViewById(R.id.coordintor_container),
                msgError == null ? getString(R.string.error) : msgError, 0).show();
    }

    protected void showProgress(final String message) {
        // Created once and reused across requests. onDestroy clears the field.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Replaces the empty list from setupToolbar only when the intent has extras.
            batches = getIntent().getParcelableArrayListExtra(BatchesDataModel.Batches.class.getName());
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.deleted_batches);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        batches = new ArrayList<>();
    }

    private void setupRecyclerView() {
        final RecyclerView mRecyclerView = findViewById(R.id.rv_all_closed_batches);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each call creates a new adapter, which is how handleRestoreResponse refreshes the list.
        mRecyclerView.setHasFixedSize(true);
        ClosedBatchesAdapter2 adapter = new ClosedBatchesAdapter2(this, listener);
        mRecyclerView.setAdapter(adapter);
        adapter.setBatches(batches);
    }
}
