/*
 * Lets a user choose an e-cell CEO (held in president) and a start and end date, then sends them
 * to the server in one of two modes picked by the caller extra. In create mode, the adviser from
 * the intent and the chosen student go to the create endpoint. With caller "Edit CEO", the current
 * e-cell is fetched first, its CEO and dates fill the form, and the save goes to the update
 * endpoint for that e-cell. Date pickers, the user-search result and server responses all write
 * the shared fields president, startDate and endDate, which validateDates and validateForm check
 * before any save. One ProgressDialog is reused across requests and dismissed in onDestroy.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.models.EcellCreationNetworkModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellDetailsNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class ECellNominateCeoActivity extends AppCompatActivity {

    /**
     * CEO being nominated, set from the fetched e-cell in edit mode or from the user-search
     * result; validateForm refuses to save while it or its full name is null.
     */
    private User president;

    /**
     * Adviser passed in through createIntent; only the create request reads its id.
     */
    private User adviser;
    private TextView ceoNameView;
    private TextView nameErrorView;
    private TextView durationErrorView;
    /**
     * Start and end of the CEO term; null means not chosen yet, and validateDates resets both to
     * null when the start falls after the end.
     */
    private Calendar startDate;
    private Calendar endDate;

    private TextView startDateView;
    private TextView endDateView;
    private ProgressDialog progressDialog;
    /**
     * Mode string from the intent; only the exact value "Edit CEO" switches the screen to update
     * mode, and any other value or none means create.
     */
    private String caller;
    private EcellDataModel.Ecell ecell;
    /**
     * Id of the CEO loaded from the server in edit mode, kept so updateCeo can tell whether the
     * CEO was changed.
     */
    private String leaderId;

    /**
     * The adviser is stored under the User class name, which readIntentExtras reads back, and
     * calling becomes the mode string.
     */
    public static Intent createIntent(Activity activity, User adviser, String calling) {
        Intent intent = new Intent(activity, ECellNominateCeoActivity.class);
        intent.putExtra(User.class.getName(), adviser);
        intent.putExtra("caller", calling);
        return intent;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * Views are bound before the extras are read because the edit-mode fetch that readIntentExtras
     * may start writes its results into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceIntent) {
        super.onCreate(savedInstanceIntent);
        setContentView(R.layout.activity_ecell_nominate_ceo);
        setupToolbar();
        bindViews();
        readIntentExtras();
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.activate_ecell));

        Drawable navIcon = ContextCompat.getDrawable(this, R.drawable.close_btn_icon);
        navIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(navIcon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * caller is read only when the adviser extra is present, so an intent without it opens in
     * create mode.
     */
    private void readIntentExtras() {
        if (this.getIntent().getExtras() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras.containsKey(User.class.getName())) {
                adviser = (User) extras.getParcelable(User.class.getName());
                caller = getIntent().getStringExtra("caller");
            }
        }

        if ("Edit CEO".equals(caller)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.update_ecell));
            ((TextView) findViewById(R.id.headingText)).setText(getResources().getString(R.string.update_an_e_cell_ceo));
            fetchCeoDetails();
        }
    }

    /**
     * The progress dialog stays up until the response callback hides it, whether the fetch
     * succeeded or failed.
     */
    private void fetchCeoDetails() {

        showProgress(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellUrl());
        apiRequest.setMethod(0);
        apiRequest.setResult(new EcellDetailsNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                hideProgress();
                onCeoDetailsFetched(request);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Success needs no timeout and a status flagged successful. Otherwise the message uses the
     * server's own error text when the model carries one, else the request's error message, and it
     * is logged and shown in a snackbar. The isFinishing check keeps the callback from touching a
     * screen that is already closing.
     */
    private void onCeoDetailsFetched(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isFinishing()) {
            return;
        }

        EcellDetailsNetworkModel model = (EcellDetailsNetworkModel) request.getResult();

        if (request.getTimeout() == 0 && model.getmStatus() != null && model.getmStatus().ismIsSuccess()
                ) {
            populateCeoDetails(model);
        } else {
            String message = getString(R.string.error_txt) + request.getErrorMessage();
            if (model != null) {
                if (model.getmErrorObj() != null) {
                    String error = model.getmErrorObj().getmErrorMsg();
                    message = getString(R.string.error_txt) + error;
                }
                AppUtils.handleResponseError(request, this);
            }
            ErrorLogger.warn("FetchCeoDetailsApi");
            ErrorLogger.warn(message);
            showError(message);
        }
    }

    /**
     * Stores the CEO's id in leaderId for updateCeo and parses the from and to dates before
     * refreshing the views, so the date texts appear together with the name.
     */
    private void populateCeoDetails(EcellDetailsNetworkModel model) {

        ecell = model.getmData().getmEcellDataModel().getEcell();
        president = ecell.getPresident();
        leaderId = president.getmId();
        setDatesFromStrings(model.getmData().getmEcellDataModel().getEcell().getmFromDate(), model.getmData().getmEcellDataModel().getEcell().getmToDate()
        );
        refreshCeoViews();
    }

    private void refreshCeoViews() {
        ceoNameView.setText(president.getmFullName());
        if (startDate != null) {
            String startDtStr = AppUtils.formatCalendar(startDate, "EEE, MMM dd, yyyy");
            setStartDateText(startDtStr);
        }

        if (endDate != null) {
            String endDtStr = AppUtils.formatCalendar(endDate, "EEE, MMM dd, yyyy");
            setEndDateText(endDtStr);
        }
    }

    /**
     * Dates arrive as yyyy-MM-dd strings; a null or empty value leaves that date untouched. Each
     * setter runs validateDates, so a fetched start later than the end clears both dates.
     */
    private void setDatesFromStrings(String fromDate, String toDate) {
        Calendar now = Calendar.getInstance();
        if (fromDate != null && !fromDate.isEmpty()) {
            Calendar cal = AppUtils.parseCalendar(fromDate, "yyyy-MM-dd");
            setStartDate(cal);
        }
        if (toDate != null && !toDate.isEmpty()) {
            Calendar cal = AppUtils.parseCalendar(toDate, "yyyy-MM-dd");
            setEndDate(cal);
        }
    }

    /**
     * The CEO row opens the student search, the two date rows open pickers, and the floating
     * button submits.
     */
    private void bindViews() {
        findViewById(R.id.ceo_inner_layout).setOnClickListener(createUserSearchListener());
        findViewById(R.id.startDateLayout).setOnClickListener(createStartDateListener());
        findViewById(R.id.endDateLayout).setOnClickListener(createEndDateListener());
        findViewById(R.id.fab_ecell_add_ceo).setOnClickListener(createSubmitListener());
        startDateView = findViewById(R.id.startDate);
        endDateView = findViewById(R.id.endDate);
        ceoNameView = findViewById(R.id.ceo_name_txt);
        nameErrorView = findViewById(R.id.tv_name_error_txt);
        durationErrorView = findViewById(R.id.tv_duration_error_txt);
    }

    private View.OnClickListener createUserSearchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserSearch(InstituteUserSearchActivity.SearchUserType.USER_SEARCH_STUDENT);
            }
        };
    }

    private View.OnClickListener createStartDateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartDateClick();
            }
        };
    }

    private View.OnClickListener createEndDateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEndDateClick();
            }
        };
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In create mode, when neither date was picked, the dates default to today through
                // the same time one year later before validation.
                if ("Edit CEO".equals(caller)) {
                    if (validateForm()) updateCeo();
                } else {
                    if (startDate == null && endDate == null) {
                        initDefaultDates();
                    }
                    // createCeo reads president.getmId directly, and it is reached only after
                    // validateForm has confirmed that president is set.
                    if (validateForm())
                        createCeo(president.getmId(),
                                AppUtils.formatCalendar(startDate, "yyyy-MM-dd"),
                                AppUtils.formatCalendar(endDate, "yyyy-MM-dd"));
                }
            }
        };
    }

    /**
     * The end is cloned from the start so both share the same instant, then moved one year ahead;
     * unlike picker dates, the time of day is not cleared here.
     */
    private void initDefaultDates() {
        startDate = Calendar.getInstance();
        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.YEAR, 1);
    }

    /**
     * Request code 11 must equal the one checked in onActivityResult, where the selected user
     * comes back.
     */
    private void openUserSearch(InstituteUserSearchActivity.SearchUserType type) {
        int REQ_USER_ADVISER = 11;
        startActivityForResult(InstituteUserSearchActivity.createIntent(ECellNominateCeoActivity.this, type), REQ_USER_ADVISER);
    }

    private void onStartDateClick() {
        String startDatePicker = "startDatePicker";
        showStartDatePicker(startDatePicker);
    }

    private void onEndDateClick() {
        String endDatePicker = "endDatePicker";
        showEndDatePicker(endDatePicker);

    }

    /**
     * The start picker cannot go before today and opens on today; the picked date is cut to
     * midnight before it is stored, and storing it runs validateDates.
     */
    private void showStartDatePicker(String tag) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setMinDate(Calendar.getInstance());
        Calendar selectedCal = Calendar.getInstance();
        datePickerFragment.setSelectedDate(selectedCal);
        datePickerFragment.setDateFormat("EEE, MMM dd, yyyy");
        datePickerFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String displayDate, Calendar selected) {
                clearTime(selected);
                setStartDateText(displayDate);
                setStartDate(selected);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Both the minimum and the initial selection come from the current start date, so the end
     * picker opens on the chosen start and cannot go before it.
     */
    private void showEndDatePicker(String tag) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setMinDate(getStartDate());
        Calendar selectedCal = getStartDate();
        datePickerFragment.setSelectedDate(selectedCal);
        datePickerFragment.setDateFormat("EEE, MMM dd, yyyy");
        datePickerFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String displayDate, Calendar selected) {
                // Clearing the time matches the start picker, so both dates compare by day.
                clearTime(selected);
                setEndDateText(displayDate);
                setEndDate(selected);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), tag);
    }

    private void setStartDateText(String date) {
        if (date != null && !date.isEmpty())
            startDateView.setText(date);
    }

    private void setEndDateText(String date) {
        if (date != null && !date.isEmpty())
            endDateView.setText(date);
    }

    private void setStartDate(Calendar startDt) {
        this.startDate = startDt;
        validateDates();
    }

    private void setEndDate(Calendar endDt) {
        this.endDate = endDt;
        validateDates();
    }

    /**
     * Runs after either date changes and acts only once both are set. It hides the duration error,
     * and if the start is after the end it clears both dates, resets both labels to the
     * select-date prompt and shows an error. Example: start and end picked on the same day are
     * both midnight, so after() is false and a one-day term is kept.
     */
    private void validateDates() {
        if (startDate != null && endDate != null) {
            durationErrorView.setVisibility(View.GONE);
            if (startDate.after(endDate)) {
                startDate = null;
                endDate = null;
                endDateView.setText(getResources().getString(R.string.select_date));
                startDateView.setText(getResources().getString(R.string.select_date));
                String message = getResources().getString(R.string.enter_date_greater_than_startdate);
                showError(message);
            }
        }
    }

    /**
     * Zeroes every time field so dates picked at different times of day compare by day alone.
     */
    private void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Handles only code 11 with RESULT_OK; the chosen user is read under the same User class-name
     * key that the outgoing intent uses.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        int REQ_USER_ADVISER = 11;
        if (reqCode == REQ_USER_ADVISER && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle resultExtras = data.getExtras();
                if (resultExtras != null && resultExtras.containsKey(User.class.getName())) {
                    User result = (User) resultExtras.get(User.class.getName());
                    setPresident(result);
                    showSelectedUser(result);
                }
            }
        }
    }

    private void setPresident(User result) {
        president = result;
    }

    /**
     * Hides the name error that an earlier failed validateForm may have shown.
     */
    private void showSelectedUser(User user) {
        if (user != null) {
            ceoNameView.setText(user.getmFullName());
            nameErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a fetched e-cell there is no id to build the update URL from, so it stops with a
     * bare error.
     */
    private void updateCeo() {

        if (ecell == null) {
            showError(getString(R.string.error_txt));
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // If the CEO is still the one that was loaded, leader_id is sent as an empty string, and
        // only a changed CEO sends its id. Example: the loaded id equals president's id, so the
        // map holds leader_id "". adviser_id is always put as null here.
        if (president.getmId() != null && president.getmId().equals(leaderId)) {
            param.put("leader_id", "");
        } else {
            param.put("leader_id", president.getmId());
        }
        param.put("from_date", AppUtils.formatCalendar(startDate, "yyyy-MM-dd"));
        param.put("to_date", AppUtils.formatCalendar(endDate, "yyyy-MM-dd"));
        param.put("adviser_id", null);
        Log.d("updateCEO", String.valueOf(param));
        Log.d("updateCEO", ApiEndpoints.updateEcellUrl(ecell.getId()));

        showProgress(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.updateEcellUrl(ecell.getId()));
        request.setMethod(2);
        request.setResult(new EcellCreationNetworkModel());
        request.setParams(param);

        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onSaveResponse(request);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    /**
     * Posts the new CEO with the adviser id from the intent; the dates arrive already formatted as
     * yyyy-MM-dd by the submit listener.
     */
    private void createCeo(String presidentId, String startDate, String endDate) {

        HashMap<String, String> param = new HashMap<>();
        param.put("leader_id", presidentId);
        param.put("from_date", startDate);
        param.put("to_date", endDate);
        param.put("adviser_id", adviser.getmId());

        Log.d("adviser_id", adviser.getmId());
        Log.d("leader_id", presidentId);
        Log.d("from_date", startDate);
        Log.d("from_date", endDate);

        showProgress(getString(R.string.loading_msg));

        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.createEcellUrl());
        request.setMethod(1);
        request.setResult(new EcellCreationNetworkModel());
        request.setParams(param);

        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onSaveResponse(request);
            }
        });

        NetworkManager manager = new NetworkManager();
        manager.execute(request);
    }

    /**
     * Shared by create and update. On success it finishes with a mode-specific toast; on failure
     * it shows the server error text if present, otherwise the request's error message. The dialog
     * is dismissed after either path, but the early return skips that when the screen is already
     * finishing.
     */
    private void onSaveResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());

        if (isFinishing()) {
            return;
        }

        NetworkModel model = request.getResult();

        if (request.getTimeout() == 0 && model != null && model.getmStatus() != null
                && model.getmStatus().ismIsSuccess()) {
            finishWithSuccess();
        } else {
            String error = request.getErrorMessage();
            if (model != null && model.getmErrorObj() != null) {
                error = model.getmErrorObj().getmErrorMsg();
            }
            showError(error);
        }
        hideProgress();
    }

    private void finishWithSuccess() {
        if ("Edit CEO".equals(caller)) {
            Toast.makeText(this, R.string.ceo_update_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.nominate_ceo_success, Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    /**
     * The CEO is checked first: with no CEO only the name error is shown, even when dates are
     * missing too; with a CEO but a missing date, the duration error is shown.
     */
    private boolean validateForm() {

        boolean valid = false;

        if (president != null && president.getmFullName() != null) {
            if (startDate != null && endDate != null) {
                valid = true;
            } else {
                durationErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            nameErrorView.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    /**
     * Reuses one dialog, created on first use, so repeated requests update its message instead of
     * stacking dialogs.
     */
    protected void showProgress(String message) {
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
        // Dismisses any open dialog before the window goes away, then drops the reference.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Anchored to the CEO name view; a null message shows the text "Error".
     */
    protected void showError(String message) {
        Snackbar.make(findViewById(R.id.ceo_name_txt), message == null ? "Error" : message,
                Snackbar.LENGTH_LONG)
                .show();
    }
}
