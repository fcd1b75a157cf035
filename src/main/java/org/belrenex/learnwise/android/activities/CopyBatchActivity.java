/*
 * Lets the user pick an existing batch of a course and copy it into a new batch with its own name
 * and start date. onCreate reads the course id and name from the intent, binds views, wires
 * listeners and fetches the copyable batches. The response fills BatchAdapter and the full list
 * kept in batches, which the search box filters by name. Tapping a grid item stores the selection
 * in the adapter and enables submit. Submit validates the name and date, then posts the copy
 * request while the window ignores touches, and on success shows a dialog with the new batch id
 * before opening HomeActivity.
 */
package org.belrenex.learnwise.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.BatchAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.ExpandableHeightGridView;
import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.fragments.StudentListFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.BatchListNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.CopyBatchModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;
import app.logging.ErrorLogger;

public class CopyBatchActivity extends AppCompatActivity {
    private ImageButton infoCloseButton;
    private ImageButton infoOpenButton;
    private CardView infoView;
    private ProgressBar progressBar;

    private EditText batchNameInput;
    private EditText startDateInput;
    private EditText searchView;

    /**
     * Null until the user picks a date, and submitForm treats null as missing. Once set it holds
     * midnight of the chosen day.
     */
    private Calendar selectedDate;
    private Button submitButton;
    private Button createBatchButton;
    private TextView courseNameView;

    private ExpandableHeightGridView batchGrid;
    /**
     * Full batch list from the last successful load. Searches always filter from this list, never
     * from the adapter's current filtered list.
     */
    private List<BatchListModel.Batch> batches;
    private BatchAdapter batchAdapter;

    /**
     * contentView wraps the grid shown after a non-empty load. emptyCopyBatchView appears when the
     * server returns no batches. emptyView appears when a search matches nothing.
     */
    private View contentView;
    private View emptyCopyBatchView;
    private View emptyView;

    /**
     * Used in the list URL, the student list dialog and the copy params.
     */
    private int courseId;
    private String courseName;

