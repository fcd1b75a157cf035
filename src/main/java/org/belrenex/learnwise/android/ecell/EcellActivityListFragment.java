/*
 * Lists an ecell's activities for one date, or with no date filter, in a paged RecyclerView fed by
 * server requests. Every load goes through fetchActivities, which tags each request with its date
 * query and whether it is a next page; onResponse uses that tag to drop next-page replies for a
 * date that is no longer selected, then either replaces or appends the list. Picking a day in the
 * embedded calendar, tapping view all, or getting RESULT_OK back from the levels screen reloads
 * page 1. The shared PaginationState holds the current query, page counters and the loading flag
 * that the scroll listener and responses read and write.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellActivityAdapter;
import org.belrenex.learnwise.android.calendar.CalendarFragment;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityListNetworkModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.MetaModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Must be hosted as a child of EcellHomeFragment, since its view setup, destroy and reload steps
 * cast getParentFragment() to that type.
 */
public class EcellActivityListFragment extends Fragment implements View.OnClickListener, EcellActivityAdapter.OnActivityClickListener {

    private View rootView;
    private EcellActivityAdapter adapter;
    /**
     * Created eagerly so setEcell and the scroll listener can read the query and page counters
     * before any response has arrived.
     */
    private PaginationState pagination = new PaginationState();
    private EcellDataModel.Ecell ecell;
    /**
     * Built once per fragment instance; later setupCalendar calls only move it to a date instead
     * of adding a second child fragment.
     */
    private CalendarFragment calendarFragment;
    /**
     * Cached view lookup, cleared in onDestroyView so a recreated view gets its own bar.
     */
    private ProgressBar progressBar;

