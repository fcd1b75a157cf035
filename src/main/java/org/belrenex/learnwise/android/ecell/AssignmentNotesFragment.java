/*
 * Fetches the notes attached to one agenda item and lists them in a single-column RecyclerView, or
 * shows a placeholder when there are none. onCreateView registers the fragment with
 * ModuleDetailsActivity under "assignment_notes", finds the views, reads the agenda from the
 * arguments and starts the request. The response handler then builds an adapter from the whole
 * network model. refreshNotes repeats the same request, and the progress dialog is shared between
 * runs.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.adapters.AssignmentNotesAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.AssignmentNotesNetworkModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentNotesFragment extends Fragment {
    private RecyclerView notesRecyclerView;
    private View rootView;
    private AssignmentNotesAdapter notesAdapter;
    /**
     * Set by readArguments from the parcelable argument; loadNotes reads its id, so it must be set
     * before the request starts.
     */
    private CourseAgendaListModel.CourseAgenda courseAgenda;
    private CustomTextView noNotesText;
    private ProgressDialog progressDialog;

    public AssignmentNotesFragment() {
    }

    public static AssignmentNotesFragment newInstance(CourseAgendaListModel.CourseAgenda courseAgendaListModel, String colorCode, boolean isStudent) {
        AssignmentNotesFragment assignmentNotesFragment = new AssignmentNotesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseAgenda", courseAgendaListModel);
        bundle.putString("colorCode", colorCode);
        bundle.putBoolean("mIsStudent", isStudent);
        assignmentNotesFragment.setArguments(bundle);
        return assignmentNotesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.assignment_notes_layout, container, false);
        registerWithActivity();
        setupViews();
        // Must run before loadNotes, which builds the URL from the agenda id, and after
        // setupViews, because the response handler touches the views.
        readArguments();
        loadNotes();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Assignment Notes Screen ");
    }


    /**
     * Shows progress and requests the notes list endpoint for this agenda id with an empty
     * parameter map; the callback passes the result to handleNotesResponse.
     */
    private void loadNotes() {
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.ASSIGNMENT_LIST_NOTES, courseAgenda.getmId()));
        apiRequest.setMethod(0);
        apiRequest.setResult(new AssignmentNotesNetworkModel());
        apiRequest.setParams(params);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleNotesResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * The views are left alone if the fragment was removed, but hideProgress is still called last
     * on every path, since it checks isAdded itself. A success with a null or empty notes list
     * clears any previous adapter, so a refresh that returns no notes leaves no old rows on
     * screen. Failures go to the activity's snackbar, preferring the server's error message over
     * the request's.
     */
    private void handleNotesResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            AssignmentNotesNetworkModel assignmentNotesNetworkModel = (AssignmentNotesNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && assignmentNotesNetworkModel.getmStatus().ismIsSuccess()) {
                if (assignmentNotesNetworkModel.getAgendaData().getAgendaItemNotesListModel().getNotesList() != null && assignmentNotesNetworkModel.getAgendaData().getAgendaItemNotesListModel().getNotesList().size() > 0) {
                    showNotes(assignmentNotesNetworkModel);
                    noNotesText.setVisibility(View.GONE);
                } else {
                    notesRecyclerView.setAdapter(null);
                    noNotesText.setVisibility(View.VISIBLE);
                }

            } else {
                String message = request.getErrorMessage();
                if (assignmentNotesNetworkModel != null) {
                    if (assignmentNotesNetworkModel.getmErrorObj() != null) {
                        message = assignmentNotesNetworkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ((ModuleDetailsActivity) getActivity()).showSnackbar(message);
            }
        }
        hideProgress();
    }

    private void showNotes(AssignmentNotesNetworkModel assignmentNotesNetworkModel) {
        // The adapter receives the whole model, not just the list, and a new one is made on each
        // load.
        notesAdapter = new AssignmentNotesAdapter(assignmentNotesNetworkModel);
        notesRecyclerView.setAdapter(notesAdapter);
    }

    private void readArguments() {
        if (getArguments().containsKey("courseAgenda")) {
            courseAgenda = getArguments().getParcelable("courseAgenda");
        }
    }

    private void setupViews() {
        noNotesText = rootView.findViewById(R.id.no_notes_text);
        notesRecyclerView = rootView.findViewById(R.id.notes_recyclerView);
        // A single span in vertical orientation makes the grid a plain one-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        notesRecyclerView.setLayoutManager(gridLayoutManager);
    }

    protected void showProgress(String msg) {
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Dismisses a visible dialog but keeps the reference, then detaches and unregisters from
        // the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDetach();
        ((ModuleDetailsActivity) getActivity()).removeFragment("assignment_notes");
    }

    private void registerWithActivity() {
        ((ModuleDetailsActivity) getActivity()).putFragment("assignment_notes", this);
    }

    /**
     * Reloads the notes with a new request, reusing the existing progress dialog.
     */
    public void refreshNotes() {
        loadNotes();
    }
}
