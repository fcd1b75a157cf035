/*
 * Dialog that lists the students of one batch and course. The batch_id and course_id set by
 * newInstance are read in onActivityCreated, which runs after onCreateView has bound the views, so
 * the progress bar and the adapter exist when fetchStudents runs. On success the adapter receives
 * the participant list. On failure the dialog closes, and the error is logged and shown in a
 * toast.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.StudentListAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;
import app.logging.ErrorLogger;

public class StudentListFragment extends DialogFragment {
    private View rootView;
    private ImageView closeButton;
    private RecyclerView studentsRecyclerView;
    private StudentListAdapter studentsAdapter;
    private ProgressBar progressBar;
    private String batchId, courseId;

    /**
     * Both ids travel as string arguments; loadArguments reads them back under the same keys.
     */
    public static StudentListFragment newInstance(String batchId, String courseId) {
        StudentListFragment studentListFragment = new StudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("batch_id", batchId);
        bundle.putString("course_id", courseId);
        studentListFragment.setArguments(bundle);
        return studentListFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be loaded before fetching, because the request URL is built from
        // batchId and courseId.
        loadArguments();
        fetchStudents();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            // A missing key leaves the matching field null, and that null is passed on to the URL
            // builder.
            if (getArguments().containsKey("batch_id")) {
                batchId = getArguments().getString("batch_id");

            }
            if (getArguments().containsKey("course_id")) {
                courseId = getArguments().getString("course_id");

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it; the dialog framework adds the view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_student_list, container, false);
        bindViews();
        return rootView;

    }

    private void bindViews() {
        closeButton = rootView.findViewById(R.id.close_list);
        studentsRecyclerView = rootView.findViewById(R.id.student_recycler);
        progressBar = rootView.findViewById(R.id.student_progress);
        setupRecyclerView();
        setupCloseButton();

    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        studentsRecyclerView.setLayoutManager(layoutManager);
        studentsRecyclerView.setHasFixedSize(true);
        studentsAdapter = new StudentListAdapter(getActivity());
        studentsRecyclerView.setAdapter(studentsAdapter);
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(createCloseListener());
    }

    private View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes through the underlying Dialog rather than dismissing the fragment
                // directly.
                getDialog().dismiss();
            }
        };
    }

    private void fetchStudents() {
        // Shown before the request; onStudentsResponse hides it on both the success and failure
        // paths.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> headers = new HashMap<String, String>();
        String authToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
        // An empty token sends the request with no Authorization header rather than an empty
        // Bearer value.
        if (!authToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + authToken);
        }
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.copyBatchStudentUrl(batchId, courseId));
        request.setMethod(0);
        request.setHeaders(headers);
        request.setResult(new AddParticipantNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onStudentsResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onStudentsResponse(ApiRequest request) {
        // The response can arrive after the dialog is closed; getString and getDialog would then
        // fail, so processing stops here.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        AddParticipantNetworkModel result = (AddParticipantNetworkModel) request.getResult();
        // Success needs a result, a non-null status and a true success flag; anything else,
        // including a missing result, takes the failure path.
        if (result != null && result.getmStatus() != null && request.getResult().getmStatus().ismIsSuccess()) {
            studentsAdapter.setParticipants(result.getmAddParticipantDataList());
        } else {
            // The message starts from the request's error text and is replaced by the server's
            // message when an error object came back; the shared error handler runs whenever any
            // result exists.
            String failureReason = getString(R.string.error_txt) + request.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    failureReason = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(request, getActivity());
            }

            // The dialog closes on any failure, so the user sees the toast over the previous
            // screen instead of an empty list.
            getDialog().dismiss();
            ErrorLogger.tag("getStudentListForCopy");
            ErrorLogger.warn(failureReason);
            Toast.makeText(getActivity(), failureReason, Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Copy batch student list screen");
    }
}
