/*
 * Lists the user's quiz courses in a RecyclerView. onCreateView inflates the layout only when the
 * network is available. Each onResume that has a view marks the quiz drawer item, builds a new
 * adapter and requests the course list with the stored bearer token. handleCoursesResponse then
 * fills the adapter, shows the empty-state layout or a server error Snackbar, and closes the
 * shared progress dialog. onDestroyView drops the view references so the next view starts fresh.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.QuizAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.newmodels.QuizCourseList;
import org.belrenex.learnwise.android.models.newmodels.QuizCourseListNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class QuizCourseListFragment extends Fragment {

    // Data
    private View rootView;
    /**
     * Replaced on every resume by setupRecycler, so each reload fills a new adapter.
     */
    private QuizAdapter adapter;
    private RecyclerView recyclerView;

    // Header
    private HashMap<String, String> headers;
    /**
     * One dialog is reused by showProgress and hideProgress until onDestroyView clears it.
     */
    ProgressDialog progressDialog;

    public QuizCourseListFragment() {
    }

    public static QuizCourseListFragment newInstance() {
        return new QuizCourseListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
            AppUtils2.showNetworkError(LearnWiseApplication.getAppContext());
            // Returning null leaves rootView null, which makes onResume skip loading.
            return null;
        }

        rootView = inflater.inflate(R.layout.content_quiz_list, null, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on resume because connectivity can change after the view was made; without
        // a view, nothing loads even when the network is back.
        if(!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
            AppUtils2.showNetworkError(LearnWiseApplication.getAppContext());
        } else if (rootView != null) {

            LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity())," Quiz Course Listing Screen");

            selectQuizTab();
            setupRecycler();
            // Every resume repeats the request, so returning to this screen refreshes the list.
            loadCourses();
        }
    }

    /**
     * Update UI layout change
     */
    private void selectQuizTab() {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.updateScreenLayout(DrawerItemType.QUIZ);
    }

    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.quizrecycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        adapter = new QuizAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Load courses from the server
     */
    private void loadCourses() {

        showProgress(getString(R.string.loading_msg));
        // make a  request object
        ApiRequest task = new ApiRequest();
        // Rebuilt for each request; it holds an Authorization entry only when a token is stored.
        headers = new HashMap<>();
        // Retrieve user token from preference
        String userToken = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");

        if (!userToken.isEmpty()) {
            String token = "Bearer " + userToken;
            headers.put("Authorization", token);
        }
        task.setUrl(ApiEndpoints.myQuizzesUrl());
        task.setMethod(0);
        //set result object type
        task.setResult(new QuizCourseListNetworkModel());
        task.setHeaders(headers);

        //add callback method
        task.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest task) {
                handleCoursesResponse(task);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(task);
    }

    /**
     * Handle the courses response and populate UI
     *
     * @param task ApiRequest object
     */
    private void handleCoursesResponse(ApiRequest task) {
        // A reply that arrives after the fragment has left is dropped; by then onDestroyView has
        // already closed the progress dialog.
        if(!isAdded()){
            return;
        }

        QuizCourseListNetworkModel networkModelObj = (QuizCourseListNetworkModel) task.getResult();

        // check request was successful or not.
        if (task.getTimeout() == 0 && networkModelObj.getmStatus().ismIsSuccess()) {
            // A successful reply with an empty course list shows the empty-state layout instead of
            // the RecyclerView.
            if (!networkModelObj.getmDataList().getmCourseListModel().getmCourseList().isEmpty())
                showCourses(networkModelObj.getmDataList().getmCourseListModel().getmCourseList());
            else
                showEmptyState();
        } else {
            String errorMsg = getString(R.string.error_txt)+ task.getErrorMessage();
            // show the server's error message to the user when one is present
            if (networkModelObj != null) {
                if (networkModelObj.getmErrorObj() != null) {
                    errorMsg = getString(R.string.error_txt)+ networkModelObj.getmErrorObj().getmErrorMsg();
                    showError(errorMsg);
                }
                // Called whenever a parsed reply came back, with or without an error object; the
                // Snackbar appears only when an error object is present.
                AppUtils.handleResponseError(task, getActivity());

            }

            ErrorLogger.tag("MyQuizzesApiRequest");
            ErrorLogger.warn(errorMsg);

        }
        // Reached on both success and error, so the dialog closes either way.
        hideProgress();
    }

    /**
     * Shows empty state
     */
    private void showEmptyState() {
        // showEmptyState and showCourses toggle the same two views in opposite directions, so a
        // later successful load hides an earlier empty state.
        rootView.findViewById(R.id.ll_empty_quiz).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Update {@link #adapter} data set with the given course items
     *
     * @param courses List of courses
     */
    private void showCourses(List<QuizCourseList.QuizCourse> courses) {
        rootView.findViewById(R.id.ll_empty_quiz).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setQuizCourses(courses);
    }

    protected void showProgress(String msg) {
        // Skipped when the fragment has no activity, because the dialog is built with the activity
        // as its context.
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showError(String message) {
        // A null message becomes empty Snackbar text.
        Snackbar
                .make(rootView, message == null ? "" : message, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the old activity, so it is closed and dropped; showProgress
        // creates a new one next time.
        hideProgress();
        progressDialog = null;
        rootView = null;
        adapter = null;
        recyclerView = null;
    }
}
