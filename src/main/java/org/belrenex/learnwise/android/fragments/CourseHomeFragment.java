/*
 * Hosts a two-tab pager, all courses then my batches, and chooses which tab opens first.
 * onCreateView inflates the layout into a static field, reads the user and the caller, and asks
 * the server whether the faculty has a batch. Only a successful response builds the registry map,
 * the pager and the tabs; a failed one shows the error and leaves the pager empty. Tab 1 opens
 * first when the caller is "Create Batch" or when a batch is present. Child tabs register with
 * registerFragment and retitle tabs through static setters that reach whichever view the static
 * field holds.
 */
package org.belrenex.learnwise.android.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.ErrorLogger;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.TabPagerAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.newmodels.CheckMyBatchNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CourseHomeFragment extends Fragment {

    public static final String MY_BATCHES_TAG = FacultyMyBatchesFragment.class.getName();
    public static final String ALL_COURSES_TAG = AllCoursesFragment.class.getName();
    /**
     * Static so the static title setters can reach the tabs; cleared in onDestroyView.
     */
    private static View rootView;
    /**
     * Created only once the batch status succeeds; registerFragment and unregisterFragment ignore
     * calls made before that.
     */
    private HashMap<String, Fragment> fragmentMap;
    private TabPagerAdapter pagerAdapter;
    private User user;
    private String caller;
    /**
     * Server-reported flag, set only on a successful status response.
     */
    private boolean batchPresent;


    public static CourseHomeFragment newInstance(User user) {
        CourseHomeFragment fragment = new CourseHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("USER_INFO", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing "Create Batch" as the caller makes the pager open on its second tab.
     */
    public static CourseHomeFragment newInstance(User user, String caller) {
        CourseHomeFragment fragment = new CourseHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("USER_INFO", user);
        args.putString("caller", caller);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while no view is inflated. Otherwise setupViewPager must already have run, so
     * that tab 0 exists. A later instance's view replaces the shared one.
     */
    public static void setFirstTabTitle(String title) {
        if (rootView == null) {
            return;
        }
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.getTabAt(0).setText(title);

    }

    /**
     * Same rules as setFirstTabTitle, but needs tab index 1.
     */
    public static void setSecondTabTitle(String title) {
        if (rootView == null) {
            return;
        }
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.getTabAt(1).setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("USER_INFO")) {
                user = getArguments().getParcelable("USER_INFO");
            }
            // Stays null when the arguments have no "caller" entry.
            this.caller = getArguments().getString("caller");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_home_viewpager_layout, null, false);
        readArguments();
        // The tabs are not built here; they appear only after the batch status response arrives.
        fetchBatchStatus();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the static title setters do nothing until a new view is inflated.
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance()
                .logScreenView(AppUtils.isUserTypeFour(getActivity()),
                        "Courses Main ViewPager Tabs Screen");
    }

    /**
     * Order matters: the map must exist before children register, and the pager must have its
     * adapter before a page is selected. Any exception is logged and stops the remaining steps, so
     * the initial page might not be chosen.
     */
    private void initViews() {
        try {
            rootView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
            initFragmentMap();

            setupViewPager();

            selectInitialPage();
        } catch (Exception ex) {
            Log.e("CourseHomeViewPager", "initView: ", ex);
        }
    }

    /**
     * Either condition moves the pager to index 1; otherwise it stays on index 0. For example,
     * caller "Create Batch" with batchPresent false still opens tab 1.
     */
    private void selectInitialPage() {
        if (this.caller != null && !"".equals(caller)) {
            if ("Create Batch".equals(caller)) {
                ViewPager viewPager = rootView.findViewById(R.id.course_info_viewpager);
                viewPager.setCurrentItem(1);
            }
        }

        if (batchPresent) {
            ViewPager viewPager = rootView.findViewById(R.id.course_info_viewpager);
            viewPager.setCurrentItem(1);
        }

    }


    private void fetchBatchStatus() {
        ApiRequest request = new ApiRequest();

        request.setUrl(ApiEndpoints.checkFacultyUrl());
        request.setMethod(0);
        request.setResult(new CheckMyBatchNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleBatchStatus(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Ignored once detached. Success stores the flag and builds the views; failure prefers the
     * server's error text, shows it as a toast and, while a view exists, as a snackbar, then logs
     * it. The progress bar is hidden on both paths.
     */
    private void handleBatchStatus(ApiRequest apiRequest) {
        if (isAdded()) {
            CheckMyBatchNetworkModel serverResponse = (CheckMyBatchNetworkModel) apiRequest.getResult();
            if (apiRequest.getTimeout() == 0 && serverResponse.getmStatus().ismIsSuccess()) {
                batchPresent = serverResponse.isBatchPresent();
                initViews();
            } else {
                String errMessage = getString(R.string.error_txt) + apiRequest.getErrorMessage();
                if (serverResponse != null) {
                    if (serverResponse.getmErrorObj() != null) {
                        errMessage = getString(R.string.error_txt) + serverResponse.getmErrorObj().getmErrorMsg();
                    }

                    AppUtils.handleResponseError(apiRequest, getActivity());
                }


                AppUtils2.showToast(getActivity(), errMessage);

                if (rootView != null) {
                    showSnackbar(errMessage);
                }

                ErrorLogger.tag("FacultyMyBatchesApi");
                ErrorLogger.warn(errMessage);
            }
            hideProgressBar();
        }
    }

    /**
     * Uses the shared static view; a null message becomes "Error".
     */
    protected void showSnackbar(String errorMsg) {
        Snackbar.make(rootView, errorMsg == null ? "Error" : errorMsg, Snackbar.LENGTH_LONG)
                .show();
    }


    private void initFragmentMap() {
        fragmentMap = new HashMap<>();
    }

    /**
     * setupWithViewPager creates the tabs from the adapter's pages, so the static title setters
     * work only after this has run.
     */
    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), createFragments());
        ((ViewPager) rootView.findViewById(R.id.course_info_viewpager)).setAdapter(pagerAdapter);
        ((TabLayout) rootView.findViewById(R.id.tab_layout))
                .setupWithViewPager((ViewPager) rootView.findViewById(R.id.course_info_viewpager));
    }

    /**
     * List order fixes the tab indexes: all courses is 0 and my batches is 1. The positions 1 and
     * 2 stored in TabInfo are separate from these indexes.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentlist = new ArrayList<>();
        fragmentlist.add(AllCoursesFragment.newInstance(
                new TabInfo(1, getString(R.string.all_courses), CourseHomeFragment.ALL_COURSES_TAG), user));
        fragmentlist.add(FacultyMyBatchesFragment.newInstance(
                new TabInfo(2, getString(R.string.my_batches), CourseHomeFragment.MY_BATCHES_TAG)));

        return fragmentlist;
    }

    /**
     * Keyed by class name, so a second registration under the same key replaces the first; a null
     * fragment is ignored.
     */
    public void registerFragment(String key, Fragment fragment) {
        if (fragmentMap != null && fragment != null) {
            fragmentMap.put(key, fragment);
        }
    }

    public void unregisterFragment(String key) {
        if (fragmentMap != null) {
            fragmentMap.remove(key);
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space. Any exception while finding the bar is logged rather
     * than thrown.
     */
    protected void hideProgressBar() {
        if (isAdded()) {
            try {
                rootView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

            } catch (Exception Ex) {
                ErrorLogger.warn("CourseHomeViewPager", Ex.getMessage());
            }
        }
    }

    /**
     * Parcelable tab description passed to each child through its arguments. writeToParcel and the
     * Parcel constructor must keep the same field order: position, title, fragment tag.
     */
    public static class TabInfo implements Parcelable {
        private int position;
        private String title;
        private String fragmentTag;

        public TabInfo(int position, String title, String fragmentTag) {
            this.position = position;
            this.title = title;
            this.fragmentTag = fragmentTag;
        }

        public TabInfo(Parcel in) {
            position = in.readInt();
            title = in.readString();
            fragmentTag = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            dest.writeString(title);
            dest.writeString(fragmentTag);
        }

        /**
         * Declared with the raw Creator type; both callbacks delegate to the helpers below, which
         * use the Parcel constructor and a plain array.
         */
        public static final Creator CREATOR = new Creator() {

            @Override
            public TabInfo createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            public TabInfo readFromParcel(Parcel source) {
                return new TabInfo(source);
            }

            @Override
            public TabInfo[] newArray(int size) {
                return newArrayOf(size);
            }

            public TabInfo[] newArrayOf(int size) {
                return new TabInfo[size];
            }

        };


        public String getTitle() {
            return title;
        }
    }
}
