/*
 * Lists an e-cell's pending activities and lets the user publish one or open it. getContentView
 * builds the toolbar and recycler, onActivityCreated then reads the Ecell argument, and onResume,
 * which the lifecycle runs after that, fetches the pending list for the ecell's id. The response
 * is split into standard items, then a header and custom items, before going to the adapter.
 * Publishing posts a new status for an activity and reloads the list on success; the adapter calls
 * back through DraftActionListener, and the home button and item clicks are routed to the host
 * EcellDraftActivity.
 */
package org.belrenex.learnwise.android.ecell;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.EcellDraftActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellDraftAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityListNetworkModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellDraftActivityView;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellDraftFragment extends BaseFragment implements EcellDraftAdapter.DraftActionListener {
    private View rootView;
    /**
     * Null until onActivityCreated; while it is null, reloadActivities does nothing.
     */
    private EcellDataModel.Ecell ecell;
    /**
     * Created in initRecyclerView during getContentView, before any response can reach
     * showActivities.
     */
    private EcellDraftAdapter adapter;

    public static EcellDraftFragment newInstance(EcellDataModel.Ecell ecell) {
        EcellDraftFragment fragment = new EcellDraftFragment();
        Bundle args = new Bundle();
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView() {
        rootView = inflateLayout(R.layout.fragment_ecell_draft_page);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables this fragment's menu callbacks so onOptionsItemSelected sees the home item.
        setHasOptionsMenu(true);
        // Arguments are read here, after getContentView, so ecell is still null while the views
        // are built.
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen fetches the list again.
        reloadActivities();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Draft activities screen");
    }

    private void bindViews() {
        configureToolbar(getToolbar());
        initRecyclerView();
    }

    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
            ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        }
    }

    private void reloadActivities() {
        if (ecell != null) {
            fetchActivities(ecell.getId());
        }
    }

    private void fetchActivities(String ecellId) {
        // Shows the progress dialog that onActivitiesResponse hides on both outcomes.
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.pendingListUrl(ecellId));
        request.setMethod(0);
        request.setResult(new EcellActivityListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onActivitiesResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onActivitiesResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        EcellActivityListNetworkModel model = (EcellActivityListNetworkModel) request.getResult();
        // Success needs no timeout, a model, a status and its success flag; on success with any
        // nested level null, nothing is shown and the previous list stays.
        if (request.getTimeout() == 0 && model != null && model.getmStatus() != null && model.getmStatus().ismIsSuccess()) {
            if (!(model == null || model.getmEventsDataList().getEventListModel() == null || model.getmEventsDataList().getEventListModel().getActivityList() == null)) {
                showActivities(model.getmEventsDataList().getEventListModel().getActivityList());
            }
        } else {
            String errorMessage = request.getErrorMessage();
            if (model != null) {
                // A server error message takes precedence over the request's own;
                // handleResponseError runs only when a model came back.
                errorMessage = model.getmErrorObj() != null ? model.getmErrorObj().getmErrorMsg() : errorMessage;
                AppUtils.handleResponseError(request, getActivity());
            }
            showErrorSnackbar(errorMessage);
        }
        hideProgressDialog();
    }

    protected void showErrorSnackbar(String errorMessage) {
        // A null message falls back to the error string; the anchor is looked up in this
        // fragment's root view.
        Snackbar.make(rootView.findViewById(R.id.draft_main_container), errorMessage == null ? getString(R.string.error) : errorMessage, Snackbar.LENGTH_LONG).show();
    }

    private void showActivities(List<EcellActivityListModel.Activity> activities) {
        // Toggles the empty label by list size but still passes an empty list to the adapter,
        // clearing old rows; a null list only shows the label and leaves the adapter as it was.
        if (activities != null) {
            if (activities.isEmpty()) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }

            adapter.setDrafts(buildDraftItems(activities));
        } else {
            setEmptyVisible(true);
        }
    }

    // Custom activities are listed after a header item, below the standard ones.
    private List<EcellDraftActivityView> buildDraftItems(List<EcellActivityListModel.Activity> activities) {
        List<EcellDraftActivityView> list = new ArrayList<>();
        ArrayList<EcellDraftActivityView> customActivityList = new ArrayList<>();
        if (activities != null) {
            // Each item keeps its original order within its group; standard items get data type 6
            // and custom ones 5, both with view type 1. For [standard A, custom B, standard C] the
            // result is [A, C, header, B].
            for (int i = 0; i < activities.size(); i++) {
                if (!activities.get(i).isCustomActivity()) {
                    list.add(createActivityItem(activities.get(i), 1, 6));
                } else {
                    customActivityList.add(createActivityItem(activities.get(i), 1, 5));
                }
            }
            // The header, view type 2 with data type 5, is added only when at least one custom
            // item exists.
            if (!customActivityList.isEmpty()) {
                list.add(createHeaderItem(5));
                list.addAll(customActivityList);
            }
        }

        return list;
    }

    private EcellDraftActivityView createActivityItem(EcellActivityListModel.Activity activity, int type, int model) {
        EcellDraftActivityView item = new EcellDraftActivityView();
        // A null activity yields an item with no fields set.
        if (activity != null) {
            item.setEcellEvent(activity);
            item.setDataType(model);
            item.setViewType(type);
        }
        return item;
    }

    private EcellDraftActivityView createHeaderItem(int model) {
        EcellDraftActivityView item = new EcellDraftActivityView();
        item.setViewType(2);
        item.setDataType(model);
        return item;
    }

    private void configureToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.draft_title);
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.back_button_icon);
        // Tints the back icon white and sets it on the host's support action bar, so the host must
        // be an AppCompatActivity with one.
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_ecell_draft);
        adapter = new EcellDraftAdapter(getActivity(), this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button asks the host EcellDraftActivity to finish with a result instead of the
        // default up navigation; the cast requires that host.
        if (item.getItemId() == android.R.id.home) {
            ((EcellDraftActivity) getActivity()).finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only the empty label's visibility changes; the recycler stays visible either way.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.GONE);
        }
    }

    /**
     * The first argument is the id of the activity whose status changes; onPublishClicked passes
     * activity.getId(). The status is sent as a decimal string under ecell_activity_status.
     */
    private void updateActivityStatus(String ecellId, int status) {
        showProgressDialog(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("ecell_activity_status", status + "");
        request.setParams(params);
        request.setUrl(ApiEndpoints.publishActivityUrl(ecellId));
        request.setMethod(2);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onStatusUpdateResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onStatusUpdateResponse(ApiRequest request) {
        AppUtils2.logError(request.getErrorMessage());
        // Responses arriving after the fragment is detached are ignored, so no snackbar or dialog
        // call reaches a detached fragment.
        if (isAdded()) {
            NetworkModel model = request.getResult();
            if (request.getTimeout() == 0 && model != null && model.getmStatus() != null && model.getmStatus().ismIsSuccess()) {
                // On success the pending list is fetched again through reloadActivities.
                refreshAfterStatusUpdate();
            } else {
                String errorMessage = request.getErrorMessage();
                if (model != null && model.getmErrorObj() != null) {
                    // The server's message replaces the request's error when present.
                    errorMessage = model.getmErrorObj().getmErrorMsg();
                }
                showErrorSnackbar(errorMessage);
            }
            hideProgressDialog();
        }
    }

    private void refreshAfterStatusUpdate() {
        reloadActivities();
    }

    @Override
    public void onPublishClicked(EcellActivityListModel.Activity activity) {
        // Publishing sends the value of EcellActivityFormFragment.SavingOption.EVENTS_SAVING_AS_PUBLISH
        // as the new status.
        updateActivityStatus(activity.getId(), EcellActivityFormFragment.SavingOption.EVENTS_SAVING_AS_PUBLISH.getValue());
    }

    /**
     * Opening an item is delegated to the host activity's openLevels; the host must be
     * EcellDraftActivity.
     */
    @Override
    public void onItemClicked(EcellActivityListModel.Activity activity) {
        ((EcellDraftActivity) getActivity()).openLevels(activity);
    }

}
