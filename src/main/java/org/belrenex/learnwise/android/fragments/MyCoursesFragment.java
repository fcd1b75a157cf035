/*
 * Shows the student's courses, one list entry per batch whose user status id is accepted, and lets
 * the student look up a batch by a 12-character UID typed as XXXX-XXXX-XXXX. Each list entry
 * offers leave or withdraw, chat, course plan and participants actions. onResume drives the
 * screen: initJoinViews binds the views, sets up input, builds the list and requests the courses,
 * while loadNotificationCount feeds the toolbar badge through invalidateOptionsMenu. A successful
 * UID lookup replaces frame_container with AllCoursesFragment2, carrying the UID and batch name. A
 * successful withdrawal, or an "auto-refresh-batch-listing" local broadcast received between
 * onResume and onStop, re-runs the same reload; each network callback checks isAdded() before
 * touching views.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.ChatActivity;
import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.activities.StudentCoursePlanActivity;
import org.belrenex.learnwise.android.activities.StudentParticipantsActivity;
import org.belrenex.learnwise.android.adapters2.MyCourseAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.listeners.BatchMenuListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseList;
import org.belrenex.learnwise.android.models.CourseListNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.NotificationCountNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesUidModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class MyCoursesFragment extends Fragment {
    private Button joinButton;
    private Button joinMyCourseButton;
    private BatchMenuListener batchActionListener;
    /**
     * Created lazily by showProgress and reused for every later call; hideProgress dismisses it,
     * and onDestroyView drops it.
     */
    private ProgressDialog progressDialog;
    private MyCourseAdapter coursesAdapter;
    private RecyclerView coursesRecyclerView;
    /**
     * A new instance is made on each successful UID lookup, so its arguments can be set before
     * showBatchFragment adds it.
     */
    private AllCoursesFragment2 batchDetailsFragment;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Read only when the options menu is rebuilt; 0 hides the badge.
     */
    private int notificationCount=0;
    private EditText batchUidEditText;
    private EditText myCourseBatchUidEditText;
    /**
     * These two hold the EditText instances that already carry listeners. A view re-inflated after
     * onCreateView is a different instance, so it gets its listeners again.
     */
    private EditText watchedUidEditText;
    private EditText watchedBatchUidEditText;
    /**
     * Set by joinBatch before the request and read back in handleJoinBatchResponse, because the
     * callback receives only the request.
     */
    private String joinedBatchUid;
    private String batchName;
    /**
     * Created fresh on each successful lookup; showBatchFragment fills it with the UID and name.
     */
    private Bundle batchArguments;
    private LinearLayout joinMyCourseLayout;
    /**
     * Set true after a successful withdrawal and read only in showCourses.
     */
    boolean batchWithdrawn;
    BatchesUidModel batchesUidModel;
    CourseListNetworkModel courseListNetworkModel;


    /**
     * Repeats the refresh half of onResume: hide the empty screen, rebind and reload the list,
     * refetch the badge count. It is registered only between onResume and onStop, so rootView is
     * set whenever it fires.
     */
    private BroadcastReceiver autoRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           rootView.findViewById(R.id.ll_empty_courses_screen).setVisibility(View.GONE);
            initJoinViews();
            loadNotificationCount();
        }
    };

    /**
     * The argument bundle is empty, and none of the code here reads it.
     */
    public static MyCoursesFragment newInstance() {
        MyCoursesFragment fragment = new MyCoursesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The request targets the notification count endpoint with a NotificationCountNetworkModel to
     * fill. NetworkManager reports back through the callback, which routes the request to
     * handleNotificationCountResponse.
     */
    private void loadNotificationCount() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_COUNT));
        request.setMethod(0);
        request.setResult(new NotificationCountNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleNotificationCountResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }


    /**
     * The error text is logged even on success. Success requires both a zero timeout and a success
     * status. On failure, the message starts from the request's error and is replaced by the
     * server's error text when one was parsed, and handleResponseError runs only when a result
     * model exists.
     */
    private void handleNotificationCountResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            NotificationCountNetworkModel response = (NotificationCountNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getNotificationCountData() != null) {
                    setNotificationCount(response.getNotificationCountData().getNotificationCount());
                    // Forces onCreateOptionsMenu to run again, so setupNotificationMenu redraws
                    // the badge with the new count.
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                if (response != null) {
                    if (response.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag("NotificationCountRequestApi");
                ErrorLogger.warn(errorMessage);
            }
        }
    }

    private void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and not attached, so the container supplies no layout
        // params. Views are bound later in initJoinViews, because every resume rebinds and reloads
        // them.
        rootView = inflater.inflate(R.layout.fragment_student_my_courses, null, false);
        // The listener must exist before initRecyclerView hands it to the adapter; onCreateView
        // runs before onResume, so it always does.
        initBatchActionListener();

        return rootView;
    }

    private void initBatchActionListener() {
        // Leave and withdraw both ask for confirmation and then call withdrawBatch. The other
        // three open an activity with the batch under the "batchDetails" extra.
        batchActionListener = new BatchMenuListener() {

            @Override
            public void onWithdrawBatch(BatchListModel.Batch batch) {
               showWithdrawBatchDialog(batch);
            }


            @Override
            public void onLeaveBatch(BatchListModel.Batch batch) {
                showLeaveBatchDialog(batch);
            }


            @Override
            public void onOpenChat(BatchListModel.Batch batch) {
                startActivity(ChatActivity.newIntent(getActivity(), batch));
            }


            @Override
            public void onViewCoursePlan(BatchListModel.Batch batch) {
                Intent intent = new Intent(getActivity(), StudentCoursePlanActivity.class);
                intent.putExtra("batchDetails", batch);
                startActivity(intent);
            }

            @Override
            public void onViewParticipants(BatchListModel.Batch batch) {
                Intent intent = new Intent(getActivity(), StudentParticipantsActivity.class);
                intent.putExtra("batchDetails", batch);
                startActivity(intent);
            }
        };
    }

    /**
     * Called from onResume, from the broadcast receiver and after a successful withdrawal. Each
     * call re-finds the views, builds a new adapter and requests the course list again, so the
     * list always reflects the latest server state.
     */
    private void initJoinViews() {
        joinButton = rootView.findViewById(R.id.btn_join);
        batchUidEditText = rootView.findViewById(R.id.et_batch_uid);
        myCourseBatchUidEditText = rootView.findViewById(R.id.batch_uid_my_course);
        joinMyCourseLayout = rootView.findViewById(R.id.ll_join_my_course);


        joinMyCourseButton = rootView.findViewById(R.id.join_button_my_course);
        // The my-course join button starts disabled and grey on every rebuild, even if its field
        // still holds text, until the next edit re-evaluates it.
        joinMyCourseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
        joinMyCourseButton.setEnabled(false);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        setupBatchUidInput();
        // Without this flag, onCreateOptionsMenu is never called and the notification badge never
        // appears.
        setHasOptionsMenu(true);
        // Must come before loadMyCourses, which shows progressBar at once and whose response
        // writes into coursesAdapter.
        initRecyclerView();
        loadMyCourses();
    }

    /**
     * The join button is forced to disabled grey only when the field is empty. A non-empty field
     * keeps whatever state its last edit set.
     */
    private void setupBatchUidInput() {
        if (batchUidEditText.getText().toString().isEmpty()) {

            joinButton.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
            joinButton.setEnabled(false);
        }

        // Runs on every rebuild, so the listeners are added once per field.
        if (batchUidEditText == watchedBatchUidEditText) {
            return;
        }
        watchedBatchUidEditText = batchUidEditText;

        // When the field loses focus, the keyboard is dismissed as well.
        batchUidEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    batchUidEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(batchUidEditText.getWindowToken(), 0);
                }
            }
        });


        batchUidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Text already in the pattern is left alone. Otherwise the whole text is rebuilt from
            // its first 12 letters or digits, with a dash after every fourth. For example, typing
            // "abcd1" fails at index 4 and becomes "abcd-1". The replace fires this method again,
            // but the rebuilt text then passes the check, so the rewrite stops after one extra
            // pass.
            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the UID in the form XXXX-XXXX-XXXX
                if (isFormattedUid(s, 14, 5, '-')) {
                    // it's ok
                } else {
                    s.replace(0, s.toString().length(), insertDashes(extractAlphanumeric(s, 12), 4, '-'));
                }
                // Length 14 means all 12 characters are in, as in "ABCD-EFGH-IJKL", so the
                // keyboard is closed.
                if (s.toString().length() == 14) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(batchUidEditText.getWindowToken(), 0);
                }
                // The button is enabled from two characters up, so a partial UID can still be
                // submitted.
                updateJoinButton(s);
            }

            // With group size 5, only indexes 4 and 9 may hold the separator, and every other
            // index must be a letter or digit. For example, "ab-c" fails at index 2. The &= checks
            // every character, and any text over 14 characters fails.
            private boolean isFormattedUid(Editable s, int limitTotal, int fixedGroupCount, char matchChar) {
                boolean rc = true;
                rc &= s.toString().length() <= limitTotal;
                for (int i = 0; i < s.toString().length(); i++) {
                    if ((i > 0) && (((i + 1) % fixedGroupCount) == 0)) {
                        rc &= matchChar == s.charAt(i);
                    } else {
                        rc &= Character.isLetterOrDigit(s.charAt(i));
                    }
                }
                return rc;
            }

            // Zero slots are the unfilled tail of the array and are skipped. A dash follows slots
            // 3 and 7; slot 11 is excluded, so 12 characters give "XXXX-XXXX-XXXX" with no
            // trailing dash.
            private String insertDashes(char[] source, int groupCount, char separator) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < source.length; i++) {
                    if (source[i] != 0) {
                        sb.append(source[i]);
                        if ((i > 0) && (i < source.length - 1) && (((i + 1) % groupCount) == 0)) {
                            sb.append(separator);
                        }
                    }
                }
                return sb.toString();
            }

            // Letters and digits are copied in order until 12 are found; later input is dropped,
            // and unused slots stay zero. A NUL character is never a letter or digit, so zero
            // marks only empty slots.
            private char[] extractAlphanumeric(Editable s, int limit) {
                char[] chars = new char[limit];
                int count = 0;
                for (int i = 0; i < s.length() && count < chars.length; i++) {
                    char c = s.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        chars[count++] = c;
                    }
                }
                return chars;
            }
        });

        // Lowercase input is accepted while typing and uppercased only here, at submit time.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (batchUidEditText.getText() != null) {
                    joinBatch(batchUidEditText.getText().toString().trim().toUpperCase());
                    joinButton.setText(getString(R.string.join));
                }


            }
        });
    }

    /**
     * Both join buttons end here. The request only fetches the batch for that UID, and the next
     * screen gets the UID and name. The progress dialog shown here is hidden by
     * handleJoinBatchResponse.
     */
    private void joinBatch(String batchUniqueId) {
        joinedBatchUid = batchUniqueId;
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchByUidUrl(batchUniqueId));
        request.setMethod(0);
        request.setResult(new BatchesUidModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleJoinBatchResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);


    }

    /**
     * Success with batch data leads to navigation. Success without data only hides the progress.
     * On failure, a snackbar appears only when the server sent an error object, and the log tag
     * comes from a string resource. hideProgress runs on every path that reaches it while the
     * fragment is attached.
     */
    private void handleJoinBatchResponse(ApiRequest request) {
        if (isAdded()) {
            batchesUidModel = (BatchesUidModel) request.getResult();
            if (request.getTimeout() == 0 && batchesUidModel.getmStatus().ismIsSuccess()) {
                if (batchesUidModel.getBatchesdata() != null) {
                    batchName = batchesUidModel.getBatchesdata().getBatchName();
                    batchArguments = new Bundle();
                    // A new fragment per lookup keeps setArguments legal, since arguments cannot
                    // be set on a fragment that is already added.
                    batchDetailsFragment = new AllCoursesFragment2();
                    // The UID passed on is the one that joinBatch looked up.
                    showBatchFragment(joinedBatchUid, batchName);
                }
            } else {
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                if (batchesUidModel != null) {
                    if (batchesUidModel.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + batchesUidModel.getmErrorObj().getmErrorMsg();
                        // The server's own message is compared: noToken shows the join-by-UID
                        // hint. Any other message is shown as it is.
                        if (getString(R.string.noToken).equals(batchesUidModel.getmErrorObj().getmErrorMsg()))
                            showSnackbar(getString(R.string.join_batch_uid_error_msg), "");
                        else
                            showSnackbar(errorMessage, getString(R.string.retry));
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag(getString(R.string.batchUniqueId));
                ErrorLogger.warn(errorMessage);
            }
            hideProgress();
        }
    }

    /**
     * The button is enabled at two or more characters: "a" leaves it grey, while "ab" enables it
     * and turns it green.
     */
    public void updateMyCourseJoinButton(Editable s) {
        boolean enableJoinButton;

        enableJoinButton = s.toString().length() > 1;


        joinMyCourseButton.setEnabled(enableJoinButton);
        if (enableJoinButton) {
            joinMyCourseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.rating_green));
        } else {
            joinMyCourseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
        }
    }

    /**
     * Same two-character rule as the my-course button, but the enabled colour here is white.
     */
    public void updateJoinButton(Editable s) {
        boolean enableJoinButton;

        enableJoinButton = s.toString().length() > 1;


        joinButton.setEnabled(enableJoinButton);
        if (enableJoinButton) {
            joinButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            joinButton.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
        }
    }


    /**
     * Relies on handleJoinBatchResponse having just created batchArguments and
     * batchDetailsFragment. commitAllowingStateLoss lets the transaction commit even if the
     * activity has already saved its state when the response arrives; in that case the transaction
     * can be lost on restore.
     */
    public void showBatchFragment(String batchUid, String batchName) {

        if (batchUid != null) {
            batchArguments.putString(getString(R.string.batchUid), batchUid);
            batchArguments.putString(getString(R.string.batchName), batchName);
            batchDetailsFragment.setArguments(batchArguments);
            getFragmentManager().beginTransaction().replace(R.id.frame_container, batchDetailsFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Runs after setHasOptionsMenu and again after each invalidateOptionsMenu, which is how a new
     * badge count reaches the screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_menu,menu);
        setupNotificationMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Swaps the item's action view for a custom layout holding the badge. A count of 3 shows "3";
     * zero or less hides the badge. On click the item is disabled and the double-click guard
     * applied before NotificationActivity opens.
     */
    private void setupNotificationMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_notification);
        MenuItemCompat.setActionView(menuItem, R.layout.menu_notificaiton_layout);
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        TextView notificationText = relativeLayout.findViewById(R.id.tv_navmenu_title);
        if(notificationCount>0){
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(notificationCount+"");
        }
        else{
            notificationText.setVisibility(View.GONE);
        }
        MenuItemCompat.getActionView(menuItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItem.setEnabled(false);
                AppUtils2.preventDoubleClick(v);
                openNotifications();
            }
        });
    }
    private void openNotifications() {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
    }
    /**
     * Needs initRecyclerView to have run. The progress bar shown here is hidden in
     * handleMyCoursesResponse once the fragment is attached.
     */
    private void loadMyCourses() {
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.myCoursesForStudentUrl());
        request.setMethod(0);
        request.setResult(new CourseListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleMyCoursesResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }


    /**
     * An empty course list shows the empty screen; a non-empty one goes to showCourses for
     * filtering. On failure, a snackbar appears only when the server sent an error object.
     */
    private void handleMyCoursesResponse(ApiRequest request) {
        if (isAdded()) {
            courseListNetworkModel = (CourseListNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && courseListNetworkModel.getmStatus().ismIsSuccess()) {

                 if (!courseListNetworkModel.getmDataList().getmCourseListModel().getmCourseList().isEmpty()) {
                    showCourses(courseListNetworkModel.getmDataList().getmCourseListModel().getmCourseList());


                } else {
                    rootView.findViewById(R.id.ll_empty_courses_screen).setVisibility(View.VISIBLE);
                }
            } else {
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                if (courseListNetworkModel != null) {
                    if (courseListNetworkModel.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + courseListNetworkModel.getmErrorObj().getmErrorMsg();
                        showSnackbar(errorMessage, getString(R.string.retry));
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag("MyCoursesApi");
                ErrorLogger.warn(errorMessage);
            }
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Flattens the courses so that each batch with status id "1", "2", "4" or "5" becomes its own
     * Course. That Course copies only the course name and image and holds a one-batch list. For
     * example, course A with batches of status 1 and 3 yields one entry, and course B with two
     * status-2 batches yields two. Batches with no status are skipped.
     */
    private void showCourses(List<CourseList.Course> coursesList) {
        List<CourseList.Course> activeCoursesList = new ArrayList<>();

        // The join-my-course box is shown whenever the server returned courses, even if none
        // survive the filter.
        joinMyCourseUi();
        for (int i = 0; i < coursesList.size(); i++) {
            for (int j = 0; j < coursesList.get(i).getmBatchListModel().getmBatchList().size(); j++) {
                if (coursesList.get(i).getmBatchListModel().getmBatchList().get(j).getmUserStatus() != null &&
                        ("1".equals(coursesList.get(i).getmBatchListModel().getmBatchList().get(j).getmUserStatus().getmId())
                        || "2".equals(coursesList.get(i).getmBatchListModel().getmBatchList().get(j).getmUserStatus().getmId())
                        || "5".equals(coursesList.get(i).getmBatchListModel().getmBatchList().get(j).getmUserStatus().getmId())
                        || "4".equals(coursesList.get(i).getmBatchListModel().getmBatchList().get(j).getmUserStatus().getmId()))
                        ) {

                    List<BatchListModel.Batch> batchList = new ArrayList<>();
                    batchList.add(coursesList.get(i).getmBatchListModel().getmBatchList().get(j));
                    CourseList.Course course = new CourseList.Course();
                    BatchListModel batchListModel = new BatchListModel();
                    batchListModel.setmBatchList(batchList);
                    course.setmCourseName(coursesList.get(i).getmCourseName());
                    course.setmCourseImage(coursesList.get(i).getmCourseImage());

                    course.setmBatchListModel(batchListModel);
                    activeCoursesList.add(course);

                }

            }

        }

        // The adapter always receives the filtered list, even an empty one, so rows from an
        // earlier load are replaced.
        coursesAdapter.setCourses(activeCoursesList);
        if (batchWithdrawn && activeCoursesList.isEmpty()) {

            }
        if (activeCoursesList.isEmpty()) {
            rootView.findViewById(R.id.ll_empty_courses_screen).setVisibility(View.VISIBLE);
        }

        }



    /**
     * Applies the same UID formatting as setupBatchUidInput. This field has no focus listener, and
     * its button also clears the field's focus on submit.
     */
    private void joinMyCourseUi() {
        joinMyCourseLayout.setVisibility(View.VISIBLE);
        // Runs on every list load, so the watcher is added once per field.
        if (myCourseBatchUidEditText == watchedUidEditText) {
            return;
        }
        watchedUidEditText = myCourseBatchUidEditText;

        myCourseBatchUidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // For example, pasting "ab12 cd34 ef56 gh" keeps the first 12 letters and digits and
            // becomes "ab12-cd34-ef56".
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the UID in the form XXXX-XXXX-XXXX
                if (isFormattedUid(s, 14, 5, '-')) {
                    // it's ok
                } else {
                    s.replace(0, s.toString().length(), insertDashes(extractAlphanumeric(s, 12), 4, '-'));
                }
                if (s.toString().length() == 14) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(batchUidEditText.getWindowToken(), 0);
                }
                updateMyCourseJoinButton(s);
            }

            private boolean isFormattedUid(Editable s, int limitTotal, int fixedGroupCount, char matchChar) {
                boolean rc = true;
                rc &= s.toString().length() <= limitTotal;
                for (int i = 0; i < s.toString().length(); i++) {
                    if ((i > 0) && (((i + 1) % fixedGroupCount) == 0)) {
                        rc &= matchChar == s.charAt(i);
                    } else {
                        rc &= Character.isLetterOrDigit(s.charAt(i));
                    }
                }
                return rc;
            }

            private String insertDashes(char[] source, int groupCount, char separator) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < source.length; i++) {
                    if (source[i] != 0) {
                        sb.append(source[i]);
                        if ((i > 0) && (i < source.length - 1) && (((i + 1) % groupCount) == 0)) {
                            sb.append(separator);
                        }
                    }
                }
                return sb.toString();
            }

            private char[] extractAlphanumeric(Editable s, int limit) {
                char[] chars = new char[limit];
                int count = 0;
                for (int i = 0; i < s.length() && count < chars.length; i++) {
                    char c = s.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        chars[count++] = c;
                    }
                }
                return chars;
            }
        });
        // The field's focus is cleared only when some view held focus. The text is then trimmed
        // and uppercased before lookup.
        joinMyCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    myCourseBatchUidEditText.clearFocus();
                }
                if (myCourseBatchUidEditText.getText() != null)
                    joinBatch(myCourseBatchUidEditText.getText().toString().trim().toUpperCase());
            }
        });
    }

    /**
     * Each call builds a new layout manager and adapter, both bound to the current rootView.
     * setHasFixedSize tells RecyclerView that item changes do not alter its own size.
     */
    private void initRecyclerView() {
        progressBar = rootView.findViewById(R.id.mProgressBar);
        coursesRecyclerView = rootView.findViewById(R.id.student_my_courses_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        coursesRecyclerView.setLayoutManager(mLayoutManager);
        coursesRecyclerView.setHasFixedSize(true);
        coursesAdapter = new MyCourseAdapter(getActivity(), batchActionListener);
        coursesRecyclerView.setAdapter(coursesAdapter);
    }

    /**
     * Reuses the reopen-batch layout, relabelling its text and cancel button. Confirming sends the
     * same request as the withdraw dialog, then dismisses. The window is widened to full width
     * after show().
     */
    private void showLeaveBatchDialog(final BatchListModel.Batch batch) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView batch_text = dialog.findViewById(R.id.reopen_text);
        batch_text.setText(getString(R.string.leave));
        Button cancel = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        cancel.setText(getString(R.string.no));
        Button yes = dialog.findViewById(R.id.btn_reopen_batch_yes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawBatch(batch);
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Same flow as the leave dialog; only the prompt text, taken from withdraw_batch, differs.
     */
    private void showWithdrawBatchDialog(final BatchListModel.Batch batch) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reopen_batch);
        TextView batch_text = dialog.findViewById(R.id.reopen_text);
        batch_text.setText(R.string.withdraw_batch);
        Button cancel = dialog.findViewById(R.id.btn_Reopen_batch_cancel);
        cancel.setText(R.string.no);
        Button yes = dialog.findViewById(R.id.btn_reopen_batch_yes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawBatch(batch);
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Calls the release endpoint with the batch id, using method code 1, unlike the lookups' 0.
     * The progress dialog stays up until handleWithdrawResponse.
     */
    private void withdrawBatch(BatchListModel.Batch batch) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.releaseBatchUrl(batch.getmId()));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleWithdrawResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Success reloads the whole screen through initJoinViews and then sets batchWithdrawn. Unlike
     * the other handlers, a failure shows a snackbar whenever a result model exists, falling back
     * to the request's error text.
     */
    private void handleWithdrawResponse(ApiRequest request) {
        if (isAdded()) {
            NetworkModel response = (NetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                initJoinViews();
                batchWithdrawn = true;

            } else {
                String errorMessage = getString(R.string.error_txt) + request.getErrorMessage();
                if (response != null) {
                    if (response.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + response.getmErrorObj().getmErrorMsg();
                    }
                    showSnackbar(errorMessage, "RETRY");
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag("WithDrawRequest");
                ErrorLogger.warn(errorMessage);
            }
            hideProgress();

        }

    }

    /**
     * One dialog is reused, and each call replaces its message. Nothing happens while the fragment
     * has no activity.
     */
    protected void showProgress(String message) {
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }

            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * A null message is shown as "Error". The snackbar is anchored to rootView, so it needs the
     * view to exist; callers check isAdded first.
     */
    protected void showSnackbar(String errorMessage, String action) {
        Snackbar.make(rootView, errorMessage == null ? "Error" : errorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The empty screen is hidden before the reload; the response handlers show it again only when
     * the result is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        rootView.findViewById(R.id.ll_empty_courses_screen).setVisibility(View.GONE);
        initJoinViews();
        loadNotificationCount();
        registerAutoRefresh();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Course Listing Screen");
    }


    /**
     * Paired with registerAutoRefresh in onResume, so broadcasts are handled only while the
     * fragment is between resume and stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterAutoRefresh();
    }

    /**
     * Unregistering first means repeated resumes never leave the same receiver registered twice,
     * which would run the refresh twice per broadcast.
     */
    private void registerAutoRefresh() {
        unregisterAutoRefresh();
        LocalBroadcastManager
                .getInstance(getActivity()).registerReceiver(autoRefreshReceiver,
                new IntentFilter("auto-refresh-batch-listing"));
    }

    /**
     * For a receiver that is not registered, LocalBroadcastManager ignores this call.
     */
    private void unregisterAutoRefresh() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(autoRefreshReceiver);
    }
    /**
     * The progress dialog is dismissed before its reference is dropped. The watched EditText
     * fields are kept, but re-inflated views are new instances, so they still get listeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView=null;
        coursesRecyclerView=null;
        batchActionListener=null;
        joinMyCourseButton=null;
        joinMyCourseLayout=null;
        hideProgress();
        progressDialog=null;
        batchDetailsFragment=null;
        coursesAdapter=null;

    }
}
