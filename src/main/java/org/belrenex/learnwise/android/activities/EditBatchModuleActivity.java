/*
 * Lets a faculty user change the date of one agenda item in a batch and send that change to the
 * server. readIntentExtras uses the "caller" extra to read either a BatchListModel.Batch or a
 * BatchesDataModel.Batches, then takes the agenda item at "position" from that batch's agenda
 * list. populateFields shows the item's name and stored date, and the date picker replaces
 * selectedDate. updateAgenda posts the item with the new date. On success, the same agenda object
 * is overwritten from the sent parameters and put back into the list, and the batch is handed back
 * to the calling activity.
 */
package org.belrenex.learnwise.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EditBatchModuleActivity extends AppCompatActivity {

    Button cancelButton, updateButton;
    EditText dateEditText;
    TextView moduleNameView;

    private ProgressDialog progressDialog;

    /**
     * Only one of batch and batches is filled, chosen by caller; the other stays null, and later
     * steps branch on caller the same way to pick the right one.
     */
    BatchListModel.Batch batch;
    BatchesDataModel.Batches batches;
    CourseAgendaListModel.CourseAgenda agenda;
    String caller;
    /**
     * Index of the edited item in the batch's agenda list, used both to read it and to write it
     * back; defaults to 0 when the extra is missing.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_batch_module);
        initToolbar();
        // Must run after initToolbar, which binds the views, and before populateFields, which
        // reads agenda; otherwise setText would hit null views or agenda would still be null.
        readIntentExtras();
        populateFields();
        setClickListeners();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.edit_module);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton = findViewById(R.id.btn_cancel);
        updateButton = findViewById(R.id.btn_update);
        dateEditText = findViewById(R.id.edt_date_duration);
        moduleNameView = findViewById(R.id.module_name);
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            caller = getIntent().getStringExtra("caller");
            // caller holds the full class name of the launching activity; any other value leaves
            // batch, batches and agenda all null, so no fields are filled.
            if (FacultyCreateCoursePlanActivity.class.getName().equals(caller)) {
                if (getIntent().getExtras().containsKey(BatchListModel.Batch.class.getName())) {
                    batch = getIntent().getExtras().getParcelable(BatchListModel.Batch.class.getName());
                    position = getIntent().getIntExtra("position", 0);
                }
            } else if (FacultyCoursePlanActivity.class.getName().equals(caller)) {
                if (getIntent().getExtras().containsKey(BatchesDataModel.Batches.class.getName())) {
                    batches = getIntent().getExtras().getParcelable(BatchesDataModel.Batches.class.getName());
                    position = getIntent().getIntExtra("position", 0);
                }
            }

        }

        // get(position) throws if position is outside the agenda list, so the caller must send a
        // valid index.
        if (batch != null) {
            agenda = batch.getmBatchAgendaListModel().getmCourseAgendaList().get(position);
        }
        if (batches != null) {
            agenda = batches.getmBatchAgendaListModel().getmCourseAgendaList().get(position);
        }
    }

    private void populateFields() {
        if (agenda != null) {
            setDateFromString(agenda.getmAgendaDate());
            moduleNameView.setText(agenda.getmAgendaName());
        }
    }
    private void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("agendaDatePicker");
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAgenda();
            }
        });
    }

    private void updateAgenda() {
        // Name, description, location and type are sent back unchanged; only the date comes from
        // this screen.
        String item_name = agenda.getmAgendaName();
        String item_description = agenda.getmAgendaDesc();
        String course_agenda_item_type_id = agenda.getmBatchAgendaType().getmId();

        // Fails only when getSelectedDate returns null, which puts the error on the date field and
        // sends nothing.
        if (!validateDate(getSelectedDate())) {
            return;
        }
        if (agenda != null) {
            // An empty date field closes the screen without a request, for example when the item
            // had no stored date and no date was picked.
            if (!dateEditText.getText().toString().trim().isEmpty()) {
                // The date is sent in yyyy-MM-dd form, unlike the display form used in the field.
                submitAgendaEdit(agenda.getmId(), item_name, item_description,
                        AppUtils.formatCalendar(getSelectedDate(), "yyyy-MM-dd"),
                        agenda.getmAgendaLocation(), course_agenda_item_type_id);
            } else finish();
        }
    }

    private boolean validateDate(Calendar date) {
        boolean isValid = true;
        if (date == null) {
            dateEditText.setError(getString(R.string.select_date_err_msg));
            isValid = false;
        }
        return isValid;
    }

    private void submitAgendaEdit(String agendaId, String item_name, String item_description, String item_date,
                                  String venue, String course_agenda_item_type_id) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> params = buildRequestParams(item_name, item_description, item_date,
                venue, course_agenda_item_type_id);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_AGENDA_EDIT, agendaId));
        request.setMethod(1);
        request.setParams(params);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                // The dialog is hidden before the response is handled, on success and on failure
                // alike.
                hideProgress();
                handleEditResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleEditResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        NetworkModel result = request.getResult();
        // Success needs both a zero timeout and a success status from the server; anything else
        // goes to the error branch.
        if (request.getTimeout() == 0 && result.getmStatus().ismIsSuccess()) {
            AppUtils2.showToast(EditBatchModuleActivity.this, getString(R.string.success));
            // Values are read back from the same map that was sent, so the agenda matches what the
            // server received; for type "2" the map has no "venue" key, so get returns null and
            // the agenda's location is set to null.
            updateAgendaFields((String) request.getParams().get("item_name"),
                    (String) request.getParams().get("item_description"),
                    (String) request.getParams().get("item_date"),
                    (String) request.getParams().get("venue"),
                    (String) request.getParams().get("course_agenda_item_type_id"));
            // agenda is already the object stored in the list, so this set keeps the list slot
            // pointing at it even if the list entry was replaced.
            replaceAgendaInBatch(agenda);
            Intent intent;
            // caller decides both the target activity and which batch object travels back under
            // "batchDetails".
            if (FacultyCreateCoursePlanActivity.class.getName().equals(caller)) {
                intent = new Intent(EditBatchModuleActivity.this, FacultyCreateCoursePlanActivity.class);
                intent.putExtra("batchDetails", batch);
            } else {
                intent = new Intent(EditBatchModuleActivity.this, FacultyCoursePlanActivity.class);
                intent.putExtra("batchDetails", batches);
            }
            // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
            // activities above it, including this one, are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Starts with the request's own error text and switches to the server's error message
            // when the response carries an error object.
            String errorMsg = getString(R.string.error_txt) + request.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null)
                    errorMsg = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                AppUtils.handleResponseError(request, EditBatchModuleActivity.this);
            }
            AppUtils2.showToast(EditBatchModuleActivity.this, errorMsg);
            ErrorLogger.tag("AgendaEditingApi");
            ErrorLogger.warn(errorMsg);
        }
    }

    /**
     * Overwrites the held agenda in place, so every holder of the same object sees the new values.
     */
    private void updateAgendaFields(String item_name, String item_description, String item_date, String venue, String course_agenda_item_type_id) {
        agenda.setmAgendaName(item_name);
        agenda.setmAgendaDesc(item_description);
        agenda.setmAgendaDate(item_date);
        agenda.setmAgendaLocation(venue);
        // The millisecond date is recomputed from the yyyy-MM-dd string, so it always follows the
        // new date text.
        agenda.setmAgendaDateInMS(AppUtils.parseCalendar(item_date, "yyyy-MM-dd").getTimeInMillis());
        // A new type object is built with the sent id and the old type name, rather than the
        // existing one being edited.
        CourseAgendaListModel.CourseAgendaType courseAgendaType = new CourseAgendaListModel.CourseAgendaType();
        courseAgendaType.setmId(course_agenda_item_type_id);
        courseAgendaType.setmAgendaTypeName(agenda.getmBatchAgendaType().getmAgendaTypeName());
        agenda.setmBatchAgendaType(courseAgendaType);
    }

    private void replaceAgendaInBatch(CourseAgendaListModel.CourseAgenda courseAgenda) {
        if (FacultyCreateCoursePlanActivity.class.getName().equals(caller)) {
            batch.getmBatchAgendaListModel().getmCourseAgendaList().set(position, courseAgenda);
        } else {
            batches.getmBatchAgendaListModel().getmCourseAgendaList().set(position, courseAgenda);
        }
    }

    private Map<String, String> buildRequestParams(String item_name, String item_description, String item_date,
                                                   String venue, String course_agenda_item_type_id) {
        // agenda items of type 2 are sent without a venue
        if (Integer.parseInt(course_agenda_item_type_id) == 2) {
            return buildParamsWithoutVenue(item_name, item_description, item_date, course_agenda_item_type_id);
        } else {
            return buildParamsWithVenue(item_name, item_description, item_date, venue, course_agenda_item_type_id);

        }
    }

    private Map<String, String> buildParamsWithVenue(String item_name, String item_description, String item_date,
                                                     String venue, String course_agenda_item_type_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("item_name", item_name);
        params.put("item_description", item_description);
        params.put("item_date", item_date);
        params.put("venue", venue);
        params.put("course_agenda_item_type_id", course_agenda_item_type_id);
        return params;
    }

    private Map<String, String> buildParamsWithoutVenue(String item_name, String item_description, String item_date,
                                                        String course_agenda_item_type_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("item_name", item_name);
        params.put("item_description", item_description);
        params.put("item_date", item_date);
        params.put("course_agenda_item_type_id", course_agenda_item_type_id);
        return params;
    }

    private void showDatePicker(String tag) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // Opens on the current selection, which is the item's stored date when one was parsed.
        datePickerFragment.setSelectedDate(getSelectedDateOrNow());
        datePickerFragment.setDateFormat("EEE, MMM dd, yyyy");
        // The current time is passed as the picker's minimum date through setMinDate2.
        datePickerFragment.setMinDate2(getCurrentDate());
        datePickerFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String value, Calendar calendar) {
                // Only the Calendar is kept; the formatted string the picker passes is ignored.
                EditBatchModuleActivity.this.onDateSelected(calendar);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), tag);
    }

    private Calendar getCurrentDate() {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        return currentDate;
    }

    /**
     * Starts at the current time, so it holds a value even before any date is picked or parsed.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private Calendar getSelectedDateOrNow() {
        Calendar currentDate = Calendar.getInstance();
        return selectedDate != null ? selectedDate : currentDate;
    }

    private void onDateSelected(Calendar calendar) {
        // A null from the picker leaves the earlier selection and field text unchanged.
        if (calendar != null) {
            selectedDate = calendar;
            dateEditText.setText(AppUtils.formatCalendar(selectedDate, "EEE, MMM dd, yyyy"));
        }
    }

    private Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * A null or empty stored date leaves the field blank and selectedDate at its starting value.
     */
    private void setDateFromString(String dateString) {
        if (dateString != null && !dateString.isEmpty()) {
            selectedDate = AppUtils.parseCalendar(dateString, "yyyy-MM-dd");
            dateEditText.setText(AppUtils.formatCalendar(selectedDate, "EEE, MMM dd, yyyy"));
        }
    }


    /**
     * One dialog is created on first use and reused, with only its message changed.
     */
    public void showProgress(String progressMsg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(EditBatchModuleActivity.this);
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a visible dialog before the activity goes away, and clearing the reference
        // stops the destroyed context from being reused.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }
}
