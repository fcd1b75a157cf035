/*
 * Shows the agenda items of a batch received by intent as a list, opens an item in the module
 * editor when its row is chosen, and returns to the home screen on finish. onCreate reads the
 * batch once. When the caller extra is "create", it immediately sends an edit request for the
 * first agenda item, using the batch start date as the item date; the success callback writes that
 * date into the in-memory batch. onResume rebuilds the toolbar, the finish button, the item
 * listener and the adapter, in that order, all from the shared batch field.
 */
package org.belrenex.learnwise.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.adapters2.CreateCourseAgendaAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.CourseAgendaListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import app.logging.ErrorLogger;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyCreateCoursePlanActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate and used by the list, the item listener and the edit
     * response, so it must be non-null by the time onResume builds the list.
     */
    BatchListModel.Batch batch;
    private RecyclerView recyclerView;
    private CreateCourseAgendaAdapter adapter;
    CourseAgendaListener agendaListener;
    Button finishButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course_plan);
        restoreBatchFromIntent();
    }

    @Override
    protected void onResume() {
        // Every view, listener and adapter is rebuilt on each resume. The intent is read once in
        // onCreate, so with caller "create" the agenda edit request is sent only then.
        super.onResume();
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.course_plan_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishButton = findViewById(R.id.finish);
        // Re-enabled on every resume, because the click handler below disables it after launching
        // the home screen so that repeated taps do not start it again.
        finishButton.setEnabled(true);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToDashBoard= new Intent(FacultyCreateCoursePlanActivity.this, HomeActivity.class);
                // HomeActivity is started with caller "Create Batch"; this activity is not
                // finished here, so navigating back returns to it.
                goToDashBoard.putExtra("caller","Create Batch");
                startActivity(goToDashBoard);
                finishButton.setEnabled(false);
            }
        });

        // The listener is created first because the adapter takes the agendaListener field when it
        // is constructed; reversing the two calls would give it a null listener on the first
        // resume.
        createListener();
        setupRecyclerView();
    }

    private void restoreBatchFromIntent() {
        // Everything below runs inside this try, including the synchronous parameter building in
        // sendAgendaEdit. A missing extras bundle or a non-numeric agenda type id therefore only
        // logs the exception, and the screen is still built from whatever batch was read.
        try {
            if (getIntent() != null && getIntent().getExtras() != null &&
                    getIntent().getExtras().containsKey("batchDetails")) {
                batch = getIntent().getExtras().getParcelable("batchDetails");
            }
            if(getIntent().getExtras().containsKey("caller")){
                if("create".equals(getIntent().getStringExtra("caller"))){
                    if(batch!=null){
                        //sending edit course plan api call and setting the value of the course plan
                        CourseAgendaListModel.CourseAgenda data = batch.getmBatchAgendaListModel().getmCourseAgendaList().get(0);
                        // Only index 0 is used: the request carries the first item's id, name,
                        // description, venue and type id, but the batch start date as its date.
                        if(data!=null)
                        sendAgendaEdit(data.getmId(),data.getmAgendaName(),data.getmAgendaDesc(),batch.getmStartDate(),data.getmAgendaLocation(),data.getmBatchAgendaType().getmId());
                    }

                }
            }
        }catch (Exception e){
            Log.d("Exception",String.valueOf(e));
        }
    }

    private void createListener (){
        agendaListener = new CourseAgendaListener() {

            @Override
            public void onAgendaItemDeleted(int position) {

            }

            @Override
            public void onAgendaItemClicked(CourseAgendaListModel.CourseAgenda courseAgenda, int position) {

            }

            @Override
            public void onAgendaPositionSelected(int position) {

                // Hands the editor the whole batch keyed by the Batch class name, plus this class
                // name as caller and the tapped row index.
                Intent openEditModule = new Intent(FacultyCreateCoursePlanActivity.this, EditBatchModuleActivity.class);
                openEditModule.putExtra(BatchListModel.Batch.class.getName(), batch);
                openEditModule.putExtra("caller", FacultyCreateCoursePlanActivity.class.getName());
                openEditModule.putExtra("position", position);
                startActivity(openEditModule);

            }
        };
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.course_plan_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CreateCourseAgendaAdapter(this,batch, agendaListener);
        recyclerView.setAdapter(adapter);
        // The agendas come straight from the batch. A date written later by onAgendaEditResponse
        // is therefore shown at the latest when the next resume rebuilds the adapter from the same
        // batch.
        adapter.setAgendas(batch.getmBatchAgendaListModel().getmCourseAgendaList());
    }

    private void sendAgendaEdit(String id,String name, String description, final String date, String venue, String type) {

        Map<String, String> params = buildAgendaParams(name, description, date, venue, type);

        ApiRequest apiRequest = new ApiRequest();
        // The item id goes into the endpoint path through endpointWithCode; the other values
        // travel as request params.
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_AGENDA_EDIT, id));
        apiRequest.setMethod(1);
        apiRequest.setParams(params);
        apiRequest.setResult(new NetworkModel());
        // date is final so the callback can pass it on; on success the response handler copies it
        // onto the first agenda item.
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                onAgendaEditResponse(apiRequest, date);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    private void onAgendaEditResponse(ApiRequest apiRequest, String date) {
        AppUtils2.log(apiRequest.getErrorMessage());

        NetworkModel model = apiRequest.getResult();
        // Success needs both a zero timeout value and a success status; any other outcome takes
        // the error branch.
        if (apiRequest.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
            batch.getmBatchAgendaListModel().getmCourseAgendaList().get(0).setmAgendaDate(date);
        } else {
            // Starts from the request's own error message. A server error object, when present,
            // replaces it, and handleResponseError runs whenever a result model exists.
            String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
            if (model != null) {
                if (model.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt) + model.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, this);
            }
            AppUtils2.showToast(this, errorMsg);

            ErrorLogger.tag("AgendaEditingApi");
            ErrorLogger.warn(errorMsg);
        }

    }

    private Map<String, String> buildAgendaParams(String name, String description, String date, String venue, String type) {
        // Type id 2 leaves out the venue key. For example, type "2" yields item_name,
        // item_description, item_date and course_agenda_item_type_id, while "1" yields those four
        // plus venue. A non-numeric type throws NumberFormatException here.
        int agendaTypeId = Integer.parseInt(type);
        if (agendaTypeId == 2) {
            return buildParamsWithoutVenue(name, description, date, type);
        } else {
            return buildFullParams(name, description, date, venue, type);
        }
    }

    private Map<String, String> buildParamsWithoutVenue(String name, String description, String date, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("item_name", name);
        params.put("item_description", description);
        params.put("item_date", date);
        params.put("course_agenda_item_type_id", type);
        return params;
    }

    private Map<String, String> buildFullParams(String name, String description, String date, String venue, String type){
        Map<String, String> params = new HashMap<>();
        params.put("item_name", name);
        params.put("item_description", description);
        params.put("item_date", date);
        params.put("venue", venue);
        params.put("course_agenda_item_type_id", type);
        return params;
    }
}
