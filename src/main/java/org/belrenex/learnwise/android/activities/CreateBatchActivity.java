/*
 * Lets a user create a new batch for a course, or edit an existing one, and then opens the course
 * plan screen for the saved batch. On start, intent extras choose the toolbar title, prefill the
 * fields from a passed batch and fetch course details by id. The course name, image and duration
 * arrive asynchronously and are stored for later steps. The date pickers keep startCalendar and
 * endCalendar, and these calendars, not the date text, are what validation and submission read.
 * Submitting validates the form, then sends a create or an edit request depending on isEditMode,
 * and one response handler opens the next screen on success or shows a snackbar on failure.
 */
package org.belrenex.learnwise.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.models.BatchDetailsNetworkModel;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.CourseDetailsNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex_foundation.learnwise.android.R;

public class CreateBatchActivity extends AppCompatActivity {

    /**
     * Sent with every create or edit as its toString() form; with the three values set in
     * setupViews that is "[2, 3, 4]".
     */
    private List<Integer> preferredDays;
    private ImageView courseImage;
    private TextView courseName;
    private EditText batchName;
    private EditText noOfStudents;
    private EditText startDate;
    private EditText endDate;
    private EditText classRoom;
    private EditText activityRoom;
    private Button setCoursePlanButton;
    /**
     * Batch names longer than this many characters fail validation, counted before any trimming.
     */
    private final int maxBatchNameLength = 30;
    /**
     * Hold the chosen dates with the time of day cleared; validation and submission read these,
     * while the date EditTexts only display them. Each stays null until a date is picked or loaded
     * from a passed batch.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Filled by the course details response; submitForm sends nothing while it is null, and
     * calculateEndDate reads its duration.
     */
    private CourseDetailsNetworkModel.CourseDetails courseDetails;
    /**
     * Batch returned by a successful create or edit; once it is set, isEditMode reports true, so a
     * later submit edits this batch instead of creating another.
     */
    private BatchListModel.Batch listedBatch;
    private ProgressDialog progressDialog;
    /**
     * Overwritten with true by isAutoEnrollEnabled each time it is read.
     */
    boolean autoEnrollEnabled;
    /**
     * Batch passed in the intent under "batchDetails"; when present the screen prefills from it
     * and submits as an edit.
     */
    BatchesDataModel.Batches batchData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        // Views must be bound before handleIntentExtras runs, because the prefill code and the
        // response handlers write into them.
        setupViews();
        handleIntentExtras();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fixed preferred days; nothing on this screen changes the list after these three inserts.
        preferredDays = new ArrayList<>();
        preferredDays.add(0,2);
        preferredDays.add(1,3);
        preferredDays.add(2,4);

