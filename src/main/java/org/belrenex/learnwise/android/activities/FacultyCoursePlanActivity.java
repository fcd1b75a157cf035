/*
 * Shows the agenda of one batch, received under the "batchDetails" extra, and lets faculty close
 * an agenda item with a rating. On every resume onResume rereads the batch, and setupToolbar wires
 * the toolbar, close button, listener and a new adapter over the batch's agenda list. Tapping an
 * item starts a chain: a confirm dialog, then a rating-and-comment dialog, then a request to close
 * the item. On success the item is marked closed and rated in the in-memory batch. If the item has
 * no date, a second request sets its date to today before the list is rebound. The other listener
 * callbacks open the module editor or module details screen with the batch and position.
 */
package org.belrenex.learnwise.android.activities;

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
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.adapters2.CourseAgendaAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomEditText;
import org.belrenex.learnwise.android.listeners.CourseAgendaListener;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.DeleteRolesNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class FacultyCoursePlanActivity extends AppCompatActivity {

    // Agenda item type whose edit request is sent without a venue
    private static int courseTypeId = 2;
    List<String> items;
    /**
     * The single data source for the screen. Dialogs and handlers index its agenda list by adapter
     * position and write results back into it before rebinding.
     */
    BatchesDataModel.Batches batch;
    Button closeButton;
    CourseAgendaListener listener;
    private RecyclerView recyclerView;
    private CourseAgendaAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_plan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        readIntentExtras();
        // setupToolbar also builds the recycler view, which reads batch, so it must run after
        // readIntentExtras.
        setupToolbar();
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.course_plan1);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        items = new ArrayList<>();
        closeButton = findViewById(R.id.close_batch);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initListener();
        setupRecyclerView();
    }

    /**
     * batch keeps its previous value when the extra is missing.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("batchDetails")) {
            batch = getIntent().getExtras().getParcelable("batchDetails");
        }
    }

    private void initListener() {
        listener = new CourseAgendaListener() {
            @Override
            public void onAgendaPositionSelected(int pos) {
                    Intent intent = new Intent(FacultyCoursePlanActivity.this, EditBatchModuleActivity.class);
                    intent.putExtra(BatchesDataModel.Batches.class.getName(), batch);
                    intent.putExtra("caller", FacultyCoursePlanActivity.class.getName());
                    intent.putExtra("position", pos);
                    startActivity(intent);
            }

            @Override
            public void onAgendaItemClicked(CourseAgendaListModel.CourseAgenda agenda, int pos) {
                showCompleteDialog(pos);
            }

            // Nothing is deleted here; the callback opens module details for the item in
            // non-student mode.
            @Override
            public void onAgendaItemDeleted(int pos) {
                openModuleDetails(batch, false, pos);
            }
        };
    }

    public void openModuleDetails(final BatchesDataModel.Batches batchObj, boolean isStudent,
                                   int position) {
        if (batchObj != null) {
            Intent intent = new Intent(this, ModuleDetailsActivity.class);
            intent.putExtra("AGENDA_MODULE", batchObj);
            intent.putExtra("mIsStudent", isStudent);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.course_plan_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CourseAgendaAdapter(this, listener);
        recyclerView.setAdapter(adapter);
        // The adapter gets the batch's own agenda list, so in-place item updates appear on the
        // next setAgendas call.
        adapter.setAgendas(batch.getmBatchAgendaListModel().getmCourseAgendaList());
    }

    /**
     * First step of closing an item: only "yes" leads on to the rating dialog, with the same
     * position.
     */
    private void showCompleteDialog(final int pos) {
        final Dialog dialog = new Dialog(FacultyCoursePlanActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_complete_module);
        TextView tv=dialog.findViewById(R.id.module_complete_name);
        // The localized template is filled with the item name through String.format and then
        // rendered as HTML.
        tv.setText(Html.fromHtml(String.format(getString(R.string.like_to_mark_txt),
                batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).getmAgendaName())));
        Button button_no=dialog.findViewById(R.id.btn_no);
        Button button_yes=dialog.findViewById(R.id.btn_yes);

        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog(pos);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Second step: collects a star rating and an optional comment. The dialog stays open when
     * validation fails, so the user can choose a rating.
     */
    private void showCloseDialog(final int pos) {
        final Dialog dialog = new Dialog(FacultyCoursePlanActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_close_module);
        final RatingBar ratingBar = dialog.findViewById(R.id.close_batch_rating_bar_new);
        final CustomEditText closeComment = dialog.findViewById(R.id.close_batch_comment_new);
        TextView tv = dialog.findViewById(R.id.moduleName);
        tv.setText(R.string.feedback_course);
        TextView tv1 = dialog.findViewById(R.id.moduleName1);
        tv1.setText(Html.fromHtml("<b><font color=#000000>" +
                batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).getmAgendaName() +
                "</b></font> " + getString(R.string.marked_complete)));
        final Button cancelButton = dialog.findViewById(R.id.btn_cancel_new);
        final Button submitButton = dialog.findViewById(R.id.btn_submit_new);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The float rating is truncated; for example, 3.5 stars becomes 3, and 0.5 becomes
                // 0, which validateRating rejects.
                final int rating = (int) ratingBar.getRating();
                final String comment = closeComment.getText().toString().trim();
                if (validateRating(rating)) {
                    submitRating(pos, rating, comment);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Zero means no star was chosen, so it shows a toast and returns false; any other value
     * passes.
     */
    private boolean validateRating(int rating) {
        boolean bValid = true;
        if (rating == 0) {
            AppUtils2.showToast(this, getString(R.string.rate_comment_error_text));
            bValid = false;
        }
        return bValid;
    }

    private void submitRating(final int pos, final int rating, final String comment) {
        showProgress(getString(R.string.loading_msg));
        // Sends the item id, the integer rating and the trimmed comment. An empty comment is sent
        // as an empty string.
        HashMap<String, String> params = new HashMap<>();
        params.put("batch_agenda_item_id",
                batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).getmId());
        params.put("rating", String.valueOf(rating));
        params.put("comments", comment);
        ApiRequest request = new ApiRequest();
        // The URL carries the batch id, while the item is named by the batch_agenda_item_id
        // parameter.
        request.setUrl(ApiEndpoints.closeAgendaItemUrl(batch.getmId()));
        request.setMethod(2);
        request.setResult(new DeleteRolesNetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleRatingResponse(request, rating, pos);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * rating and pos come from submitRating, so the success branch updates the same item without
     * rereading the dialog.
     */
    private void handleRatingResponse(final ApiRequest request, final int rating, final int pos) {
        AppUtils2.log(request.getErrorMessage());
        final NetworkModel response = request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            // Marks the item closed and stores its rating locally, so the list shows the new state
            // without refetching the batch.
            batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).setIsClosedByFaculty(1);
            batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).setRating(rating);
            refreshOrEditAgenda(pos);
        } else {
            String msgError = getString(R.string.error_txt) + request.getErrorMessage();
            if (null != response) {
                if (response.getmErrorObj() != null) {
                    msgError = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            ErrorLogger.tag("AgendaFacultyDoneApi");
            ErrorLogger.warn(msgError);
            showSnackbar(msgError);
        }
        // Runs on both branches to close the dialog opened in submitRating.
        hideProgress();
    }

    /**
     * An item that already has a date is just rebound. An item with a null or empty date first has
     * today's date sent to the server, and the list is rebound only if that edit succeeds.
     */
    private void refreshOrEditAgenda(final int pos) {
        CourseAgendaListModel.CourseAgenda agenda
                = batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos);
        if (agenda.getmAgendaDate() != null && !"".equals(agenda.getmAgendaDate())) {
            adapter.setAgendas(batch.getmBatchAgendaListModel().getmCourseAgendaList());
            setupToolbar();
        } else {
            // Resends the item's existing name, description, venue and type so that only the date
            // changes.
            editAgenda(pos, agenda.getmId(), agenda.getmAgendaName(),
                    agenda.getmAgendaDesc(), AppUtils.getTodayDate(),
                    agenda.getmAgendaLocation(), agenda.getmBatchAgendaType().getmId());
        }
    }

    private void editAgenda(final int pos, final String agendaId, final String name, final String desc,
                            final String date, final String location, final String type) {
        final Map<String, String> params = buildEditParams(name, desc, date, location, type);
        ApiRequest request = new ApiRequest();
        // The agenda item id fills the code slot of the edit endpoint.
        request.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.BATCH_AGENDA_EDIT, agendaId));
        request.setMethod(1);
        request.setParams(params);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // date is captured so the success handler stores exactly the value that was sent.
                handleEditResponse(request, date, pos);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleEditResponse(final ApiRequest request, final String date, final int pos) {
        AppUtils2.log(request.getErrorMessage());
        final NetworkModel response = request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            // Writing the date locally means a later refreshOrEditAgenda for this item takes the
            // rebind path.
            batch.getmBatchAgendaListModel().getmCourseAgendaList().get(pos).setmAgendaDate(date);
            adapter.setAgendas(batch.getmBatchAgendaListModel().getmCourseAgendaList());
            setupToolbar();
        } else {
            String msgError = getString(R.string.error_txt) + request.getErrorMessage();
            if (null != response) {
                if (response.getmErrorObj() != null) {
                    msgError = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, this);
            }
            // This handler reports failure with a toast, and it does not touch the progress
            // dialog.
            AppUtils2.showToast(this, msgError);
            ErrorLogger.tag("AgendaEditingApi");
            ErrorLogger.warn(msgError);
        }
    }

    private Map<String, String> buildEditParams(String name, String desc, String date, String venue, String subject) {
        Map<String, String> params;
        // The type id arrives as a string. For example, "2" matches courseTypeId and omits the
        // venue, "3" includes it, and a non-numeric id throws NumberFormatException.
        if (Integer.parseInt(subject) == courseTypeId) {
            params = buildParamsWithoutVenue(name, desc, date, subject);
        } else {
            params = buildParamsWithVenue(name, desc, date, venue, subject);
        }
        return params;
    }

    private Map<String, String> buildParamsWithVenue(String name, String desc, String date,
                                                     String venue, String subject) {
        final Map<String, String> params = new HashMap<>();
        params.put("item_name", name);
        params.put("item_description", desc);
        params.put("item_date", date);
        params.put("venue", venue);
        params.put("course_agenda_item_type_id", subject);
        return params;
    }

    private Map<String, String> buildParamsWithoutVenue(String name, String desc, String date,
                                                        String subject) {
        // Uses the same keys as buildParamsWithVenue, minus venue.
        final Map<String, String> params = new HashMap<>();
        params.put("item_name", name);
        params.put("item_description", desc);
        params.put("item_date", date);
        params.put("course_agenda_item_type_id", subject);
        return params;
    }

    protected void showProgress(final String message) {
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

    private void showSnackbar(String msgError) {
        Snackbar.make(findViewById(R.id.co_container),
                msgError == null ? getString(R.string.error) : msgError, 0).show();
    }

}
