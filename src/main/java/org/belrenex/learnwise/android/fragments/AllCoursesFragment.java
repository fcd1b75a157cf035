/*
 * Shows the institute's course list in one tab of a parent CourseHomeFragment and keeps a
 * notification badge in the options menu. onCreateView inflates the layout and calls initFragment,
 * which reads the tab info, registers with the parent, builds a new list adapter and requests the
 * courses. The course response fills the adapter and writes the course count into the parent's
 * first tab title. onResume requests the notification count and registers a local receiver; an
 * "auto-refresh-batch-listing" broadcast runs the whole initialisation and the count request
 * again. The count is cached in a field and drawn when the menu is rebuilt, and the parent must be
 * a CourseHomeFragment because it is cast to one.
 */
package org.belrenex.learnwise.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.adapters2.CoursesAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.NotificationCountNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.newmodels.FacultyAllCoursesNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AllCoursesFragment extends Fragment {


    /**
     * Last course response, replaced on every handleAllCourses call, including failed ones.
     */
    FacultyAllCoursesNetworkModel coursesModel;
    private View rootView;
    private RecyclerView recyclerView;
    private CoursesAdapter coursesAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by readArguments only when the arguments hold the class-name key; otherwise it keeps its
     * previous value.
     */
    CourseHomeFragment.TabInfo tabInfo;
    private MenuItem notificationMenuItem;
    /**
     * Badge value; starts at 0, so the badge stays hidden until a count response succeeds.
     */
    private int notificationCount = 0;
    private boolean receiverRegistered = false;
    // Reloads the course list and the notification count on "auto-refresh-batch-listing"
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initFragment();
            fetchNotificationCount();
        }
    };


    /**
     * The tab info goes under this class's name as key and the user under "USER_INFO";
     * readArguments looks up the first key.
     */
    public static AllCoursesFragment newInstance(CourseHomeFragment.TabInfo param1, User user) {
        AllCoursesFragment fragment = new AllCoursesFragment();
        Bundle args = new Bundle();
        args.putParcelable(AllCoursesFragment.class.getName(), param1);
        args.putParcelable("USER_INFO", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipped while the fragment is detached. The request runs asynchronously and its result
     * reaches handleNotificationCount.
     */
    private void fetchNotificationCount() {
        if (isAdded()) {
            ApiRequest request = new ApiRequest();
            request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_COUNT));
            request.setMethod(0);
            request.setResult(new NotificationCountNetworkModel());
            request.setCallback(new NetworkManager.ResponseCallback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    handleNotificationCount(apiRequest);
                }
            });
            new NetworkManager().execute(request);

        }
    }

    /**
     * The request's error message is logged before the attach check, so it is logged even for a
     * detached fragment. Success needs a zero timeout and a success status; the count is then
     * cached and invalidateOptionsMenu makes onCreateOptionsMenu run again, which redraws the
     * badge. On failure the message uses the server's error text when the model carries an error
     * object, and it is only logged, never shown.
     */
    private void handleNotificationCount(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        if (isAdded()) {
            NotificationCountNetworkModel notificationCountNetworkModel =
                    (NotificationCountNetworkModel) apiRequest.getResult();
            if (apiRequest.getTimeout() == 0 && notificationCountNetworkModel.getmStatus().ismIsSuccess()) {
                if (notificationCountNetworkModel.getNotificationCountData() != null) {
                    setNotificationCount(notificationCountNetworkModel.getNotificationCountData().getNotificationCount());
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                String errorMsg = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                if (notificationCountNetworkModel != null && notificationCountNetworkModel.getmErrorObj() != null) {
                    AppUtils.handleResponseError(apiRequest, getActivity());
                    errorMsg = getString(R.string.error_txt) + notificationCountNetworkModel.getmErrorObj().getmErrorMsg();
                }
                ErrorLogger.tag("NotificationCountRequestApi");
                ErrorLogger.warn(errorMsg);
            }

        }
    }


    private void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_all_courses_for_faculty, null, false);

        initFragment();
        setHasOptionsMenu(true);

        return rootView;
    }

    private void readArguments() {

        if (getArguments() != null) {
            if (getArguments().containsKey(AllCoursesFragment.class.getName())) {
                tabInfo = getArguments().getParcelable(AllCoursesFragment.class.getName());
            }
        }

    }


    /**
     * Called from onCreateView and from the broadcast receiver. Each call registers again under
     * the same class-name key, builds a new adapter (dropping rows already shown) and then
     * requests the courses, so the list stays empty until the response arrives.
     */
    private void initFragment() {
        readArguments();
        ((CourseHomeFragment) getParentFragment()).registerFragment(getClass().getName(), this);
        setupRecyclerView();

        fetchAllCourses();
    }


    /**
     * Needs rootView, so it can run only while the view exists.
     */
    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.all_courses_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        coursesAdapter = new CoursesAdapter(getActivity(), this);
        recyclerView.setAdapter(coursesAdapter);

    }


    private void fetchAllCourses() {
        // Shown before the request and hidden again by handleAllCourses, but only if the fragment
        // is still attached when the response arrives.
        rootView.findViewById(R.id.mProgressBar).setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();

        request.setUrl(ApiEndpoints.coursesOfInstituteUrl());
        request.setMethod(0);
        request.setResult(new FacultyAllCoursesNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleAllCourses(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Responses that arrive after detaching are ignored. On success with a non-empty list the
     * adapter gets the rows and tab 0 is retitled; for example 12 courses give the all_courses1
     * string followed by " (12)". An empty list leaves the new, empty adapter and the old title.
     * On failure the error is shown in a snackbar and logged, and the progress bar is hidden on
     * both paths.
     */
    private void handleAllCourses(ApiRequest apiRequest) {
        if (isAdded()) {

            coursesModel = (FacultyAllCoursesNetworkModel) apiRequest.getResult();
            if (apiRequest.getTimeout() == 0 && coursesModel.getmStatus().ismIsSuccess()) {
                if (!coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList().isEmpty()) {
                    coursesAdapter.setCourses(coursesModel.getmAllCourseDataModel().getmCourseData()
                            .getmCourseDataList());
                    // Static call that reaches the parent through its shared view; it does nothing
                    // when that view is gone.
                    CourseHomeFragment.setFirstTabTitle(getString(R.string.all_courses1) + " (" +
                            coursesModel.getmAllCourseDataModel().getmCourseData().getmCourseDataList().size() + ")");
                }
            } else {
                String errorMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                if (coursesModel != null) {
                    if (coursesModel.getmErrorObj() != null) {
                        errorMessage = getString(R.string.error_txt) + coursesModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(apiRequest, getActivity());
                }
                showSnackbar(errorMessage);

                ErrorLogger.tag("FetchCeoDetailsApi");
                ErrorLogger.warn(errorMessage);
            }
            hideProgressBar();
        }
    }

    protected void hideProgressBar() {
        if (isAdded()) {
            rootView.findViewById(R.id.mProgressBar).setVisibility(View.GONE);
        }
    }

    /**
     * A null message becomes "Error"; rootView must still exist for the snackbar.
     */
    protected void showSnackbar(String errorMsg) {

        Snackbar.make(rootView, errorMsg == null ? "Error" : errorMsg, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * The count is requested on every resume, so the badge catches up after returning from the
     * notification screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        fetchNotificationCount();
        registerReceiver();
        LearnWiseApplication.getInstance()
                .logScreenView(AppUtils.isUserTypeFour(getActivity()),
                        "Course Listing Screen");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rebuilds the activity's menu once this fragment no longer adds its items to it.
        getActivity().invalidateOptionsMenu();
        unregisterReceiver();
        // Dropped only here: a view that is built again registers the receiver again on resume.
        notificationReceiver = null;
        ((CourseHomeFragment) getParentFragment()).unregisterFragment(getClass().getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The badge is drawn from the cached count at the time the menu is built.
        inflater.inflate(R.menu.notification_menu, menu);
        setupMenuBadge(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * The action view layout's root must be a RelativeLayout because of the cast. A count of 3
     * shows "3"; 0 or less hides the text.
     */
    private void setupMenuBadge(Menu menu) {
        notificationMenuItem = menu.findItem(R.id.menu_notification);
        MenuItemCompat.setActionView(notificationMenuItem, R.layout.menu_notificaiton_layout);
        View view = MenuItemCompat.getActionView(notificationMenuItem);

        TextView notifCount = ((RelativeLayout) view).findViewById(R.id.tv_navmenu_title);
        if (notificationCount > 0) {
            notifCount.setVisibility(View.VISIBLE);
            notifCount.setText(notificationCount + "");
        } else {
            notifCount.setVisibility(View.GONE);
        }
        // Taps on the custom action view arrive here; onOptionsItemSelected covers selections
        // delivered through the menu item itself.
        MenuItemCompat.getActionView(notificationMenuItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the item and preventDoubleClick keep a quick second tap from starting
                // a second notification screen.
                notificationMenuItem.setEnabled(false);
                AppUtils2.preventDoubleClick(v);
                openNotifications();
            }
        });
    }

    private void openNotifications() {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_notification) {
            openNotifications();
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStop() {
        // Stops refreshes while the fragment is not visible; onResume registers again.
        super.onStop();
        unregisterReceiver();
    }

    private void registerReceiver() {
        // Unregistering first leaves a single registration even if registerReceiver runs twice
        // without an onStop in between.
        unregisterReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, new IntentFilter("auto-refresh-batch-listing"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    }

    /**
     * Drops the view references so a destroyed view is not kept alive; a later onCreateView builds
     * them again through initFragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the adapter to null detaches it from the list.
        coursesAdapter = null;
        recyclerView.setAdapter(coursesAdapter);
        rootView = null;
        layoutManager = null;
        // Detaches the badge view, which belongs to the old view hierarchy.
        if (notificationMenuItem != null) notificationMenuItem.setActionView(null);
    }
}