    /**
     * Unique id of the batch created by the last successful copy, read from the response.
     */
    private String newBatchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_batch);

        // Order matters here. Extras come first because bindViews writes courseName into its view.
        // Views must be bound before listeners are attached. loadBatches runs last so the adapter
        // already exists when the response arrives.
        readIntentExtras();
        setupViews();
        setupListeners();
        loadBatches();
    }

    /**
     * If a key is absent the field keeps its default: courseId stays 0 and courseName stays null.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("courseId")) {
                this.courseId = getIntent().getIntExtra("courseId", 0/*default*/);
            }
            if (getIntent().getExtras().containsKey("courseName")) {
                this.courseName = getIntent().getStringExtra("courseName");
            }
        }
    }

    private void setupViews() {
        // initBatchList runs first, so batches is never null when filterBatches iterates it.
        // bindViews must precede setupAdapter, which attaches the adapter to the grid that
        // bindViews looks up.
        initBatchList();
        setupToolbar();
        bindViews();
        setupAdapter();
    }

    private void bindViews() {
        contentView = findViewById(R.id.content_copy_batch);
        emptyCopyBatchView = findViewById(R.id.empty_copy_batch_1);
        emptyView=findViewById(R.id.empty_copy_batch);

        progressBar = findViewById(R.id.copy_progress_bar);
        infoView = findViewById(R.id.info_view);
        infoCloseButton = findViewById(R.id.info_close);
        infoOpenButton = findViewById(R.id.info_open);

        batchNameInput = findViewById(R.id.batch_name);
        startDateInput = findViewById(R.id.start_date);
        searchView = findViewById(R.id.searchView);
        submitButton = findViewById(R.id.submit_copy_batch);
        batchGrid = findViewById(R.id.batch_grid);
        createBatchButton = findViewById(R.id.create_batch);
        courseNameView = findViewById(R.id.course_name);

        courseNameView.setText(courseName);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.copy_batch_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initBatchList() {
        this.batches = new ArrayList<>();
    }

    private void setupAdapter() {
        this.batchAdapter = new BatchAdapter(this);
        batchGrid.setAdapter(batchAdapter);
        batchAdapter.setStudentListListener(createAdapterListener());
        batchGrid.setExpanded(true);
    }

    private BatchAdapter.StudentListListener createAdapterListener(){
        return new BatchAdapter.StudentListListener() {
            @Override
            public void onViewStudents(String batchId) {
                // The student list dialog opens only when a network is available; otherwise a
                // short toast explains why nothing happens.
                if(AppUtils2.isNetworkAvailable(CopyBatchActivity.this)){
                    // The course id is passed as a string alongside the batch id reported by the
                    // adapter.
                    StudentListFragment studentListFragment = StudentListFragment.newInstance(batchId, String.valueOf(courseId));
                    studentListFragment.show(getSupportFragmentManager(), "Student list");
                }else {
                    Toast.makeText(CopyBatchActivity.this, getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void setupListeners() {
        infoCloseButton.setOnClickListener(createInfoCloseListener());
        infoOpenButton.setOnClickListener(createInfoOpenListener());
        startDateInput.setOnClickListener(createStartDateListener());
        batchGrid.setOnItemClickListener(createBatchItemClickListener());
        submitButton.setOnClickListener(createSubmitListener());
        createBatchButton.setOnClickListener(createCreateBatchListener());
        setupSearch();
    }

    private View.OnClickListener createCreateBatchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the batch creation screen for the same course. This activity is not
                // finished, so it stays on the back stack.
                Intent intent = new Intent(CopyBatchActivity.this, CreateBatchActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        };
    }

    private View.OnClickListener createInfoCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.GONE);
                infoOpenButton.setVisibility(View.VISIBLE);
            }
        };
    }

    private View.OnClickListener createInfoOpenListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.VISIBLE);
                infoOpenButton.setVisibility(View.GONE);
            }
        };
    }

    private View.OnClickListener createStartDateListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("startDatePicker");
            }
        };
    }

    private AdapterView.OnItemClickListener createBatchItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter, and buildCopyParams later reads it back
                // through getSelectedBatchId. Refreshing the grid applies the new selected
                // position.
                batchAdapter.setSelectedPosition(position);
                batchAdapter.notifyDataSetChanged();
                // Submit is enabled and recolored once any item has been chosen. Later taps only
                // move the selection.
                submitButton.setEnabled(true);
                submitButton.setBackgroundColor(Color.parseColor("#ff6633"));
            }
        };
    }

    private void showDatePicker(String tag) {
        DatePickerFragment datePicker = new DatePickerFragment();
        // Reopening the picker starts at the previously chosen date, or now if none was chosen.
        // Days before today cannot be picked.
        datePicker.setSelectedDate(getDefaultDate());
        datePicker.setDateFormat("EEE, MMM dd, yyyy");
        datePicker.setMinDate(todayCalendar());
        datePicker.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String formattedDate, Calendar selectedDate) {
                // Time fields are zeroed so the stored value is midnight of the chosen day. Only
                // the date part is used when it is formatted for the request.
                clearTime(selectedDate);
                setStartDateText(formattedDate);
                setSelectedDate(selectedDate);
            }
        });
        datePicker.show(getSupportFragmentManager(), tag);
    }

    private Calendar todayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    private Calendar getDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        // Returns the stored calendar object itself, not a copy.
        return selectedDate != null ? selectedDate : calendar;
    }

    private void clearTime(Calendar selectedDate) {
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
    }

    private void setStartDateText(String formattedDate) {
        startDateInput.setText(formattedDate);
    }

    private void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }


    private boolean hasInternet() {
        return AppUtils2.isNetworkAvailable(this);
    }

    private void loadBatches() {
        // Without a network no request is sent: the spinner is hidden and the no-internet message
        // appears in a snackbar.
        if (hasInternet()) {
            requestBatchList();
        } else {
            hideProgress();
            showError(getString(R.string.no_internet_msg));
        }
    }

    private void requestBatchList() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.copyableBatchesUrl(courseId));
        apiRequest.setMethod(0);
        apiRequest.setHeaders(authHeaders());
        // This empty model is the object later read back through getResult in onBatchListResponse.
        apiRequest.setResult(new BatchListNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onBatchListResponse(apiRequest);
            }
        });

        NetworkManager nw = new NetworkManager();
        nw.execute(apiRequest);
    }

    private HashMap<String, String> authHeaders(){
        HashMap<String, String> headers = new HashMap<>();
        // The bearer token is read from app preferences each time headers are built.
        headers.put("Authorization",
                "Bearer " + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token")
        );
        return headers;
    }

    private void onBatchListResponse(ApiRequest apiRequest) {
        BatchListNetworkModel batchListNetworkModel = (BatchListNetworkModel) apiRequest.getResult();
        // Success needs both a zero timeout value and a success status in the parsed model;
        // anything else takes the error path.
        if (apiRequest.getTimeout() == 0 && batchListNetworkModel.getmStatus().ismIsSuccess()) {
            showBatches(batchListNetworkModel);
        } else {
            // The error text starts from the request's own error message and is replaced by the
            // server's error object message when the model carries one. handleResponseError runs
            // only when a model exists.
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (batchListNetworkModel != null) {
                if (batchListNetworkModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + batchListNetworkModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, this);
            }

            ErrorLogger.tag("getFacultyBatchAvailableForCopy");
            ErrorLogger.warn(errorMsg);
            // Whatever the cause, the spinner is hidden and the message is shown in a snackbar.
            hideProgress();
            showError(errorMsg);
        }
    }

    private void showBatches(BatchListNetworkModel batchListNetworkModel) {
        hideProgress();
        // Each level of the response is null-checked before the list is used. A missing data
        // block, a missing model or an empty list all lead to the empty view instead of the grid.
        if (batchListNetworkModel.getmDataList() != null
                && batchListNetworkModel.getmDataList().getmBatchListModel() != null
                && !batchListNetworkModel.getmDataList().getmBatchListModel().getmBatchList().isEmpty()) {
            List<BatchListModel.Batch> batchList = batchListNetworkModel.getmDataList().getmBatchListModel().getmBatchList();
            displayBatches(batchList);
        } else {
            showEmptyView();
        }
    }

    private void displayBatches(List<BatchListModel.Batch> batchList) {
        contentView.setVisibility(View.VISIBLE);
        findViewById(R.id.submit_layout).setVisibility(View.VISIBLE);
        // Replacing the field makes this list the base for every later search.
        this.batches = batchList;
        batchAdapter.setBatches(batches);
    }

    private void setupSearch() {

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterBatches(s.toString());
            }
        });
    }

    private void filterBatches(String text) {
        List<BatchListModel.Batch> filteredBatches = new ArrayList<>();
        // Matching is a case-insensitive substring test on the batch name. For example, the query
        // MATH becomes math and matches a batch named Morning Math but not Evening Science. An
        // empty query matches every batch, so clearing the box restores the full list.
        String query = text.toLowerCase();
        for(BatchListModel.Batch batch: batches){
            if(batch.getmBatchName().toLowerCase().contains(query)){
                filteredBatches.add(batch);
            }
        }

        batchAdapter.setBatches(filteredBatches);
        // A toast appears on every text change that leaves no matches. The empty view stays until
        // a change produces results again.
        if(filteredBatches.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.no_batch_found), Toast.LENGTH_SHORT).show();
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void submitForm() {
        // Checks run in order and stop at the first problem. A blank name after trimming is
        // reported before a missing date, and the field not in error has its message cleared.
        if (batchNameInput.getText().toString().trim().isEmpty()) {
            TextInputLayout til = findViewById(R.id.batch_name_text_input_layout);
            til.setError(getString(R.string.enter_batch_name));
            batchNameInput.requestFocus();
            TextInputLayout inputLayout = findViewById(R.id.start_date_text_input_layout);
            inputLayout.setError(null);
        } else if (selectedDate == null) {
            TextInputLayout inputLayout = findViewById(R.id.batch_name_text_input_layout);
            inputLayout.setError(null);
            inputLayout = findViewById(R.id.start_date_text_input_layout);
            inputLayout.setError(getString(R.string.enter_choose_date));
            startDateInput.requestFocus();
        }  else {
            // Both errors are cleared before sending, so no stale messages remain during the
            // request.
            TextInputLayout inputLayout = findViewById(R.id.batch_name_text_input_layout);
            inputLayout.setError(null);
            inputLayout = findViewById(R.id.start_date_text_input_layout);
            inputLayout.setError(null);
            submitCopyRequest();
        }
    }

    private void submitCopyRequest() {
        // Makes the whole window ignore touches while the request runs, so submit can't fire
        // twice. hideSubmitProgress lifts this once the response arrives.
        showSubmitProgress();
        ApiRequest apiRequest = new ApiRequest();
        HashMap<String, String> headers = new HashMap<>();
        // Uses the same bearer token as authHeaders, with the space taken from a string resource,
        // plus an Accept header.
        headers.put("Authorization",
                "Bearer" + getString(R.string.space) + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token"));
        headers.put("Accept", getString(R.string.accept_json));
        apiRequest.setUrl(ApiEndpoints.copyBatchUrl());
        apiRequest.setMethod(1);
        // The params map set here is read back from the request in the success dialog to log the
        // batch name.
        apiRequest.setParams(buildCopyParams());
        apiRequest.setHeaders(headers);
        apiRequest.setResult(new CopyBatchModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                onCopyResponse(response);
            }
        });
        NetworkManager nw = new NetworkManager();
        nw.execute(apiRequest);
    }

    private void onCopyResponse(ApiRequest apiRequest) {
        CopyBatchModel copyBatchModel = (CopyBatchModel) apiRequest.getResult();
        // Success requires the same two conditions as the list response.
        if (apiRequest.getTimeout() == 0 && copyBatchModel.getmStatus().ismIsSuccess()) {
            // Both spinners are hidden and touches restored before the toast and dialog appear.
            hideProgress();
            hideSubmitProgress();
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            newBatchId = copyBatchModel.getCopyBatchData().getBatchUniqueId();
            showSuccessDialog(newBatchId,apiRequest);
        } else {
            // Touches and the submit button are restored first, so the user can retry after the
            // error is shown.
            hideSubmitProgress();
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (copyBatchModel != null) {
                if (copyBatchModel.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + copyBatchModel.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, this);
            }

            ErrorLogger.tag("CopyBatchApi");
            ErrorLogger.warn(errorMsg);
            showError(errorMsg);
        }
    }

    private void showSuccessDialog(String batchId, final ApiRequest apiRequest) {
        // Built as HTML so the new batch id renders bold and in double quotes between the two
        // string resources.
        String dialogMessage =
                getString(R.string.new_batch) + getString(R.string.space) + "<b>" + "\"" + batchId + "\"" +
                        "</b>" + "\n" + getString(R.string.is_created) +
                        getString(R.string.space) + getString(R.string.batch_uid_suggestion);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through OK. OK logs an event with the
        // submitted batch name and the stored email preference, then opens HomeActivity.
        builder.setCancelable(false);

        LinearLayout vg = new LinearLayout(this);
        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml(dialogMessage));
        vg.setOrientation(LinearLayout.VERTICAL);
        vg.addView(tv);
        vg.setPadding(50, 40, 50, 10);
        builder.setView(vg);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getApplication()), " Batch Copy ", (String) apiRequest.getParams().get("batch_name")+" Batch copied and created successfully", AppUtils2.getPreference(getApplication(), "user_email-tag"));

                goHome();
            }
        });

        // create and show can throw BadTokenException when the activity's window is no longer
        // valid, for example if the response arrives after the user has left. The exception is
        // only logged, and no dialog appears.
        try {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (WindowManager.BadTokenException exception){
            Log.e("CopyBatchActivity", exception.getMessage());
        }
    }

    private void goHome() {
        // Starts HomeActivity with caller set to Create Batch. This activity is not finished here.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("caller", "Create Batch");
        startActivity(intent);
    }

    private Map<String, String> buildCopyParams() {
        Map<String, String> params = new HashMap<>();
        // batch_id comes from the adapter's current selection. start_date is selectedDate as a
        // four-digit year, two-digit month and two-digit day joined by hyphens. course_id is the
        // intent's int as text, so it becomes 0 if the extra was missing.
        params.put("batch_id", batchAdapter.getSelectedBatchId());
        params.put("batch_name", batchNameInput.getText().toString().trim());
        params.put("start_date", AppUtils.formatCalendar(selectedDate, "yyyy-MM-dd"));
        params.put("course_id",String.valueOf(courseId));
        return params;
    }

    private void showEmptyView() {
        emptyCopyBatchView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Hides both the submit spinner and the main list progress bar.
        View submitProgress = findViewById(R.id.submitProgress);
        submitProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showError(String errorMessage) {
        Snackbar.make(
                findViewById(R.id.co_container),
                errorMessage == null ? getString(R.string.error) : errorMessage,
                Snackbar.LENGTH_LONG
        ).show();
    }

    private void showSubmitProgress() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        submitButton.setEnabled(false);
        // The label is blanked so the spinner shown with the button is the only thing visible.
        submitButton.setText("");
        findViewById(R.id.submitProgress).setVisibility(View.VISIBLE);
    }

    private void hideSubmitProgress() {
        // Undoes every change showSubmitProgress made: window touches, enabled state, label and
        // spinner.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        submitButton.setEnabled(true);
        submitButton.setText(getString(R.string.submit));
        findViewById(R.id.submitProgress).setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from CreateBatchActivity counts as another view.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), "Copy batch Screen");
    }
}
