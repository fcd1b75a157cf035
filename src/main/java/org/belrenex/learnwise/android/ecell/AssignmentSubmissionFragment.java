/*
 * Lists who has and has not submitted an assignment for one agenda item and shows a submitted
 * count above the list. onCreateView reads the agenda, colour code and student flag from the
 * arguments, then starts a request for the agenda's submission listing. The handler merges the
 * live and pending participant lists into one list tagged with view types. It hands that list to
 * AssignmentSubmissionAdapter together with those arguments and the status label. The fragment
 * registers with ModuleDetailsActivity under "assignment_submission" and unregisters on detach.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.adapters.AssignmentSubmissionAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.SubmissionListNetworkModel;
import org.belrenex.learnwise.android.models.SubmissionParticipant;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentSubmissionFragment extends Fragment {
    private RecyclerView submissionRecycler;
    private View rootView;
    private AssignmentSubmissionAdapter submissionAdapter;
    private CourseAgendaListModel.CourseAgenda courseAgenda;
    /**
     * Passed through unchanged to the adapter; this class uses it for nothing else.
     */
    private String colorCode;
    private ProgressDialog progressDialog;
    /**
     * Stays false when the argument is missing; it is passed to the adapter.
     */
    private boolean isStudent;
    private CustomTextView submissionStatusText;
    private CustomTextView noSubmissionText;

    public AssignmentSubmissionFragment() {
    }

    public static AssignmentSubmissionFragment newInstance(CourseAgendaListModel.CourseAgenda courseAgendaListModel, String colorCode, boolean isStudent) {
        AssignmentSubmissionFragment assignmentSubmissionFragment = new AssignmentSubmissionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseAgenda", courseAgendaListModel);
        bundle.putString("colorCode", colorCode);
        bundle.putBoolean("mIsStudent", isStudent);
        assignmentSubmissionFragment.setArguments(bundle);
        return assignmentSubmissionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.assignment_submission_layout, container, false);
        registerWithActivity();
        // Must come before loadSubmissions, which needs the agenda id for its URL.
        readArguments();
        setupViews();
        loadSubmissions();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), " Assignment Submission Screen ");

    }


    /**
     * Each field is set only if its key exists, so an absent key leaves the field at its null or
     * false default.
     */
    private void readArguments() {
        if (getArguments().containsKey("courseAgenda")) {
            courseAgenda = getArguments().getParcelable("courseAgenda");
        }
        if (getArguments().containsKey("colorCode")) {
            colorCode = getArguments().getString("colorCode");
        }
        if (getArguments().containsKey("mIsStudent")) {
            isStudent = getArguments().getBoolean("mIsStudent");
        }
    }

    /**
     * Shows progress and asks the submission listing endpoint for this agenda id, with no
     * parameters; the callback hands the result to handleSubmissionResponse.
     */
    private void loadSubmissions() {
        showProgress(getString(R.string.loading_msg));
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.AGENDA_SUBMISSION_LISTING, courseAgenda.getmId()));
        apiRequest.setMethod(0);
        apiRequest.setResult(new SubmissionListNetworkModel());
        apiRequest.setParams(params);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleSubmissionResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * The whole body, including the hideProgress call, runs only while the fragment is added. A
     * success whose participant data is null changes nothing on screen. On failure, the server's
     * error message, when present, replaces the request's message, and it is shown through the
     * activity's snackbar.
     */
    private void handleSubmissionResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            SubmissionListNetworkModel submissionListNetworkModel = (SubmissionListNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && submissionListNetworkModel.getmStatus().ismIsSuccess()) {
                if (submissionListNetworkModel.getmParticipantsParticipantsData() != null) {
                    showSubmissions(submissionListNetworkModel);
                }

            } else {
                String message = request.getErrorMessage();
                if (submissionListNetworkModel != null) {
                    if (submissionListNetworkModel.getmErrorObj() != null) {
                        message = submissionListNetworkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ((ModuleDetailsActivity) getActivity()).showSnackbar(message);
            }
            hideProgress();
        }
    }

    /**
     * Live participants that are not starred (not yet shared with the batch) get view type 0,
     * starred live participants get type 1, and every pending participant gets type 2. The last
     * live entry is flagged as the last item.
     */
    private void showSubmissions(SubmissionListNetworkModel submissionListNetworkModel) {
        // The list is new on each call, but the participant objects in the model are changed in
        // place, gaining a view type and possibly the last-item flag.
        List<SubmissionParticipant> participantList = new ArrayList<>();
        for (int i = 0; i < submissionListNetworkModel.getmParticipantsParticipantsData().getmLiveParticipants().getmSubmissionList().size(); i++) {
            SubmissionParticipant submissionParticipant = submissionListNetworkModel.getmParticipantsParticipantsData().getmLiveParticipants().getmSubmissionList().get(i);
            // If there are no live participants, nothing is flagged, and pending entries are never
            // flagged. Example: with 3 live entries, only index 2 gets setLastItem(true).
            if (i == submissionListNetworkModel.getmParticipantsParticipantsData().getmLiveParticipants().getmSubmissionList().size() - 1) {
                submissionParticipant.setLastItem(true);
            }
            // Any non-zero star value, not just 1, gives view type 1.
            if (submissionParticipant.getmUserStatus().getIsStared() == 0) {
                submissionParticipant.setmViewType(0);
            } else {
                submissionParticipant.setmViewType(1);
            }
            participantList.add(submissionParticipant);
        }
        for (SubmissionParticipant submissionParticipant : submissionListNetworkModel.getmParticipantsParticipantsData().getmPendingParticipants().getmSubmissionList()) {
            submissionParticipant.setmViewType(2);
            participantList.add(submissionParticipant);
        }

        // The list is empty only when both the live and pending lists are empty; then the
        // placeholder shows and the status label hides.
        if (participantList.isEmpty()) {
            noSubmissionText.setVisibility(View.VISIBLE);
            submissionStatusText.setVisibility(View.GONE);
        } else {
            noSubmissionText.setVisibility(View.GONE);
            submissionStatusText.setVisibility(View.VISIBLE);
            // The first count is all live participants; the second is the list size. For example,
            // 4 live plus 2 pending gives "Submission Status (4 of 6 submitted)".
            submissionStatusText.setText("Submission Status (" + submissionListNetworkModel.getmParticipantsParticipantsData().getmLiveParticipants().getmSubmissionList().size() + " of " + participantList.size() + " submitted)");
            submissionStatusText.setTextColor(Color.parseColor("#4a4a4a"));
            submissionAdapter = new AssignmentSubmissionAdapter(getActivity(), participantList, courseAgenda, colorCode, isStudent, submissionStatusText);
            submissionRecycler.setAdapter(submissionAdapter);
        }
    }

    private void setupViews() {
        submissionStatusText = rootView.findViewById(R.id.submission_status);
        noSubmissionText = rootView.findViewById(R.id.no_submission_text);
        submissionRecycler = rootView.findViewById(R.id.submission_recycler);
        // A single span in vertical orientation makes the grid a plain one-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        submissionRecycler.setLayoutManager(gridLayoutManager);
    }

    /**
     * The progress dialog is dismissed when the view goes away, ahead of detach. The reference is
     * kept, so showProgress can reuse it if the view is created again.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((ModuleDetailsActivity) getActivity()).removeFragment("assignment_submission");
    }

    private void registerWithActivity() {
        ((ModuleDetailsActivity) getActivity()).putFragment("assignment_submission", this);
    }

    /**
     * Does nothing unless the fragment is added; it creates the dialog once and updates its
     * message on later calls.
     */
    protected void showProgress(String msg) {
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Dismisses without clearing the field, so the next showProgress reuses the same dialog.
     */
    protected void hideProgress() {
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
