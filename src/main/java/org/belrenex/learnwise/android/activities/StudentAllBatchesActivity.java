/*
 * Shows one course from the student's course list, chosen by the "position" extra, together with
 * its batches, and lets the student join, withdraw from or leave a batch. onCreate reads the
 * position and starts the course-list request. The response fills course, courseTypeId and
 * baselineAttempted, then builds the header and the batch list. Taps on a batch row reach the
 * BatchActionListener, which opens a confirmation dialog; confirming sends a join or release
 * request whose reply goes through onJoinBatchResponse. The inline progress bar covers the course
 * fetch, and the shared ProgressDialog covers join and withdraw requests.
 */
package org.belrenex.learnwise.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.BatchAdapter2;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.BatchActionListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseList;
import org.belrenex.learnwise.android.models.CourseListNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class StudentAllBatchesActivity extends AppCompatActivity {

    /**
     * Holds the batch last tapped for editing when the enroll dialog is not offered; it starts as
     * an empty Batch, not null.
     */
    BatchListModel.Batch selectedBatch = new BatchListModel.Batch();
    TextView courseNameView;
    ImageView courseImageView;
    private CourseList.Course course;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private BatchActionListener batchActionListener;
    /**
     * Index into the fetched course list; it stays 0 when the intent carries no "position" extra.
     */
    private int position;
    /**
     * Copied from the course-list response; together with courseTypeId it decides whether tapping
     * a batch offers enrollment.
     */
    private boolean baselineAttempted;
    private String courseTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_all_batches);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.student_batch);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentAllBatchesActivity.this.finish();
            }
        });
        progressBar = findViewById(R.id.mProgressBar);
        // The position must be read before the fetch starts, because the response handler indexes
        // the course list with it.
        readPositionFromIntent();
        fetchCourseDetails();
        // setupBatchList hands this listener to the adapter, so it has to exist by the time a
        // course response is handled.
        initBatchListener();
    }

    private void readPositionFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getIntExtra("position", 0);
            }
        }
    }

    /**
     * Runs only after course has been set from a non-empty response. It fills the name and image,
     * then builds the batch list.
     */
    private void populateCourseHeader() {
        courseNameView = findViewById(R.id.tv_courseName);
        courseNameView.setText(course.getmCourseName());
        courseImageView = findViewById(R.id.img_course);
        loadImage(courseImageView, course.getmCourseImage());
        setupBatchList();
    }

    private void initBatchListener() {
        batchActionListener = new BatchActionListener() {
            @Override
            public void onBatchEdit(BatchListModel.Batch batch) {
                // Enrollment is offered when the baseline has been attempted or when the course
                // type id is anything other than "1", null included. Otherwise the tap only
                // records the batch in selectedBatch and no dialog opens.
                if (baselineAttempted || !"1".equals(courseTypeId)) {
                    showEnrollDialog(batch);
                } else {
                    selectedBatch = batch;
                }
            }

            @Override
            public void onBatchRemove(BatchListModel.Batch batch) {
                showWithdrawDialog(batch);
            }

            @Override
            public void onBatchView(BatchListModel.Batch batch) {
                showLeaveDialog(batch);
            }
        };
    }

    /**
     * All three dialogs reuse the dialog_reopen_batch layout and swap in their own title and
     * button text.
     */
    private void showEnrollDialog(final BatchListModel.Batch batch) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView title = dialog.findViewById(R.id.reopen_text);
        // The batch name is formatted into the string resource and rendered as HTML, so markup in
        // the resource shows as styled text.
        title.setText(Html.fromHtml(String.format(getString(R.string.alert_text_enroll),batch.getmBatchName())));
        Button cancelButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        cancelButton.setText(R.string.no_message);
        Button okButton = dialog.findViewById(R.id.btn_reopen_batch_yes);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The join request is started before the dialog closes; joinBatch shows its own
                // progress dialog and handles the reply.
                joinBatch(batch.getmId());
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show(), once the dialog window exists, so the dialog spans the
        // screen and wraps its content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showWithdrawDialog(final BatchListModel.Batch batch) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView title = dialog.findViewById(R.id.reopen_text);
        title.setText(R.string.withdraw_batch);
        Button cancelButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        cancelButton.setText(R.string.no);
        Button okButton = dialog.findViewById(R.id.btn_reopen_batch_yes);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawFromBatch(batch);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showLeaveDialog(final BatchListModel.Batch batch) {
        final Dialog dialog = new Dialog(StudentAllBatchesActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView title = dialog.findViewById(R.id.reopen_text);
        title.setText(R.string.leave);
        Button cancelButton = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        cancelButton.setText(R.string.no);
        Button okButton = dialog.findViewById(R.id.btn_reopen_batch_yes);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawFromBatch(batch);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null or empty URL leaves the view's current image untouched. Otherwise Picasso shows
     * group_6 while loading and again if the load fails.
     */
    private void loadImage(ImageView imageView, String url) {
        if (url != null && !url.isEmpty()) {
            Picasso.with(this).load(Uri.parse(url))
                    .placeholder(R.drawable.group_6)
                    .error(R.drawable.group_6)
                    .into(imageView);
        }
    }

    private void setupBatchList() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerView_allBatches);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The course's enrolled and eligible-to-join flags are passed to the adapter along with
        // the listener.
        BatchAdapter2 adapter = new BatchAdapter2(this, course.ismStudentAlreadyEnrolledToCurrentCourse(), course.getmEligibleToJoin(), batchActionListener);
        recyclerView.setAdapter(adapter);
        // The container becomes visible only once a course has been shown.
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        adapter.setBatches(sortBatchesByStatus(course.getmBatchListModel().getmBatchList()));
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        // The inline progress bar is hidden after the list's layout pass, not when the response
        // arrives. The listener removes itself after hiding the bar once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    // Batches whose user status id is 1, 2, 4 or 5 are moved to the front.
    private List<BatchListModel.Batch> sortBatchesByStatus(List<BatchListModel.Batch> batchList) {
        // Each match is inserted at index 0, so matched batches end up in reverse of their input
        // order while the rest keep theirs. For example, batches A, B, C with statuses 1, 3, 2
        // come out as C, A, B. Batches with no user status stay among the unmatched ones.
        List<BatchListModel.Batch> batches = new ArrayList<>();
        for (int i = 0; i < batchList.size(); i++) {
            if (batchList.get(i).getmUserStatus() != null) {
                final String status = batchList.get(i).getmUserStatus().getmId();
                if ("1".equals(status) || "2".equals(status) || "4".equals(status) || "5".equals(status)) {
                    batches.add(0, batchList.get(i));
                } else {
                    batches.add(batchList.get(i));
                }
            } else {
                batches.add(batchList.get(i));
            }
        }
        return batches;
    }

    private void fetchCourseDetails() {
        // The bar stays visible until the list's first layout pass. When no list is shown, the
        // response handler hides it instead.
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.allCoursesForStudentUrl());
        request.setMethod(0);
        request.setResult(new CourseListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(final ApiRequest response) {
                onCourseResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onCourseResponse(final ApiRequest response) {
        CourseListNetworkModel courseListModel = (CourseListNetworkModel) response.getResult();
        boolean listShown = false;
        if (response.getTimeout() == 0 && courseListModel.getmStatus().ismIsSuccess()) {
            if (!courseListModel.getmDataList().getmCourseListModel().getmCourseList().isEmpty()) {
                // baselineAttempted is read from the list model, while the type id and course come
                // from the entry at position.
                baselineAttempted = courseListModel.getmDataList().getmCourseListModel().isBaslineAttempted();
                courseTypeId = courseListModel.getmDataList().getmCourseListModel().getmCourseList().get(position).getmCourseTypeId();
                course = courseListModel.getmDataList().getmCourseListModel().getmCourseList().get(position);
                populateCourseHeader();
                listShown = true;
            }
            // course is null only if no response has filled it yet; after a refetch it may still
            // hold the earlier course. An empty batch list hides the batch card and shows the
            // empty-batches view.
            if (course != null) {
                if (course.getmBatchListModel().getmBatchList().isEmpty()) {
                    findViewById(R.id.ll_empty_batches).setVisibility(View.VISIBLE);
                    findViewById(R.id.cardview_student_all_batches).setVisibility(View.GONE);
                }
            }
        } else if (courseListModel != null) {
            if (courseListModel.getmErrorObj() != null) {
                showErrorMessage(courseListModel.getmErrorObj().getmErrorMsg());
            }
            AppUtils.handleResponseError(response, this);
        }
        // When the list was built, the global-layout listener in setupBatchList hides the bar
        // instead.
        if (!listShown) {
            progressBar.setVisibility(View.GONE);
        }
        // Also closes any ProgressDialog still showing.
        hideProgress();
    }

    /**
     * Joins the batch whose id is placed into the JOIN_BATCH_ACTION endpoint. The blocking
     * ProgressDialog is dismissed before the reply is handled.
     */
    private void joinBatch(final String batchId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.JOIN_BATCH_ACTION, batchId));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(final ApiRequest response) {
                hideProgress();
                onJoinBatchResponse(response, batchId);
            }
        });
        new NetworkManager().execute(request);
    }

    // An empty batch id marks a withdrawal from a batch.
    private void onJoinBatchResponse(final ApiRequest response, String batchId) {
        // The request's error message is logged on every reply, whether it succeeded or not.
        AppUtils2.log(response.getErrorMessage());
        NetworkModel baseResponse = response.getResult();
        if (response.getTimeout() == 0 && baseResponse.getmStatus().ismIsSuccess()) {
            // After a successful withdrawal the course is reloaded, so the list reflects the
            // change. After a successful join the screen opens HomeActivity with "caller" set to
            // "Create Batch".
            if ("".equals(batchId)) {
                AppUtils2.showToast(this, getString(R.string.success_toast));
                fetchCourseDetails();
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("caller", "Create Batch");
                startActivity(intent);
                AppUtils2.showToast(this, getString(R.string.nnrolled_toast));
            }
            // The event log makes the same split: withdrawals log as a join-request withdrawal,
            // and joins include the batch id. Both carry the course name.
            if ("".equals(batchId)) {
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this),
                        "Batch Join request withdraw", AppUtils2.getPreference(this, "user_email-tag") + " in " + course.getmCourseName(),
                        course.getmCourseName());
            } else {
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this),
                        "Batch Join", AppUtils2.getPreference(this, "user_email-tag") + " Joined batch with id " + batchId + " in " + course.getmCourseName(),
                        course.getmCourseName());
            }
        } else {
            // The message starts from the request's own error text and is replaced by the server's
            // error message when the response body carries one.
            String errorMsg = getString(R.string.error_txt) + response.getErrorMessage();
            if (baseResponse != null) {
                if (baseResponse.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + baseResponse.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
            showErrorMessage(errorMsg);
            // For a withdrawal batchId is empty, so the logged text has nothing between "with id"
            // and "in".
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this),
                    "Batch Join-Error", AppUtils2.getPreference(this, "user_email-tag") + " error in Joining batch with id " + batchId + " in " + course.getmCourseName() + " with error " + errorMsg,
                    "error-join-batch");
            ErrorLogger.tag("JoinBatchActionApi");
            ErrorLogger.warn(errorMsg);
        }
    }

    /**
     * Uses the release URL for the batch id, then reuses onJoinBatchResponse with an empty id so
     * the reply takes the withdrawal branch.
     */
    private void withdrawFromBatch(final BatchListModel.Batch batch) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.releaseBatchUrl(batch.getmId()));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(final ApiRequest response) {
                hideProgress();
                onJoinBatchResponse(response, "");
            }
        });
        new NetworkManager().execute(request);
    }

    protected void showErrorMessage(String message) {
        // Falls back to the generic error string when the message is null.
        Snackbar.make(findViewById(R.id.co_container), message == null ? getString(R.string.error) : message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A single ProgressDialog is created lazily and reused, with caller as its message. Because it
     * is not cancelable, back presses and outside taps leave it up, so only hideProgress closes
     * it.
     */
    protected void showProgress(String caller) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(caller);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Calling this when no dialog exists, or when the dialog is already closed, does nothing.
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still showing so that it is not left attached to the finished
        // activity.
        hideProgress();
    }

}
