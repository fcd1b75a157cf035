/*
 * Loads one batch's course plan and lists its agenda modules. On each resume the screen shows a
 * progress dialog and, when the intent holds a "batchDetails" batch, requests that batch by id. A
 * successful reply stores the fetched details in batch, and only then are the toolbar and module
 * list set up. Tapping a module opens ModuleDetailsActivity with the fetched batch and the tapped
 * position.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.adapters2.CoursePlanAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.PositionListener;
import org.belrenex.learnwise.android.models.BatchDetailsNetworkModel;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class StudentCoursePlanActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    List<String> moduleNames;

    private CoursePlanAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Set only from a successful response; both the list setup and module taps read it.
     */
    BatchListModel.Batch batch;
    PositionListener moduleClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course_plan);
    }

    @Override
    protected void onResume() {
        // The dialog is shown before any request starts and is closed only through hideProgress on
        // the response path.
        showProgress(getString(R.string.loading_msg));
        super.onResume();
        // The batch is fetched again on every resume, so returning from a module screen reloads
        // the plan.
        loadBatchFromIntent();
    }

    private void fetchCoursePlan(String batchId) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchUrl(batchId));
        request.setMethod(0);
        request.setResult(new BatchDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(final ApiRequest response) {
                // hideProgress runs here and again at the end of onCoursePlanResponse; dismissing
                // an already dismissed dialog does nothing.
                hideProgress();
                onCoursePlanResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onCoursePlanResponse(final ApiRequest response) {
        AppUtils2.log(response.getErrorMessage());
        BatchDetailsNetworkModel batchNetworkModel = (BatchDetailsNetworkModel) response.getResult();
        if (response.getTimeout() == 0 && batchNetworkModel.getmStatus().ismIsSuccess()) {
            batch = batchNetworkModel.getmDataList().getmBatchDetails();
            // The toolbar and list are built only on success. On failure the screen keeps its bare
            // layout and shows a snackbar.
            initToolbar();
        } else {
            // The message starts from the request's error text and is replaced by the server's
            // error message when the body has one.
            String errorMessage = getString(R.string.error_txt) + response.getErrorMessage();
            if (batchNetworkModel != null) {
                if (batchNetworkModel.getmErrorObj() != null) {
                    errorMessage = getString(R.string.error_txt) + batchNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
            ErrorLogger.tag("GetCoursePlanApi");
            ErrorLogger.warn(errorMessage);
            showErrorSnackbar(errorMessage);
        }
        hideProgress();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.course_plan_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentCoursePlanActivity.this.finish();
            }
        });
        moduleNames = new ArrayList<>();
        setupRecyclerView();
    }

    private void loadBatchFromIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("batchDetails")) {
                // Only the id of the batch from the intent is used; its full details come from the
                // server.
                final BatchListModel.Batch batch = bundle.getParcelable("batchDetails");
                fetchCoursePlan(batch.getmId());
            }
        }
    }

    private void setupRecyclerView() {
        moduleClickListener = new PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                // Opens details for the batch held at tap time, always with the student flag set
                // to true.
                openModuleDetails(batch, true,position);
            }
        };
        recyclerView = findViewById(R.id.course_plan_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CoursePlanAdapter(moduleClickListener);
        recyclerView.setAdapter(adapter);
        // The agendas come from the fetched batch's agenda list.
        adapter.setAgendas(batch.getmBatchAgendaListModel().getmCourseAgendaList());
    }

    public void openModuleDetails(BatchListModel.Batch batch, boolean status, int position) {
        // A null batch opens nothing.
        if (batch != null) {
            Intent intent = new Intent(this, ModuleDetailsActivity.class);
            intent.putExtra("AGENDA_MODULE", batch);
            intent.putExtra("mIsStudent", status);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    protected void showProgress(final String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        // Cancelability is left at the dialog's default here.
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
        // The reference is cleared after dismissal so the destroyed activity no longer holds the
        // dialog.
        progressDialog = null;
        super.onDestroy();
    }

    private void showErrorSnackbar(String message) {
        // Falls back to the literal "Error" when the message is null.
        Snackbar
                .make(findViewById(R.id.co_container), message == null ? "Error" : message, Snackbar.LENGTH_LONG)
                .show();
    }

}
