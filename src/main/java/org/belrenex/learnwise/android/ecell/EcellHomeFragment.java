/*
 * Shows one ecell as a four-tab screen, built only after the ecell's leader list has loaded. The
 * ecell and user come from the arguments. Creating the view shows a progress dialog and sends a
 * request for the ecell's leader list. When that response arrives, whether it succeeded or failed,
 * the tab pager is built and the dialog is hidden. Tab fragments are created from the current
 * ecell in a fixed order, and a tag-keyed map filled through registerFragment lets a result from
 * the draft screen push the ecell to the activity tab and refresh the page tab. The options menu
 * is trimmed by permission and by creator identity.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belrenex.learnwise.android.ECellNominateCeoActivity;
import org.belrenex.learnwise.android.EcellDraftActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.TabPagerAdapter2;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellLeader;
import org.belrenex.learnwise.android.models.EcellTeamListNetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

public class EcellHomeFragment extends Fragment {


    /**
     * The tab fragments' class names serve as map keys for registerFragment and the getters, and
     * are passed to each tab inside its TabArgs.
     */
    public static final String PAGE_FRAGMENT_TAG =
            EcellPageInfoFragment.class.getName();
    public static final String ACTIVITY_FRAGMENT_TAG =
            EcellActivityListFragment.class.getName();
    public static final String TEAM_FRAGMENT_TAG =
            EcellTeamFragment.class.getName();
    public static final String OTHER_FRAGMENT_TAG =
            EcellPracticumFragment.class.getName();
    /**
     * Filled in onCreateView and read by setupTabs to find the pager and tab layout, so setupTabs
     * must not run before onCreateView.
     */
    private View rootView;
    /**
     * Read from the arguments and replaced by updateEcell. onCreateView, isCurrentUserCreator and
     * createFragments use it without a null check.
     */
    private EcellDataModel.Ecell ecell;
    /**
     * Stays null when the single-argument newInstance was used.
     */
    private User user;

    /**
     * Null until the leader list response arrives, which is why updateEcell checks it before
     * replacing tabs.
     */
    private TabPagerAdapter2 pagerAdapter;

    /**
     * Null until setupViews runs after the response, so the register, unregister and getter
     * methods all guard against null.
     */
    private HashMap<String, Fragment> fragmentMap;
    /**
     * Created on the first showProgress call and reused for later calls.
     */
    private ProgressDialog progressDialog;



    /**
     * Starts as an empty list in onCreateView and is replaced only when a successful response
     * carries leader data.
     */
    private List<EcellLeader> leaders;

    /**
     * Stores each value under a key that readArguments looks up. The ecell and user keys are their
     * class names.
     */
    public static EcellHomeFragment newInstance(StatusTypes.EcellAccessState accessState, EcellDataModel.Ecell ecell, User user) {
        EcellHomeFragment fragment = new EcellHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("ecell_ui_state_tag", accessState);
        args.putParcelable(User.class.getName(), user);
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Without a user argument, the edit-CEO menu action passes a null user to
     * ECellNominateCeoActivity.createIntent.
     */
    public static EcellHomeFragment newInstance(EcellDataModel.Ecell ecell) {
        EcellHomeFragment fragment = new EcellHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_home_viewpager_layout, null, false);
        readArguments();
        leaders = new ArrayList<EcellLeader>();
        // Needs a non-null ecell from the arguments, which both factory methods put in. The tabs
        // appear only once this request calls back.
        loadTeamList(ecell.getId());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),"Ecell Main ViewPager Tabs Screen");
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not stay on the activity
        // window. This also covers a response that arrives after the fragment is detached, because
        // that response never calls hideProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void setupViews() {
        // The map is reset before the tabs are created, so any registrations made before this
        // point are dropped.
        initFragmentMap();
        setupTabs();
    }

    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
                ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
            }
            if (getArguments().containsKey(User.class.getName())) {
                user = getArguments().getParcelable(User.class.getName());
            }
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ecell_main_page_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The drafts entry stays only when the ecell grants the edit-events permission.
        // hasEditPermission returns false when ecell is null.
        if (!hasEditPermission()) {
            menu.removeItem(R.id.menu_more);
        }

        // The edit-CEO entry stays only for the user whose stored id matches the ecell's creator
        // id.
        if(!isCurrentUserCreator()) {
            menu.removeItem(R.id.edit_ceo);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private boolean isCurrentUserCreator() {
        String currentUserId = AppUtils2.getPreference(getActivity(), "user_id_tag");
        // Calls equals on the stored preference value and dereferences ecell, so both must be
        // non-null here.
        return currentUserId.equals(ecell.getmCreatorId());
    }

    private boolean hasEditPermission() {
        if (ecell != null &&
                AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_EVENTS.getValue())) {

            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true, and any other item is decided by the superclass.
        boolean shouldHandle = true;
        switch (item.getItemId()) {
            case R.id.edit_ceo:
                if(AppUtils2.isNetworkAvailable(getActivity())) {
                    // Uses request code 10. onActivityResult only reacts to 101, so the result of
                    // this screen causes no update here.
                    startActivityForResult(ECellNominateCeoActivity.createIntent(getActivity(), user, "Edit CEO"),10);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.no_internet_msg),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_more:
                openDraftActivity();
                break;
            default:
                shouldHandle = super.onOptionsItemSelected(item);
        }
        return shouldHandle;
    }

    private void openDraftActivity() {
        Intent intent = EcellDraftActivity.createIntent(getActivity(), ecell);
        // Request code 101 is the one onActivityResult checks before updating the tabs.
        startActivityForResult(intent, 101);
    }


    private void setupTabs() {

        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment. setupWithViewPager reads the tab titles from the adapter, and the tab layout
        // is made visible only at this point.
        pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(),
                createFragments());
        ((ViewPager) rootView.findViewById(R.id.ecell_info_viewpager)).setAdapter(pagerAdapter);
        (rootView.findViewById(R.id.tab_layout)).setVisibility(View.VISIBLE);
        ((TabLayout) rootView.findViewById(R.id.tab_layout)).setupWithViewPager(
                (ViewPager) rootView.findViewById(R.id.ecell_info_viewpager));
    }

    private void initFragmentMap() {
        fragmentMap = new HashMap<>();
    }

    /**
     * A null fragment is ignored, and registering the same tag again overwrites the previous
     * fragment.
     */
    public void registerFragment(String fragTag, Fragment mFragment) {
        if (fragmentMap != null && mFragment != null) {
            fragmentMap.put(fragTag, mFragment);
        }
    }

    public void unregisterFragment(String fragTag) {
        if (fragmentMap != null) {
            fragmentMap.remove(fragTag);
        }
    }

    /**
     * Returns null before setupViews has run or when no page tab has registered. The cast assumes
     * that whatever was registered under this tag has that type.
     */
    public EcellPageInfoFragment getPageFragment() {
        if (fragmentMap != null) {
            return (EcellPageInfoFragment) fragmentMap.get(PAGE_FRAGMENT_TAG);
        }
        return null;
    }

    public EcellActivityListFragment getActivityFragment() {
        if (fragmentMap != null) {
            return (EcellActivityListFragment) fragmentMap.get(ACTIVITY_FRAGMENT_TAG);
        }
        return null;
    }

    public void updateActivityFragment(EcellDataModel.Ecell ecell) {
        // The isAdded check keeps the ecell from being pushed into a tab that is not attached.
        if (getActivityFragment() != null && getActivityFragment().isAdded()) {
            getActivityFragment().setEcell(ecell);
        }
    }

    public void refreshPageFragment() {
        if (getPageFragment() != null && getPageFragment().isAdded()) {
            getPageFragment().onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the drafts screen (101) returning RESULT_OK. It passes the ecell this
        // fragment already holds, then asks the page tab to reload through onRefresh.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK
                && ecell != null) {
            updateActivityFragment(ecell);
            refreshPageFragment();
        }
    }

    /**
     * List order sets the tab positions 0 to 3 that updateEcell replaces by index. Each
     * TabArgs id is position + 1.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(EcellPageInfoFragment.newInstance(
                new TabArgs(1, getString(
                        R.string.page_screen_title), PAGE_FRAGMENT_TAG),
                ecell));
        fragments.add(EcellActivityListFragment.newInstance(
                new TabArgs(2, getString(
                        R.string.activity_screen_title), ACTIVITY_FRAGMENT_TAG),
                ecell));

        fragments.add(EcellTeamFragment.newInstance(
                new TabArgs(3, getString(
                        R.string.team_screen_title), TEAM_FRAGMENT_TAG),
                ecell));
        fragments.add(EcellPracticumFragment.newInstance(
                new TabArgs(4, getString(
                        R.string.practicum_screen_title), OTHER_FRAGMENT_TAG),
                ecell));

        return fragments;
    }

    /**
     * If called before the leader list response, it only stores the ecell, and createFragments
     * later builds the tabs from it.
     */
    public void updateEcell(EcellDataModel.Ecell ecell) {
        this.ecell = ecell;
        if (pagerAdapter != null) {
            // Each index gets a new fragment with the same TabArgs that createFragments used for
            // that position, so titles and tags stay aligned with the tab order.
            pagerAdapter.replaceFragment(0, EcellPageInfoFragment.newInstance(
                    new TabArgs(1, getString(
                            R.string.page_screen_title), PAGE_FRAGMENT_TAG),
                    this.ecell));
            pagerAdapter.replaceFragment(1, EcellActivityListFragment.newInstance(
                    new TabArgs(2, getString(
                            R.string.activity_screen_title), ACTIVITY_FRAGMENT_TAG),
                    this.ecell));
            pagerAdapter.replaceFragment(2, EcellTeamFragment.newInstance(
                    new TabArgs(3, getString(
                            R.string.team_screen_title), TEAM_FRAGMENT_TAG),
                    this.ecell));
            pagerAdapter.replaceFragment(3, EcellPracticumFragment.newInstance(
                    new TabArgs(4, getString(
                            R.string.practicum_screen_title), OTHER_FRAGMENT_TAG),
                    this.ecell));
        }
    }


    /**
     * Shows the progress dialog. It is hidden when the response arrives while the fragment is
     * still added, or when the view is destroyed.
     */
    private void loadTeamList(String Id) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest request = new ApiRequest();
        String url = ApiEndpoints.ecellLeaderListUrl(Id);
        request.setUrl(url);
        request.setMethod(0);
        EcellTeamListNetworkModel networkModel = new EcellTeamListNetworkModel();
        // NetworkManager fills this model, and onTeamListResponse reads it back through getResult.
        request.setResult(networkModel);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onTeamListResponse(request);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(request);

    }
    private void onTeamListResponse(ApiRequest request) {
        // If the fragment has been detached, the response is dropped without building tabs. The
        // dialog is then handled by onDestroyView.
        if (isAdded()) {
            String error = AppUtils2.safeString(request.getErrorMessage());
            EcellTeamListNetworkModel networkModel = (EcellTeamListNetworkModel) request.getResult();
            // Success requires a zero timeout value and a success status. Even then, leaders
            // changes only when the response has leader data.
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                if (networkModel.getEleaderData() != null) {
                    leaders = networkModel.getEleaderData().getmEcellLeaderList().getEcellLeaderViewList();
                }

            } else {
                error = request.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        error = networkModel.getmErrorObj().getmErrorMsg();
                    }
                    // Reports the failure through handleResponseError, but only when a result
                    // model exists.
                    AppUtils.handleResponseError(request, getActivity());
                }
            }
            // Runs after both success and failure, so the tabs appear even when the leader list
            // could not be loaded.
            setupViews();
            hideProgress();
        }
    }
    private void showProgress(String msg) {
        // Skipped when not attached, since a dialog needs a live activity.
        if (isAdded() && getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (isAdded() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Parcelable tab descriptor holding the position-based id, the visible title and the
     * registration tag.
     */
    public static class TabArgs implements Parcelable {
        private int id;
        private String title;
        private String tag;


        public TabArgs(int id, String title, String tag) {
            this.id = id;
            this.title = title;
            this.tag = tag;
        }

        /**
         * Must read the fields in the same order that writeToParcel writes them: id, then title,
         * then tag.
         */
        public TabArgs(Parcel source) {
            this.id = source.readInt();
            this.title = source.readString();
            this.tag = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeString(this.tag);
        }


        /**
         * The static CREATOR lets Parcelable rebuild TabArgs, including from fragment arguments.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new TabArgs(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new TabArgs[size];
            }
        };

        public String getTitle() {
            return title;
        }
    }

}