    /**
     * The ecell is stored under its class name as key, which is the key initFromArguments checks
     * before starting the first load.
     */
    public static EcellActivityListFragment newInstance(EcellHomeFragment.TabArgs tabArgs, EcellDataModel.Ecell ecell) {
        EcellActivityListFragment fragment = new EcellActivityListFragment();
        Bundle args = new Bundle();
        args.putParcelable(EcellActivityListFragment.class.getName(), tabArgs);
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_activity_listing, null, false);
        // Views go first: initFromArguments toggles the add buttons through rootView and starts a
        // fetch whose response needs the adapter that initViews creates.
        initViews();
        initFromArguments();
        return rootView;

    }

    /**
     * A missing bundle, missing key or null ecell leaves the list empty with no request sent; on a
     * real ecell the query is today's date as dd-MM-yyyy and page 1 is requested.
     */
    private void initFromArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
                ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
                updateAddButtons(ecell);
                if (ecell != null) {
                    updateAddButtons(ecell);
                    pagination.setQuery(AppUtils.formatCalendar(Calendar.getInstance(), "dd-MM-yyyy"));
                    fetchActivities(pagination.getQuery(), ecell.getId(), 1, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Log Event for Ecell Activity Listing Screen
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Listing Screen");
    }

    /**
     * Lets the parent push a new ecell into an existing fragment; a null ecell is ignored, and the
     * add buttons are not re-evaluated here, only the date resets to today and page 1 is fetched.
     */
    public void setEcell(EcellDataModel.Ecell ecell) {
        if (pagination != null && ecell != null) {
            this.ecell = ecell;
            pagination.setQuery(AppUtils.formatCalendar(Calendar.getInstance(), "dd-MM-yyyy"));
            fetchActivities(pagination.getQuery(), this.ecell.getId(), 1, false);
        }
    }

    /**
     * Registration uses the class name as key, so the parent can hold only one instance of this
     * fragment at a time.
     */
    private void initViews() {
        ((EcellHomeFragment) getParentFragment()).registerFragment(getClass().getName(), this);
        rootView.findViewById(R.id.rel_calender_expand_container).setOnClickListener(this);
        rootView.findViewById(R.id.fab_event_add_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_event).setOnClickListener(this);
        rootView.findViewById(R.id.tv_view_all).setOnClickListener(this);
        setupRecyclerView();
        setupCalendar(Calendar.getInstance().getTimeInMillis());

    }


    /**
     * Both the floating and inline add buttons follow the ADD_EVENT permission together; with no
     * ecell they stay hidden.
     */
    private void updateAddButtons(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_EVENT.getValue())) {
                rootView.findViewById(R.id.fab_event_add_btn).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_add_event).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.fab_event_add_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_add_event).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.fab_event_add_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_add_event).setVisibility(View.GONE);
        }
    }


    /**
     * With no ecell both role checks return false, and their results go to the adapter on each
     * full list reload.
     */
    private boolean isLeader() {
        return ecell != null ? AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL
                .getValue()) : false;
    }

    private boolean isEcellMember() {
        return ecell != null ? AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER
                .getValue()) : false;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_events);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new EcellActivityAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can request a page. The loading flag blocks repeat
                // requests until the page's response clears it. With 10 children visible from position
                // 40 of 50 items, 10 + 40 >= 50 fetches the next page.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (!pagination.loading) {
                        if (!isLastPage() && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            setLoading(true);
                            showProgress("");
                            // The next page number comes from the server's last reported current
                            // page, not from a local counter.
                            fetchActivities(pagination.getQuery(), ecell.getId(), pagination.currentPage + 1, true);
                        }
                    }
                }
            }
        });
    }


    /**
     * Before any meta arrives totalPages is 0 and currentPage is 1, so this is false and scrolling
     * may still ask for page 2.
     */
    private boolean isLastPage() {
        return pagination.totalPages == pagination.currentPage;
    }

    /**
     * Page numbers come from the server's meta. A non-null meta clears the loading flag.
     */
    public void onMetaReceived(MetaModel metaModel) {
        if (metaModel != null) {
            if (pagination == null) {
                pagination = new PaginationState();
            }
            pagination.currentPage = metaModel.getmPagination().getCurrentPage();
            pagination.totalPages = metaModel.getmPagination().getTotalPage();
            setLoading(false);
        }
    }

    /**
     * Also called from onResponse for every next-page reply, success or not, so a failed page does
     * not block scrolling for good.
     */
    private void setLoading(boolean loading) {
        if (pagination != null) {
            pagination.loading = loading;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bar belongs to the destroyed view; dropping it makes showProgress look it up again
        // in the next view.
        progressBar = null;
    }

    /**
     * Unregisters under the same class-name key used in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((EcellHomeFragment) getParentFragment()).unregisterFragment(getClass().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_calender_expand_container:
                toggleCalendar();
                break;
            case R.id.tv_view_all:
                onViewAllClicked();
                break;
            case R.id.fab_event_add_btn:
            case R.id.btn_add_event:
                onAddEventClicked();
                break;
            default:
                break;
        }
    }

    /**
     * An empty query makes fetchActivities leave out the date parameter, and tv_view_all stays
     * visible because setupCalendar shows it.
     */
    private void onViewAllClicked() {
        pagination.setQuery("");
        fetchActivities(pagination.getQuery(), ecell.getId(), 1, false);
    }

    /**
     * Both calls read the visibility before it changes, so the icon points up exactly when the
     * calendar is being opened.
     */
    private void toggleCalendar() {
        setExpandIcon(!isCalendarVisible());
        setCalendarVisible(!isCalendarVisible());
    }

    /**
     * Offline, an error is shown; online without ADD_EVENT permission, nothing happens.
     */
    private void onAddEventClicked() {
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            if (ecell != null && AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_EVENT.getValue())) {
                openActivityLevels();
            }
        } else {
            showError(getString(R.string.no_internet_msg));
        }
    }

    private void openActivityLevels() {
        if (ecell != null) {
            // Log Event for Ecell Activity Selecting Screen
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "Ecell Activity Selecting", "Ecell Activity Selecting Screen", ecell.getName()+ "( Id -" +ecell.getId()+")");
        }
        // Request code 1 is shared with onActivityClicked, and onActivityResult reloads on
        // RESULT_OK for either one.
        startActivityForResult(EcellActivityLevelsContainerActivity.createIntent(getActivity(), ecell), 1);
    }

    private void setCalendarVisible(boolean show) {
        if (show) {
            rootView.findViewById(R.id.lin_calendar_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.lin_calendar_container).setVisibility(View.GONE);
        }
    }

    private void showViewAll() {
        rootView.findViewById(R.id.tv_view_all).setVisibility(View.VISIBLE);
    }

    private boolean isCalendarVisible() {
        // Visibility of the container is the only record of whether the calendar is open.
        return rootView.findViewById(R.id.lin_calendar_container).getVisibility() == View.VISIBLE ? true : false;
    }

    private void setExpandIcon(boolean up) {
        if (up) {
            ((ImageView) rootView.findViewById(R.id.img_calender_expandbtn)).setImageResource(R.drawable.calender_up_icon);
        } else {
            ((ImageView) rootView.findViewById(R.id.img_calender_expandbtn)).setImageResource(R.drawable.calender_down_icon);
        }
    }

    /**
     * The first call builds and commits the calendar child fragment hidden and wires its listener;
     * any later call just moves it to defaultTime and redraws.
     */
    private void setupCalendar(long defaultTime) {
        showViewAll();
        Calendar defaultCalendar = Calendar.getInstance();
        defaultCalendar.setTimeInMillis(defaultTime);

        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
            Bundle args = new Bundle();
            // Calendar.MONTH is zero-based, so one is added; March, stored as 2, goes in as 3.
            args.putInt("month", defaultCalendar.get(Calendar.MONTH) + 1);
            args.putInt("year", defaultCalendar.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            args.putBoolean("showNavigationArrows", false);
            args.putInt("startDayOfWeek", com.roomorama.caldroid.CaldroidFragment.SUNDAY);
            args.putBoolean("squareTextViewCell", true);
            args.putInt("themeResource", R.style.CaldroidLearnWise);
            calendarFragment.setArguments(args);
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.lin_calendar_container, calendarFragment);
            t.commit();
            // The calendar starts collapsed, matching the view that the first toggle opens.
            setCalendarVisible(false);
            final CaldroidListener listener = new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    final Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Month is passed 1-based here and turned back into a zero-based field by
                    // buildCalendar.
                    onDateSelected(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
                }

                @Override
                public void onLongClickDate(Date date, View view) {
                }

                @Override
                public void onChangeMonth(int month, int year) {
                    onMonthChanged(month, year);
                }

                // The calendar's own month title row is hidden because the fragment shows the
                // month in tv_month through onMonthChanged.
                @Override
                public void onCaldroidViewCreated() {
                    ((LinearLayout) calendarFragment.getMonthTitleTextView().getParent()).setVisibility(View.GONE);
                }
            };
            calendarFragment.setCaldroidListener(listener);
        } else {
            calendarFragment.setCalendarDate(defaultCalendar.getTime());
            calendarFragment.refreshView();
        }
    }

    private void onMonthChanged(int month, int year) {
        updateMonthTitle(month, year);
    }

    private void updateMonthTitle(int month, int year) {
        ((TextView) rootView.findViewById(R.id.tv_month)).setText(AppUtils.formatCalendar(buildCalendar(0, month, year), "MMMM - yyyy"));
    }

    /**
     * Takes a 1-based month and returns midnight of that date; day 0 stands for the first of the
     * month, as updateMonthTitle uses. For example day 0, month 3 sets Calendar.MONTH to 2 and
     * DATE to 1.
     */
    private Calendar buildCalendar(int day, int month, int year) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        //Calendar starts from Jan at zero index.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        if (day == 0) {
            cal.set(Calendar.DATE, 1);
        } else {
            cal.set(Calendar.DATE, day);
        }
        return cal;
    }

    /**
     * Skipped until the adapter exists; otherwise the chosen date becomes the query and page 1
     * replaces the list.
     */
    private void onDateSelected(int day, int month, int year) {
        if (adapter != null) {
            pagination.setQuery(AppUtils.formatCalendar(buildCalendar(day, month, year), "dd-MM-yyyy"));
            fetchActivities(pagination.getQuery(), ecell.getId(), 1, false);
        }
    }

    /**
     * The tag is query plus suffix, for example query Q on a next page gives "Q-pagination"; an
     * empty query gives "-new" or "-pagination".
     */
    private String buildRequestTag(String query, boolean pagination) {
        return query + "-" + (pagination ? "pagination" : "new");
    }

    private boolean isPaginationTag(String path) {
        return path.contains("pagination");
    }

    /**
     * Sends one GET-style request per call with ecell_id, an optional date and the page number;
     * the result arrives in onResponse with the tag set here as the request path.
     */
    private void fetchActivities(String query, String ecellId, int page, boolean pagination) {

        // The bar is only shown while the fragment is attached and on screen, since showProgress
        // needs rootView.
        if (isAdded() && isVisible()) {
            showProgress(getString(R.string.loading_msg));
        }
        ApiRequest request = new ApiRequest();
        List<ApiEndpoints.QueryParam> params = new ArrayList<>();
        params.add(new ApiEndpoints.QueryParam("ecell_id", ecellId));
        // With an empty query the date parameter is left out entirely rather than sent blank.
        if (!query.isEmpty()) {
            params.add(new ApiEndpoints.QueryParam("date", query));
        }
        params.add(new ApiEndpoints.QueryParam("page", "" + page));

        request.setUrl(ApiEndpoints.ecellActivityUrl() + ApiEndpoints.buildQueryString(params));
        request.setMethod(0);
        // The path carries the tag that onResponse later uses to tell next-page replies from full
        // reloads and to spot replies for an old query.
        request.setPath(buildRequestTag(query, pagination));
        request.setResult(new EcellActivityListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                EcellActivityListFragment.this.onResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);
    }

    /**
     * Synchronized so two replies are never handled at once on this fragment; nothing happens once
     * the fragment is detached, not even hiding the bar.
     */
    private synchronized void onResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());

        if (isAdded()) {
            EcellActivityListNetworkModel networkModel = (EcellActivityListNetworkModel) request.getResult();
            // Only next-page replies can be stale: a reply tagged "Q-pagination" is ignored if the
            // current query is no longer Q, so rows for one date are never appended to another
            // date's list.
            boolean stale = isPaginationTag(request.getPath()) && !request.getPath().equals(buildRequestTag(pagination.getQuery(), true));
            // A reply counts as good only with no timeout and a success status; the server's error
            // message, when present, replaces the request's own.
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                if (!stale && networkModel.getmEventsDataList() != null && networkModel.getmEventsDataList().getEventListModel() != null) {
                    onMetaReceived(networkModel.getmEventsDataList().getEventListModel().getMetaModel());
                    renderActivities(networkModel.getmEventsDataList().getEventListModel().getActivityList(), isPaginationTag(request.getPath()));
                }
            } else {
                String error = request.getErrorMessage();
                if (networkModel != null) {
                    error = networkModel.getmErrorObj()!=null? networkModel.getmErrorObj().getmErrorMsg() : error;
                    AppUtils.handleResponseError(request, getActivity());
                }
                showError(error);
            }
            // Full reloads leave the loading flag alone; next-page replies always clear it here,
            // even when stale or failed.
            if (isPaginationTag(request.getPath())) {
                setLoading(false);
            }
            hideProgress();
        }
    }

    protected void showError(String error) {
        // Falls back to the generic error string when no message is given.
        Snackbar.make(rootView.findViewById(R.id.rel_activity_container), error != null ? error : getString(R.string.error), Snackbar.LENGTH_LONG).show();
    }

    /**
     * A next page is appended as it comes, while a first page replaces the list and, when empty,
     * shows the empty state instead of the RecyclerView.
     */
    private void renderActivities(List<EcellActivityListModel.Activity> activityList, boolean pagination) {
        if (adapter != null) {
            if (pagination) {
                computeSeatsAndColors(activityList);
                adapter.addActivities(activityList);
            } else {
                if (activityList == null || activityList.isEmpty()) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                    computeSeatsAndColors(activityList);
                    adapter.setActivities(activityList, isLeader(), isEcellMember());
                    ((RecyclerView) rootView.findViewById(R.id.recycler_events)).scrollToPosition(0);
                }
            }
        }
    }
    /**
     * Fills in derived fields on each activity before it reaches the adapter, on both the append
     * and replace paths.
     */
    private void computeSeatsAndColors(List<EcellActivityListModel.Activity> activityList) {
        for (int i = 0; i < activityList.size(); i++) {
            EcellActivityListModel.Activity activity = activityList.get(i);
            computeRemainingSeats(activity);
            assignDayTypeColor(activity);
        }
    }

    /**
     * Remaining seats are never negative: 20 seats with 23 joined gives 0, and 20 with 15 gives 5.
     */
    private void computeRemainingSeats(EcellActivityListModel.Activity activity) {
        //Compute remaining seats
        int seats = activity.getNoOfSeats() - activity.getJoinedMemberCount();
        seats = seats <= 0 ? 0 : seats;
        activity.setRemainingSeats(seats);
    }

    private void assignDayTypeColor(EcellActivityListModel.Activity activity) {
        activity.setDayTypeColorCode(AppUtils.getCategoryColor(activity.getActivityStatusType()));
    }

    private void setEmptyState(boolean show) {
        if (show) {
            rootView.findViewById(R.id.lin_events_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recycler_events).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.lin_events_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.recycler_events).setVisibility(View.VISIBLE);
        }
    }

    public void showProgress(String msg) {
        // The progress bar is looked up once per view and reused. msg is not displayed.
        if (progressBar == null) {
            progressBar = rootView.findViewById(R.id.ProgressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before showProgress ever ran, since the bar may not have been looked up yet.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only request code 1 is handled; any other result code or request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    reloadAfterResult();
                }
                break;
        }
    }

    /**
     * Reloads page 1 of the current query, then asks the parent to refresh as well; the parent
     * refresh runs even with no ecell.
     */
    private void reloadAfterResult() {
        if (ecell != null) {
            fetchActivities(pagination.getQuery(), ecell.getId(), 1, false);
        }
        ((EcellHomeFragment) getParentFragment()).refreshPageFragment();
    }

    /**
     * Opens the levels screen for the tapped activity, under the same request code as adding an
     * event.
     */
    @Override
    public void onActivityClicked(EcellActivityListModel.Activity activity) {
        if(ecell!=null && activity!=null){
            startActivityForResult(EcellActivityLevelsContainerActivity.createIntent(getActivity(), activity, ecell), 1);
        }
    }

    /**
     * Shared by the scroll listener, onMetaReceived and onResponse; query is the dd-MM-yyyy date
     * or an empty string for all dates.
     */
    class PaginationState {
        /**
         * Starts at 1 so the first next-page request, before any meta, asks for page 2.
         */
        int currentPage = 1;
        int totalPages;
        String query;
        boolean loading;

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }
    }
}