        courseImage = findViewById(R.id.course_image);
        courseName = findViewById(R.id.course_name);
        batchName = findViewById(R.id.batch_name);
        noOfStudents = findViewById(R.id.no_of_students);
        startDate = findViewById(R.id.start_date);
        endDate = findViewById(R.id.end_date);
        classRoom = findViewById(R.id.class_room);
        activityRoom = findViewById(R.id.activity_room);
        setCoursePlanButton = findViewById(R.id.set_course_plan);
        setClickListeners();
    }

    private void handleIntentExtras() {
        // Without extras the title is left unset, and nothing is loaded or prefilled.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        // Only the exact caller value "editBatch" selects the edit title; any other or missing
        // value shows the create title.
        if ("editBatch".equals(getIntent().getStringExtra("caller"))) {
            getDelegate().getSupportActionBar().setTitle(R.string.edit_batch);
        } else {
            getDelegate().getSupportActionBar().setTitle(R.string.create_batch);
        }
        if (getIntent().getExtras().containsKey("batchDetails")) {
            batchData = getIntent().getExtras().getParcelable("batchDetails");
        }
        // The batch is fetched by id in the background, while the fields are filled straight away
        // from the intent's copy.
        if (batchData != null) {
            loadBatch(batchData.getmId());
            populateBatchFields();
        }
        // If no course id is passed, course details never load, and submitForm then sends nothing.
        if (getIntent().getExtras().containsKey("courseId")) {
            loadCourseDetails(getIntent().getIntExtra("courseId",0));
        }
    }

    private void loadCourseDetails(int id) {
        // Uses the shared progress dialog, which the callback hides before the result is examined.
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.COURSE_DETAILS,String.valueOf(id)));
        apiRequest.setMethod(0);
        apiRequest.setResult(new CourseDetailsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                hideProgress();
                handleCourseDetailsResponse(apiRequest);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void handleCourseDetailsResponse(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        final CourseDetailsNetworkModel networkResponse = (CourseDetailsNetworkModel) apiRequest.getResult();
        // Success needs both a zero timeout and a success status; anything else takes the error
        // branch.
        if ((apiRequest.getTimeout() == 0) && networkResponse.getmStatus().ismIsSuccess()
                ) {
            // A successful response that carries no course details leaves the screen unchanged and
            // courseDetails null.
            if (networkResponse.getmDataList() == null
                    || networkResponse.getmDataList().getmCourseDeatils() == null) {
                return;
            }
            courseDetails = networkResponse.getmDataList().getmCourseDeatils();
            courseName.setText(courseDetails.getmCourseName());
            loadImage(courseImage,courseDetails.getmCourseImage());
        } else {
            // show error message
            String errorMessage = apiRequest.getErrorMessage();
            // When the server supplies its own error text, that text replaces the request's error
            // message.
            if (networkResponse != null && networkResponse.getmErrorObj() != null) {
                errorMessage = networkResponse.getmErrorObj().getmErrorMsg();
            }
            if (networkResponse != null) {
                AppUtils.handleResponseError(apiRequest, this);
            }
            showSnackbar(errorMessage);
        }
    }

    private void loadImage(final ImageView imageView, String url) {
        // No image request is made for a null or empty URL, so the view keeps the image set by the
        // layout.
        if (url== null || url.isEmpty()) {
            return;
        }
        // The same drawable is shown while loading and when loading fails.
        Picasso.with(this)
                .load(Uri.parse(url))
                .placeholder(R.drawable.group_6)
                .error(R.drawable.group_6)
                .into(imageView);
    }

    private void populateBatchFields() {
        batchName.setText(batchData.getmBatchName());
        // Each selection call moves the cursor to the end of the prefilled text.
        batchName.setSelection(batchData.getmBatchName().length());
        noOfStudents.setText(""+batchData.getmNumberOfStudents());
        noOfStudents.setSelection((""+batchData.getmNumberOfStudents()).length());
        // Parses the stored "yyyy-MM-dd" strings into the calendars, which are then shown in the
        // display pattern "EEE, MMM dd, yyyy".
        populateDates(batchData.getmStartDate(),batchData.getmEndDate());
        if (startCalendar != null){
            setStartDateText(AppUtils.formatCalendar(startCalendar, "EEE, MMM dd, yyyy"));
        }
        if (endCalendar != null){
            setEndDateText(AppUtils.formatCalendar(endCalendar, "EEE, MMM dd, yyyy"));
        }
        classRoom.setText(batchData.getmClassRoom());
        classRoom.setSelection(batchData.getmClassRoom().length());
        activityRoom.setText(batchData.getmActivityRoom());
        activityRoom.setSelection(batchData.getmActivityRoom().length());

// If any agenda item is marked closed by faculty (value 1), the name, student count and start date
// are disabled and greyed, while the end date and rooms stay editable. The loop never re-enables a
// field, so a later open item cannot undo an earlier match.
for (int i=0;i< batchData.getmBatchAgendaListModel().getmCourseAgendaList().size() ; i++){
    if(((CourseAgendaListModel.CourseAgenda) batchData.getmBatchAgendaListModel().getmCourseAgendaList().get(i)).getIsClosedByFaculty() == 1){
        batchName.setEnabled(false);
        batchName.setTextColor(ContextCompat.getColor(this, R.color.grey_color));
        noOfStudents.setEnabled(false);
        noOfStudents.setTextColor(ContextCompat.getColor(this, R.color.grey_color));
        startDate.setEnabled(false);
        startDate.setTextColor(ContextCompat.getColor(this, R.color.grey_color));
    }
}

    }

    private void setClickListeners() {
        startDate.setOnClickListener(createStartDateClickListener());
        endDate.setOnClickListener(createEndDateClickListener());
        setCoursePlanButton.setOnClickListener(createSubmitClickListener());
    }

    private View.OnClickListener createSubmitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        };
    }


    /**
     * Shows a non-cancelable notice with the new batch's unique id in bold quotes, built as HTML
     * so that the tags render. Only pressing OK logs the event and opens the course plan screen,
     * so back cannot dismiss it without moving on.
     */
    private void showBatchCreatedDialog(String uid,
                                        final Intent intent,
                                        final String caller,
                                        final ApiRequest apiRequest) {
        AlertDialog.Builder builder;
        String confirmMessage =
                getString(R.string.new_batch)
                        + getString(R.string.space)
                        + "<b>\""+uid+"\"</b>\n"
                        + getString(R.string.is_created)
                        + getString(R.string.space)
                        + getString(R.string.batch_uid_suggestion)     ;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LinearLayout layout = new LinearLayout(this);
        TextView message = new TextView(this);
        message.setText(Html.fromHtml(confirmMessage));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.setPadding(50, 40, 50, 10);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // go to next screen
                if ("create".equals(caller)) {
                    // Marks the next screen as reached from creation; the other branch adds no
                    // caller extra.
                    intent.putExtra("caller", "create");
                    // The batch name for the log comes from the params map that the request was
                    // sent with.
                    LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getApplication()), " Batch Creation ", (String) apiRequest.getParams().get("batch_name")+" Batch Created successfully", AppUtils2.getPreference(getApplication(), "user_email-tag"));
                } else {
                    LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getApplication()), " Batch Edit ", (String) apiRequest.getParams().get("batch_name")+" Batch edited successfully", AppUtils2.getPreference(getApplication(), "user_email-tag"));
                }
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private View.OnClickListener createEndDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker("endDatePicker");
            }
        };
    }

    /**
     * Opens on the current end date, or now if none is set, and cannot go earlier than the start
     * date, or the current moment when no start is set.
     */
    private void showEndDatePicker(String tag) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setSelectedDate(getEndCalendarOrNow());
        datePickerFragment.setMinDate(getStartCalendarOrNow());
        datePickerFragment.setDateFormat("EEE, MMM dd, yyyy");
        datePickerFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String s, Calendar calendar) {
                // Clearing the time makes the end compare with the start by day only, so an end on
                // the same day as the start passes validation.
                clearTimeOfDay(calendar);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
                String dateString = simpleDateFormat.format(calendar.getTime());
                endDate.setText(dateString);
                setEndCalendar(calendar);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), tag);
    }

    private View.OnClickListener createStartDateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker("startDatePicker");
            }
        };
    }


    /**
     * Opens on the current start date, or now; days before today cannot be chosen.
     */
    private void showStartDatePicker(String tag) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setSelectedDate(getStartCalendarOrNow());
        datePickerFragment.setMinDate(getTodayCalendar());
        datePickerFragment.setDateFormat("EEE, MMM dd, yyyy");
        datePickerFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetCallback() {
            @Override
            public void onDateSelected(String s, Calendar calendar) {
                // Picking a start always recomputes the end from the course duration, replacing
                // any end chosen earlier.
                clearTimeOfDay(calendar);
                setStartDateText(s);
                setStartCalendar(calendar);
                // Formatting and re-parsing with the date-only pattern drops the time of day from
                // the computed end, so it sits at midnight like the start.
                setEndCalendar(AppUtils.parseCalendar(AppUtils.formatCalendar(calculateEndDate(),"EEE, MMM dd, yyyy"),"EEE, MMM dd, yyyy"));
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), tag);
    }

    private Calendar getTodayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    /**
     * Falls back to a fresh calendar at the current time; otherwise it returns the stored calendar
     * object itself.
     */
    private Calendar getStartCalendarOrNow() {
        Calendar tempCalendar = Calendar.getInstance();
        return startCalendar != null ? startCalendar : tempCalendar;
    }

    private Calendar getEndCalendarOrNow() {
        Calendar tempCalendar = Calendar.getInstance();
        return endCalendar != null ? endCalendar : tempCalendar;
    }

    private void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * A null or empty string leaves the matching calendar unchanged; "yyyy-MM-dd" is the same
     * format that submitForm sends, so loaded dates round-trip.
     */
    private void populateDates(String start, String end) {
        Calendar tempcalendar = Calendar.getInstance();
        if (start != null
                && !start.isEmpty()) {
            setStartCalendar(AppUtils.parseCalendar(start,"yyyy-MM-dd"));
        }
        if (end != null
                && !end.isEmpty()) {
            setEndCalendar(AppUtils.parseCalendar(end,"yyyy-MM-dd"));
        }
    }

    private void setStartDateText(String startDateText) {
        startDate.setText(startDateText);
    }

    private void setEndDateText(String endDateText) {
        endDate.setText(endDateText);
    }

    private void setStartCalendar(Calendar start) {
        this.startCalendar = start;
    }

    private void setEndCalendar(Calendar end) {
        this.endCalendar = end;
    }

    /**
     * Starts from startCalendar, or now if none is set, adds the course duration in days, writes
     * the result into the end date text and returns it. For example, a duration of " 45 " passes
     * the empty and "0" checks and is trimmed and parsed to 45, giving an end 45 days after the
     * start. A null, empty or "0" duration adds 90 days instead.
     */
    private Calendar calculateEndDate() {
        Calendar endCalendar = Calendar.getInstance();
        if (startCalendar != null) {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        }
        if (courseDetails!=null){
            try {
               if (courseDetails.getmCourseDurationDays()!=null && !"".equals(courseDetails.getmCourseDurationDays()) && !"0".equals(courseDetails.getmCourseDurationDays())) {
                    endCalendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(courseDetails.getmCourseDurationDays().trim()));
               }else {
                   // Adding to DAY_OF_WEEK moves the date by whole days, so this lands 90 days
                   // later.
                   endCalendar.add(Calendar.DAY_OF_WEEK, 90);
               }
            } catch (NumberFormatException nfe) {
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
        String dateString = simpleDateFormat.format(endCalendar.getTime());
        endDate.setText(dateString);
        return endCalendar;
    }

    /**
     * Reads the four text inputs, while the dates come from the calendars rather than the
     * EditTexts. Nothing is sent while courseDetails is null, and no message is shown in that
     * case.
     */
    private void submitForm() {
        String batchNameInput = batchName.getText().toString();
        String studentsNoInput = noOfStudents.getText().toString();
        String classRoomInput = classRoom.getText().toString();
        String activityRoomInput = activityRoom.getText().toString();
        if (validateForm(batchNameInput, studentsNoInput, startCalendar, endCalendar)) {
            if (courseDetails != null) {
                // In edit mode the batch returned by an earlier save wins over the intent's batch,
                // so after a create a second submit edits the batch just created.
                if (isEditMode()) {
                    if (listedBatch != null) {
                        // Dates go out as "yyyy-MM-dd", auto enroll as "1" because
                        // isAutoEnrollEnabled returns true, and preferred days as "[2, 3, 4]".
                        editBatch(listedBatch.getmId(), batchNameInput, studentsNoInput,AppUtils.formatCalendar(startCalendar,"yyyy-MM-dd"),AppUtils.formatCalendar(endCalendar,"yyyy-MM-dd"),classRoomInput,activityRoomInput,isAutoEnrollEnabled()? "1" : "0",preferredDays.toString());
                    } else if (batchData != null) {

                        editBatch(batchData.getmId(), batchNameInput, studentsNoInput,AppUtils.formatCalendar(startCalendar,"yyyy-MM-dd"),AppUtils.formatCalendar(endCalendar,"yyyy-MM-dd"),classRoomInput,activityRoomInput,isAutoEnrollEnabled()? "1" : "0",preferredDays.toString());
                    }
                } else{
                    createBatch(String.valueOf(courseDetails.getmId()), batchNameInput, studentsNoInput,AppUtils.formatCalendar(startCalendar,"yyyy-MM-dd"),AppUtils.formatCalendar(endCalendar,"yyyy-MM-dd"),classRoomInput,activityRoomInput,isAutoEnrollEnabled()? "1" : "0",preferredDays.toString());
                }
            }
        }
    }

    /**
     * Sends a new batch for the course id, with location, parent_organization and sector as empty
     * strings. The callback leaves hiding the progress dialog to handleBatchSubmitResponse, which
     * hides it at its end.
     */
    private void createBatch(String courseId, String batchNameInput, String studentsNoInput,String startDateInput,String endDateInput,String classRoomInput,String activityRoomInput,String enrollInput,String preferredDaysInput) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("batch_name", batchNameInput);
        params.put("number_of_students", studentsNoInput);
        params.put("start_date", startDateInput);
        params.put("end_date", endDateInput);
        params.put("class_room", classRoomInput);
        params.put("activity_room", activityRoomInput);
        params.put("is_auto_enroll_enabled", enrollInput);
        params.put("preffered_days", preferredDaysInput);
        params.put("location", "");
        params.put("parent_organization", "");
        params.put("sector", "");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.BATCH_CREATION));
        request.setMethod(1);
        request.setResult(new BatchDetailsNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleBatchSubmitResponse(apiRequest, "create");
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);
    }

    /**
     * Sends the same fields as createBatch except course_id; the batch id goes into the URL
     * instead. The empty caller makes the handler take its edit path.
     */
    private void editBatch(String batchId, String batchNameInput, String studentsNoInput,String startDateInput,String endDateInput,String classRoomInput,String activityRoomInput,String enrollInput,String preferredDaysInput) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> params = new HashMap<>();
        params.put("batch_name", batchNameInput);
        params.put("number_of_students", studentsNoInput);
        params.put("start_date", startDateInput);
        params.put("end_date", endDateInput);
        params.put("class_room", classRoomInput);
        params.put("activity_room", activityRoomInput);
        params.put("is_auto_enroll_enabled", enrollInput);
        params.put("preffered_days", preferredDaysInput);
        params.put("location", "");
        params.put("parent_organization", "");
        params.put("sector", "");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_EDIT_SUBMISSION,batchId));
        request.setMethod(1);
        request.setResult(new BatchDetailsNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                hideProgress();
                handleBatchSubmitResponse(apiRequest,"");

            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);
    }

    /**
     * Shows no progress message of its own, yet its callback hides the shared dialog, whichever
     * request opened it.
     */
    private void loadBatch(String batchId) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchUrl(batchId));
        request.setMethod(0);
        request.setResult(new BatchDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                hideProgress();
                handleBatchLoadResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);
    }

    /**
     * On success the response body is not read, because the fields already hold the intent's copy.
     * On failure the error text prefix is joined with the server's message when present, or else
     * the request's message, then logged under "GetCoursePlanApi" and shown in a snackbar.
     */
    private void handleBatchLoadResponse(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        BatchDetailsNetworkModel networkResponse = (BatchDetailsNetworkModel) apiRequest.getResult();
        if ((apiRequest.getTimeout() == 0) && networkResponse.getmStatus().ismIsSuccess()
                ) {
        } else {
            // show error message
            String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (networkResponse != null) {
                if (networkResponse.getmErrorObj() != null) {
                    errorMessage = getString(R.string.error_txt) + networkResponse.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, this);
            }
            ErrorLogger.tag("GetCoursePlanApi");
            ErrorLogger.warn(errorMessage);
            showSnackbar(errorMessage);
        }
        hideProgress();
    }

    /**
     * On success, stores the returned batch in listedBatch and passes it to the course plan screen
     * under "batchDetails". A create first shows the dialog with the batch's unique id, while an
     * edit logs and opens the screen at once. On failure, builds the message as
     * handleBatchLoadResponse does, logs it under "BatchCreationApi", shows it and records an
     * analytics event.
     */
    private void handleBatchSubmitResponse(ApiRequest apiRequest,String caller) {
        AppUtils2.log(apiRequest.getErrorMessage());
        BatchDetailsNetworkModel networkResponse = (BatchDetailsNetworkModel) apiRequest.getResult();
        if ((apiRequest.getTimeout() == 0) && networkResponse.getmStatus().ismIsSuccess()
                ) {
            listedBatch = networkResponse.getmDataList().getmBatchDetails();
            // redirect to the faculty course plan screen
            Intent intent = new Intent(this, FacultyCreateCoursePlanActivity.class);
            intent.putExtra("batchDetails",networkResponse.getmDataList().getmBatchDetails());
            if("create".equals(caller)){
                showBatchCreatedDialog(listedBatch.getBatchUniqueId(),intent,caller,apiRequest);
            }else {
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getApplication()), " Batch Edit ", (String) apiRequest.getParams().get("batch_name")+" Batch edited successfully", AppUtils2.getPreference(getApplication(), "user_email-tag"));
                startActivity(intent);
            }


        } else {
            // show error message
            String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (networkResponse != null) {
                if (networkResponse.getmErrorObj() != null) {
                    errorMessage = getString(R.string.error_txt) + networkResponse.getmErrorObj().getmErrorMsg();
                }
            }
            ErrorLogger.tag("BatchCreationApi");
            ErrorLogger.warn(errorMessage);
            showSnackbar(errorMessage);
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this), " Batch Creation/Edit ", (String) apiRequest.getParams().get("batch_name") + " Batch Creation-error", errorMessage);
        }
        // Runs on both paths, and this is where the create request's progress dialog gets hidden.
        hideProgress();
    }

    /**
     * Returns true on every call, so every request sends "1" for auto enroll.
     */
    private boolean isAutoEnrollEnabled() {
        autoEnrollEnabled = true;
        return autoEnrollEnabled;
    }

    /**
     * Shows every collected error at once, one per field layout; the form is valid only when the
     * list is empty.
     */
    private boolean validateForm(String batchNameInput, String studentsNoInput,Calendar startDateinput,Calendar endDateInput) {
        Boolean isFormValid = false;
        List<MenuEntry> errors = collectValidationErrors(batchNameInput, studentsNoInput,startDateinput,endDateInput);
        if (errors.isEmpty()) {
            isFormValid = true;
        } else {
            for (MenuEntry menuEntry : errors) {
                showValidationError(menuEntry);
            }
        }
        return isFormValid;
    }

    /**
     * Checks the name, the count, the start and then the end; a field that passes has its layout
     * error cleared, so messages from an earlier attempt disappear.
     */
    private List<MenuEntry> collectValidationErrors(String batchNameInput, String studentsNoInput, Calendar startDateinput, Calendar endDateInput) {
        List<MenuEntry> errors = new ArrayList<MenuEntry>();
        if (batchNameInput.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.batch_name,
                    R.id.batch_name_text_input_layout, getString(R.string.enter_batch_name)));
        }
        else if (!batchNameInput.trim().isEmpty() && batchNameInput.length() > maxBatchNameLength){
            // Length counts the untrimmed input, so 31 characters fail even when some of them are
            // spaces.
            errors.add(new MenuEntry(R.id.batch_name,
                    R.id.batch_name_text_input_layout, getString(R.string.batch_length_validation)));
        }
        else {
            TextInputLayout errorLayout = findViewById(R.id.batch_name_text_input_layout);
            errorLayout.setError(null);
        }
        if (studentsNoInput.trim().isEmpty()) {
            errors.add(new MenuEntry(R.id.no_of_students,
                    R.id.no_of_students_text_input_layout, getString(R.string.enter_students_number)));
        }
        else if("0".equalsIgnoreCase(studentsNoInput)){
            // A count of exactly "0" gets its own message, separate from the empty case.
            errors.add(new MenuEntry(R.id.no_of_students,
                    R.id.no_of_students_text_input_layout, getString(R.string.enter_students_valid_number)));
        }
        else {
            TextInputLayout errorLayout = findViewById(R.id.no_of_students_text_input_layout);
            errorLayout.setError(null);
        }
        if (startDateinput==null){
            errors.add(new MenuEntry(R.id.start_date,
                    R.id.start_date_text_input_layout, getString(R.string.enter_choose_date)));
        }
        else {
            TextInputLayout errorLayout = findViewById(R.id.start_date_text_input_layout);
            errorLayout.setError(null);
        }

        // The end is checked only when both dates exist, so a missing end adds no error. Equal
        // days pass because the comparison is strict.
        if (startDateinput!=null && endDateInput!=null){
            if(startDateinput.getTimeInMillis() > endDateInput.getTimeInMillis()){
                errors.add(new MenuEntry(R.id.end_date,
                        R.id.end_date_text_input_layout, getString(R.string.enter_date_greater_than_startdate)));
            }
            else {
                TextInputLayout errorLayout = findViewById(R.id.end_date_text_input_layout);
                errorLayout.setError(null);
                Calendar mindateCalendar = Calendar.getInstance();
                mindateCalendar.setTimeInMillis(startDateinput.getTimeInMillis());
                if (courseDetails!=null){
                    int week = 0;
                    try {
                        week = Integer.parseInt(courseDetails.getmCourseDuration());
                    } catch (NumberFormatException nfe) {
                    }
                    mindateCalendar.add(Calendar.WEEK_OF_MONTH, week);
                }

            }
        }

        return errors;
    }

    /**
     * Finds the TextInputLayout by the id that the entry returns from getPosition() and shows the
     * entry's label as its error.
     */
    private void showValidationError(MenuEntry menuEntry) {
        TextInputLayout errLayout = findViewById(menuEntry.getPosition());
        errLayout.setError(menuEntry.getLabel());
    }

    /**
     * Reuses one dialog for all requests and only replaces its message, so a second call while it
     * is showing just updates the text.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismissing first keeps the dialog window from outliving the activity, and nulling drops the
     * dialog's reference to this activity.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }
    /**
     * Anchored on the batch name field; a null message falls back to the generic error string.
     */
    protected void showSnackbar(
            String message) {
        Snackbar.make(findViewById(R.id.batch_name),
                message == null ? getString(R.string.error) : message,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * True whenever a batch came in the intent; otherwise true only after a create or edit has
     * succeeded and set listedBatch.
     */
    private boolean isEditMode() {
        boolean isEditMode = (listedBatch != null);
        return batchData == null ? isEditMode : true;
    }
}
