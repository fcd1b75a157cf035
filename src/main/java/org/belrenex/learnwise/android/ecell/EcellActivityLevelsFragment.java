/*
 * Shows a tabbed picker of activity levels and hands the chosen level, together with the loaded
 * activity types, to the host container activity. On view creation it starts two requests through
 * NetworkManager. The levels request runs under the shared progress dialog, and the activity-types
 * request runs with no dialog. When the levels arrive they fill a ViewPager whose tabs take the
 * level names, and each page is a templates fragment. Tapping the add-custom-activity control
 * opens the level on the current tab, first refetching the types with the dialog shown if they are
 * still missing. Both callbacks drop their result unless the fragment is still added, and errors
 * go to the host activity's showError.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityLevelNetworkModel;
import org.belrenex.learnwise.android.models.EcellActivityTypeListModel;
import org.belrenex.learnwise.android.models.EcellActivityTypeNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Must be hosted by an activity that is both an AppCompatActivity and an
 * EcellActivityLevelsContainerActivity, since setupToolbar, openSelectedLevel and the error
 * branches cast getActivity() to those types.
 */
public class EcellActivityLevelsFragment extends Fragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    /**
     * Null until a levels response succeeds; the pager adapter is given this same list reference.
     */
    private List<EcellActivityLevelListModel.EcellActivityLevel> levels;
    /**
     * Null until a types response succeeds; isActivityTypesEmpty checks it to decide whether a tap
     * must refetch first.
     */
    private EcellActivityTypeListModel activityTypes;
    /**
     * Created on first use and then reused by both loads, so a load that did not show it must not
     * dismiss it.
     */
    private ProgressDialog progressDialog;


    /**
     * The arguments bundle is empty; the fragment takes no input and fetches all its data itself.
     */
    public static EcellActivityLevelsFragment newInstance() {
        EcellActivityLevelsFragment fragment = new EcellActivityLevelsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EcellActivityLevelsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar's home (up) button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_activity_level_templates, container, false);
        // Order matters: rootView must be inflated first because all three calls look up views in
        // it.
        bindClickListeners();
        loadActivityLevels();
        // Fetched without a dialog so that a later tap usually finds the types ready;
        // onAddCustomActivity refetches with a dialog if they are still missing.
        loadActivityTypes(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Also covers a user-triggered types load still in flight, whose callback skips
        // hideProgress once the fragment is no longer added.
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Ecell Activity Level Main Container Screen");
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.tv_add_custom_activity).setOnClickListener(this);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in setupToolbar finishes the whole host activity.
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = rootView.findViewById(R.id.anim_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Tinted white with SRC_ATOP, which keeps the icon's alpha shape and replaces its colour.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.back_button_icon);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.select_activity);
    }

    private void setupTabLayout() {
        tabLayout = rootView.findViewById(R.id.main_tab);
        // Tab count and titles come from the adapter's getCount and getPageTitle, so the adapter
        // must already be set, as initViewPager ensures.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.main_viewpager);
        setPagerAdapter(viewPager);
        // Must follow setPagerAdapter; see setupTabLayout.
        setupTabLayout();
    }

    private void setPagerAdapter(ViewPager viewPager) {
        // Uses the child fragment manager because the template pages are nested inside this
        // fragment.
        viewPager.setAdapter(new LevelsPagerAdapter(getChildFragmentManager(), levels));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_custom_activity:
                onAddCustomActivity();
                break;
            default:
                break;
        }
    }

    private void onAddCustomActivity() {
         // With no network, nothing is opened or requested and a snackbar reports it, even when
         // the types are already loaded.
         if(AppUtils2.isNetworkAvailable(getActivity())) {
             if (!isActivityTypesEmpty(activityTypes)) {
                 openSelectedLevel();
             } else {
                 // Types are missing (the silent load failed, returned none, or has not finished
                 // yet), so they are refetched with the dialog; the success callback then calls
                 // openSelectedLevel.
                 loadActivityTypes(true);
             }
         }else {
             showError( getString(R.string.no_internet_msg),"");
         }
    }

    private void openSelectedLevel() {
        // viewPager stays null until the levels load, so a tap before then does nothing.
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            // The current tab index is used as the index into levels because the adapter builds
            // its pages from the same list in order; for example, with 3 levels, positions 0 to 2
            // pass the bounds check.
            if(levels!=null && currentPosition < levels.size()) {
                ((EcellActivityLevelsContainerActivity) getActivity()).onLevelSelected(levels.get(currentPosition), activityTypes);
            }
        }
    }

    private boolean isActivityTypesEmpty(EcellActivityTypeListModel activityTypes) {
        // True for a null model, a null list, or a list with no entries; size() is never negative,
        // so <= 0 acts as == 0.
        return activityTypes == null || activityTypes.getEcellActivityTypeList() == null || activityTypes.getEcellActivityTypeList().size() <= 0;
    }

    /**
     * Shows a Progress Dialog with the given message
     */
    protected void showProgress(final String message) {
        // Don't show any progress if activity is already destroyed
        if (getActivity() == null) {
            return;
        }
        // One dialog instance is kept, so a second show while visible updates the same dialog's
        // message rather than creating another.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Closes any existing progress dialog.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    private void showError(String errorMsg, String tag) {
        // Falls back to the generic error string when errorMsg is null; a duration of 0 is
        // Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.layout_main), null == errorMsg ? getString(R.string.error) : errorMsg, 0);
        snackbar.show();


    }


    /**
     * Static, so it holds no reference to the fragment; getItem and getPageTitle assume the
     * position is below getCount.
     */
    public static class LevelsPagerAdapter extends FragmentPagerAdapter {
        private List<EcellActivityLevelListModel.EcellActivityLevel> levels;

        public LevelsPagerAdapter(FragmentManager fm, List<EcellActivityLevelListModel.EcellActivityLevel> levels) {
            super(fm);
            this.levels = levels;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this once per position and keeps the created page in the
            // fragment manager for later visits.
            return EcellActivityTemplatesFragment.newInstance(levels.get(position));
        }

        @Override
        public int getCount() {
            // Zero pages when levels is null, so the pager stays empty instead of failing.
            return levels == null ? 0 : levels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return levels.get(position).getActivityLevelName();
        }




    }

    private void loadActivityLevels() {
        // This dialog is hidden in handleActivityLevelsResponse while the fragment is still
        // added, and in onDestroyView when the screen is left first.
        showProgress(getString(R.string.loading_msg));

        ApiRequest activityLevelRequest = new ApiRequest();
        activityLevelRequest.setUrl(ApiEndpoints.ecellActivityTypesUrl());
        activityLevelRequest.setMethod(0);
        EcellActivityLevelNetworkModel ecellActivityLevelNetworkModel = new EcellActivityLevelNetworkModel();
        // The handler casts getResult() back to this same model type.
        activityLevelRequest.setResult(ecellActivityLevelNetworkModel);
        activityLevelRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleActivityLevelsResponse(apiRequest);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(activityLevelRequest);
    }

    private void handleActivityLevelsResponse(ApiRequest activityLevelRequest) {
        // Logged before the isAdded check, so the message is recorded even when the response is
        // discarded.
        AppUtils2.log(activityLevelRequest.getErrorMessage());
        // Responses that arrive after the fragment is no longer added are ignored, since the
        // activity and views may be gone.
        if(isAdded()) {
            EcellActivityLevelNetworkModel levelNetworkModel = (EcellActivityLevelNetworkModel) activityLevelRequest.getResult();
            // Success needs a getTimeout value of 0, a parsed model, and a status flagged as
            // success; anything else goes to the error branch.
            if (activityLevelRequest.getTimeout() == 0 && levelNetworkModel != null && levelNetworkModel.getmStatus() != null && levelNetworkModel.getmStatus().ismIsSuccess()) {
                // A successful status with no level list builds no pager; only the dialog is
                // hidden.
                if (null != levelNetworkModel && levelNetworkModel.getmData().getmLevelListModel() != null && levelNetworkModel.getmData().getmLevelListModel().getEcellActivityLevelList() != null) {
                    onActivityLevelsLoaded(levelNetworkModel.getmData().getmLevelListModel().getEcellActivityLevelList());
                }
            } else {
                // The server's error-object message, when present, overrides the request's own
                // message; handleResponseError runs only when a model exists, and with a null
                // model only the request message is shown.
                String errorMsg = activityLevelRequest.getErrorMessage();
                if (null != levelNetworkModel) {
                    errorMsg = levelNetworkModel.getmErrorObj() != null ? levelNetworkModel.getmErrorObj().getmErrorMsg() : errorMsg;
                    AppUtils.handleResponseError(activityLevelRequest, getActivity());
                }
                ((EcellActivityLevelsContainerActivity) getActivity()).showError(errorMsg, "");
            }
            hideProgress();
        }
    }

    private void onActivityLevelsLoaded(List<EcellActivityLevelListModel.EcellActivityLevel> levels) {
        // Stored before initViewPager because setPagerAdapter reads this field.
        this.levels = levels;
        initViewPager();
    }


    private void setActivityTypes(EcellActivityTypeListModel levels) {
        this.activityTypes = levels;
    }

    private void loadActivityTypes(final boolean showLoader) {
        // Only user-triggered loads show the dialog; the silent load at view creation leaves the
        // dialog to the levels request.
        if (showLoader) {
            showProgress(getString(R.string.loading_msg));
        }
        ApiRequest activityTypeRequest = new ApiRequest();
        activityTypeRequest.setUrl(ApiEndpoints.ecellActivityGroupsUrl());
        activityTypeRequest.setMethod(0);
        EcellActivityTypeNetworkModel ecellActivityTypeNetworkModel = new EcellActivityTypeNetworkModel();
        activityTypeRequest.setResult(ecellActivityTypeNetworkModel);
        activityTypeRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleActivityTypesResponse(apiRequest, showLoader);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(activityTypeRequest);
    }

    /**
     * showLoader marks a load started by a tap, so success continues straight to
     * openSelectedLevel.
     */
    private void handleActivityTypesResponse(ApiRequest activityTypeRequest, boolean showLoader) {
        AppUtils2.log(activityTypeRequest.getErrorMessage());
        if(isAdded()) {
            EcellActivityTypeNetworkModel levelNetworkModel = (EcellActivityTypeNetworkModel) activityTypeRequest.getResult();
            // Same success test and same fallback message rules as the levels handler.
            if (activityTypeRequest.getTimeout() == 0 && levelNetworkModel != null && levelNetworkModel.getmStatus() != null && levelNetworkModel.getmStatus().ismIsSuccess()) {
                if (null != levelNetworkModel && levelNetworkModel.getmData().getmActivityTypeListModel() != null && levelNetworkModel.getmData().getmActivityTypeListModel().getEcellActivityTypeList() != null) {
                    setActivityTypes(levelNetworkModel.getmData().getmActivityTypeListModel());
                    // The silent load only stores the types; nothing opens until the user taps.
                    if (showLoader) {
                        openSelectedLevel();
                    }
                }
            } else {
                String errorMsg = activityTypeRequest.getErrorMessage();
                if (null != levelNetworkModel) {
                    errorMsg = levelNetworkModel.getmErrorObj() != null ? levelNetworkModel.getmErrorObj().getmErrorMsg() : errorMsg;
                    AppUtils.handleResponseError(activityTypeRequest, getActivity());
                }
                ((EcellActivityLevelsContainerActivity) getActivity()).showError(errorMsg, "");
            }
            // Only the load that showed the dialog closes it; otherwise a silent load finishing
            // first would dismiss the dialog the levels request is still showing.
            if (showLoader) {
                hideProgress();
            }
        }
    }

}
