/*
 * Shows one ecell's profile page as a tab inside a parent EcellHomeFragment: name, location, cover
 * and logo images, participant avatars, an activate or join button, and a paged list of
 * activities. Loading follows the lifecycle. onCreateView inflates and wires the views,
 * onActivityCreated reads the ecell argument, renders it and requests the student list, and
 * rendering itself requests page 1 of activities. Every server call builds an ApiRequest, runs it
 * through NetworkManager and handles the reply in a callback that checks isAdded before touching
 * views. Picked images, crops, setup edits and activity screens come back through onActivityResult
 * under fixed request codes. Shared state is the current ecell, the cropped bitmaps waiting for
 * upload, userRole, the PageState pagination counters, and the rating fields that the rating
 * dialog fills before submitActivityRating reads them.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.EcellActivityParticipantsListingActivity;
import org.belrenex.learnwise.android.EcellSetUpActivity;
import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.InstituteUserSearchActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellActivityAdapter2;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.CustomEditText;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.customviews.ProfilePicImageContainer;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityViewDetailsNetworkModel;
import org.belrenex.learnwise.android.models.EcellActivityViewModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellNetworkModel;
import org.belrenex.learnwise.android.models.EcellPageInfoActivityListNetworkModel;
import org.belrenex.learnwise.android.models.MetaModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.StudentListNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;
import timber.log.Timber;

/**
 * Implements the adapter's ActivityActionListener, so taps on activity rows come back here to
 * join, withdraw, list participants or open levels. It is also the one click listener for the
 * header controls, and onClick dispatches on view id.
 */
public class EcellPageInfoFragment extends Fragment implements View.OnClickListener, EcellActivityAdapter2.ActivityActionListener {


    /**
     * Set in onCreateView. Every view lookup in this class goes through it.
     */
    private View rootView;
    /**
     * Blocking dialog shown during join, activate, image upload and activity join or leave.
     * showProgress creates it lazily and reuses it afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * Inline bar for activity list loads. showProgressBar caches it and onDestroyView clears it,
     * so a recreated view is looked up afresh.
     */
    private ProgressBar progressBar;
    /**
     * File Uri that the crop activity writes into. startCrop sets it and onActivityResult reads it
     * for request codes 3 and 4; a crop result is ignored while it is still null.
     */
    private Uri cropOutputUri;

    /**
     * The ecell being shown. Each showEcell call with a non-null argument replaces it, and its id
     * drives the activity, join, activate and upload requests.
     */
    private EcellDataModel.Ecell ecell;
    private EcellActivityAdapter2 activitiesAdapter;
    /**
     * Filled by the rating dialog's buttons just before submitActivityRating reads them as request
     * params. Not attended clears rating and comments and sets isAttended to "0"; submit sets "1".
     */
    String rating, comments, isAttended;
    /**
     * Last student list result, kept by handleStudentsResponse.
     */
    private StudentListNetworkModel studentListResponse;
    /**
     * Role name of the current user, copied from whichever participant or student entry carries
     * the user's id. handleStudentsResponse and setActionButton branch on it.
     */
    private String userRole;
    /**
     * Cropped images waiting for upload. uploadEcellImages sends an empty string for whichever one
     * is still null.
     */
    private Bitmap coverBitmap = null;
    private Bitmap logoBitmap = null;
    /**
     * Pagination counters and the in-flight flag shared by the scroll listener,
     * handleActivitiesResponse and updatePagination.
     */
    private PageState pageState = new PageState();

    /**
     * Stores the tab args and the ecell in the arguments bundle, each keyed by a class name.
     * readEcellArgument later reads the ecell back under the same key.
     */
    public static EcellPageInfoFragment newInstance(EcellHomeFragment.TabArgs args, EcellDataModel.Ecell ecell) {
        EcellPageInfoFragment fragment = new EcellPageInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EcellPageInfoFragment.class.getName(), args);
        bundle.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned view.
        rootView = inflater.inflate(R.layout.fragment_ecell_page_info, null, false);
        // bindClickListeners also registers this fragment with the parent, and the cast there
        // throws unless the parent fragment is an EcellHomeFragment.
        bindClickListeners();
        // The adapter exists before any fetch can answer, because showActivities skips all work
        // while the adapter is null.
        setupActivitiesList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, flagged by AppUtils.isUserTypeFour.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), getString(R.string.info_screen));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The ecell must be read before showEcell renders it and starts the
        // first activity fetch, and handleStudentsResponse dereferences the ecell once the student
        // list arrives.
        readEcellArgument();
        showEcell(ecell);
        fetchStudents();
    }

    private void readEcellArgument() {
        // If the arguments lack the ecell, the field stays as it was. showEcell then does nothing
        // and no activity fetch starts.
        if (getArguments() != null && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
            ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        }
    }

    private void bindClickListeners() {
        // All header controls share this fragment as listener. updateIconEdit may later remove the
        // icon's listener again, depending on permission.
        rootView.findViewById(R.id.rel_edit_cover_photo).setOnClickListener(this);
        rootView.findViewById(R.id.rel_ecell_icon).setOnClickListener(this);
        rootView.findViewById(R.id.rel_ecell_activate).setOnClickListener(this);
        rootView.findViewById(R.id.tv_add_activity).setOnClickListener(this);
        rootView.findViewById(R.id.img_edit_cover_photo_right).setOnClickListener(this);
        rootView.findViewById(R.id.fab_ecell_image_edit).setOnClickListener(this);
        rootView.findViewById(R.id.img_edit_ecell).setOnClickListener(this);
        rootView.findViewById(R.id.rel_members_pic_container).setOnClickListener(this);
        ((EcellHomeFragment) getParentFragment()).registerFragment(getClass().getName(), this);
    }

    private void setupActivitiesList() {
        // The layout manager is kept final so the scroll listener below can read its item counts.
        final RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_activities);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter changes don't resize the list view itself.
        mRecyclerView.setHasFixedSize(true);
        activitiesAdapter = new EcellActivityAdapter2(getActivity(), this);
        mRecyclerView.setAdapter(activitiesAdapter);
        // Infinite scroll. When the user scrolls down and the end of the loaded items is visible,
        // the next page is requested unless a load is running or the last page is already loaded.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    // Three counts from the layout manager: children on screen, total items in the
                    // adapter, and the index of the first visible item.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // isLoading blocks a second page request while one is in flight;
                    // handleActivitiesResponse clears it when the response arrives.
                    if (!pageState.isLoading && !isLastPage()) {
                        // The end of the list is visible when the visible count plus the first
                        // index reaches the total. Example: 5 visible, first at 15, 20 loaded
                        // gives 5 + 15 ≥ 20, so a page is fetched.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            // The flag is set before the request so further scroll events during
                            // the fetch don't send the same page twice.
                            setFetching(true);
                            EcellPageInfoFragment.this.showProgressBar("");
                            // The pagination flag true makes the response append to the adapter
                            // instead of replacing it. The date is today in dd-MM-yyyy and the
                            // page is currentPage + 1.
                            fetchActivities(AppUtils.formatCalendar(Calendar.getInstance(), "dd-MM-yyyy"), ecell.getId(), pageState.currentPage + 1, true);
                        }
                    }
                }
            }
        });
    }


    /**
     * Renders an ecell across the page and restarts the activity list at page 1. A null argument
     * leaves both the page and the stored ecell as they were. Called on first load, after setup
     * edits, image upload, activation and join.
     */
    private void showEcell(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            this.ecell = ecell;
            if (this.ecell != null) {
                // Analytics event labelled with the ecell name and id, e.g. "Robotics( Id -42)".
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),
                        getString(R.string.category_data),getString(R.string.action_data),this.ecell.getName() +"( Id -"+this.ecell.getId()+")");
            }
            ((EcellHomeFragment) getParentFragment()).updateEcell(ecell);
            ((TextView) rootView.findViewById(R.id.tv_ecell_name)).setText(ecell.getName());
            // Each updater reads permissions from the same ecell, so control visibility follows
            // the newest permission list.
            showLocation(ecell);
            loadImages(ecell);
            updateActivateButton(ecell);
            updateEditVisibility(ecell);
            updateEcellEditButton(ecell);
            updateAddActivityButton(ecell);
            showParticipants(ecell);
            // Page 1 with pagination false, so the list is replaced and scrolled to the top rather
            // than appended.
            fetchActivities(AppUtils.formatCalendar(Calendar.getInstance(), "dd-MM-yyyy"), this.ecell.getId(), 1, false);
        }
    }

    /**
     * Shows up to four participant avatars plus a member count for the rest, and also records
     * userRole when the current user is among those first four entries.
     */
    private void showParticipants(EcellDataModel.Ecell ecell) {
        if (ecell != null && ecell.getParticipantCount() > 0) {
            if (ecell.getParticipantsListModel() != null && ecell.getParticipantsListModel().getmStudentList() != null) {

                List<String> list = new ArrayList<>();
            // Capped at four entries. Example: participant count 10 with 6 students in the list
            // gives 4 avatars and showJoinedCount(6).
            for (int i = 0; i < ecell.getParticipantsListModel().getmStudentList().size() && i < 4; i++) {
                    list.add(ecell.getParticipantsListModel().getmStudentList().get(i).getmProfilePic());
                    // The role lookup shares the avatar loop, so only the first four entries are
                    // checked here; handleStudentsResponse checks the full list.
                    if(ecell.getParticipantsListModel().getmStudentList().get(i).getmId().equals(AppUtils.getUserId())){
                        userRole = ecell.getParticipantsListModel().getmStudentList().get(i).getmUserRole().getRoleName();
                    }
                }
                rootView.findViewById(R.id.pro_pic_container).setVisibility(View.VISIBLE);
                ((ProfilePicImageContainer) rootView.findViewById(R.id.pro_pic_container)).setImageList(list);
                // Members not shown as avatars. The server's participant count is used here, not
                // the list size.
                showJoinedCount(ecell.getParticipantCount() - list.size());
            }
        } else {
            // Hidden only when the ecell is null or its count is zero. A positive count with a
            // missing list leaves the current visibility unchanged.
            rootView.findViewById(R.id.pro_pic_container).setVisibility(View.GONE);
        }
    }

    /**
     * Zero or a negative number hides both the connecting text and the count; a positive one shows
     * the count followed by the members string.
     */
    private void showJoinedCount(int joinedCount) {
        if (joinedCount > 0) {
            ((TextView) rootView.findViewById(R.id.tv_joined_and)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_ecell_joined_info)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_ecell_joined_info)).setText(joinedCount + getString(R.string.members_ecell));
        } else {
            ((TextView) rootView.findViewById(R.id.tv_joined_and)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tv_ecell_joined_info)).setVisibility(View.GONE);
        }
    }

    private void showLocation(EcellDataModel.Ecell ecell) {
        // Shown as "City, Country". Without a location the previous text stays.
        if (ecell != null && ecell.getLocation() != null) {
            ((TextView) rootView.findViewById(R.id.ecell_location)).setText(ecell.getLocation().getCity() + ", " + ecell.getLocation().getCountry());
        }
    }

    /**
     * Sets visibility of the activate or join button from ecell status and permissions. For a
     * profile-completed ecell it is shown as activate only with ACTIVATE_ECELL. For an activated
     * ecell it is hidden for leaders, members, or anyone whose permission list is not empty; an
     * empty list keeps the current visibility, which handleStudentsResponse may later set to join.
     */
    private void updateActivateButton(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            // The status id is a string, so the enum value is turned into text before comparing.
            // Any other status leaves the button as it is.
            if (ecell.getEcellStatusId().equals("" + StatusTypes.EcellState.ECELL_PROFILE_COMPLETED_STATE.getValue())) {
                if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ACTIVATE_ECELL.getValue())) {
                    showActivateButton();
                } else {
                    rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                }
            } else if (ecell.getEcellStatusId().equals("" + StatusTypes.EcellState.ECELL_ACTIVATED_STATE.getValue())) {
                if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue())) {
                    rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                    return;
                }
                if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue())) {
                    rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                    return;
                }
                if (!ecell.getPermissionListModel().getPermissionList().isEmpty()) {
                    rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The add-activity entry is shown only with ADD_EVENT and hidden for a null ecell.
     */
    private void updateAddActivityButton(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_EVENT.getValue())) {
                rootView.findViewById(R.id.tv_add_activity).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.tv_add_activity).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.tv_add_activity).setVisibility(View.GONE);
        }
    }

    /**
     * The label is also the button's state. resolveActivationAction compares it with the
     * activate-now string to choose between activate and join.
     */
    private void showActivateButton() {
        // isAdded guards getString, which needs an attached fragment.
        if (isAdded()) {
            rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_ecell_activation)).setText(getString(R.string.activate_now));
        }
    }

    /**
     * Same view as the activate button with the join label, so a click on it then resolves to
     * join.
     */
    private void showJoinButton() {
        if (isAdded()) {
            rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_ecell_activation)).setText(getString(R.string.join_text));
        }
    }


    /**
     * Both cover and icon editing depend on the same ECELL_EDIT_PROFILE permission.
     */
    private void updateEditVisibility(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            updateCoverEditVisibility(ecell);
            updateIconEdit(ecell);
        }
    }

    /**
     * With edit permission, an existing cover moves the edit control to the small corner icon,
     * while a missing cover shows the large placeholder edit area. Without permission both are
     * hidden.
     */
    private void updateCoverEditVisibility(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_PROFILE.getValue())) {
                if (ecell.getCoverPhoto() != null && !ecell.getCoverPhoto().isEmpty()) {
                    rootView.findViewById(R.id.rel_edit_cover_photo).setVisibility(View.GONE);
                    rootView.findViewById(R.id.img_edit_cover_photo_right).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.rel_edit_cover_photo).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.img_edit_cover_photo_right).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.rel_edit_cover_photo).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_edit_cover_photo_right).setVisibility(View.GONE);
            }
        }
    }

    private void updateEcellEditButton(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            // The edit button opens the popup menu that leads to the setup screen.
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_PROFILE.getValue())) {
                rootView.findViewById(R.id.img_edit_ecell).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.img_edit_ecell).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without edit permission the click listener is removed, so tapping the logo can't start an
     * image pick even though bindClickListeners set one.
     */
    private void updateIconEdit(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_PROFILE.getValue())) {
                rootView.findViewById(R.id.rel_edit_icon).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rel_ecell_icon).setOnClickListener(this);
            } else {
                rootView.findViewById(R.id.rel_edit_icon).setVisibility(View.GONE);
                rootView.findViewById(R.id.rel_ecell_icon).setOnClickListener(null);
            }
        }
    }

    /**
     * The logo and the cover load independently; either URL may be absent.
     */
    private void loadImages(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            loadImage(ecell.getImage(), (ImageView) rootView.findViewById(R.id.img_logo));
            loadImage(ecell.getCoverPhoto(), (ImageView) rootView.findViewById(R.id.img_cover_photo));
        }
    }

    /**
     * A null or empty URL leaves the current image untouched.
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Picasso loads asynchronously into the view and resizes to a fixed size before
            // display.
            Picasso.with(getActivity()).load(Uri.parse(imageUrl)).resize(614, 874).into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes passed to pickImage decide what the crop is for: 1 for the cover, 2 for
        // the logo.
        switch (v.getId()) {
            case R.id.rel_edit_cover_photo:
            case R.id.img_edit_cover_photo_right:
                pickImage(1);
                break;
            case R.id.rel_ecell_icon:
                pickImage(2);
                break;
            case R.id.rel_members_pic_container:
                // The keyboard is hidden before the search screen opens.
                AppUtils2.hideKeyboard(v);
                openUserSearch(InstituteUserSearchActivity.SearchUserType.USER_SEARCH_ECELL_JOINED_USER);
                break;
            case R.id.img_edit_ecell:
                showEditMenu();
                break;
            case R.id.fab_ecell_image_edit:
                // The floating button is shown only after a crop, and it uploads whichever bitmaps
                // are held.
                saveEcellImages();
                break;
            case R.id.rel_ecell_activate:
                // The same view is either activate or join depending on its current label.
                handleJoinOrActivate();
                break;
            case R.id.tv_add_activity:
                openActivityLevels();
                break;
        }
    }

    private void handleJoinOrActivate() {
        // Any label other than activate-now falls through to join.
        EcellButton action = resolveActivationAction();
        switch (action) {
            case ECELL_JOIN_BTN:
                joinEcell(ecell.getId());
                break;
            case ECELL_ACTIVATION_BTN:
                activateEcell(ecell.getId());
                break;
        }
    }

    private EcellButton resolveActivationAction() {
        EcellButton action;
        // Reads the button text back from the view, so the label must come from showActivateButton
        // or showJoinButton for this to resolve.
        String actionText = ((TextView) rootView.findViewById(R.id.tv_ecell_activation)).getText().toString();
        if (actionText.equals(getString(R.string.activate_now))) {
            action = EcellButton.ECELL_ACTIVATION_BTN;
        } else {
            action = EcellButton.ECELL_JOIN_BTN;
        }
        return action;
    }

    public void openUserSearch(InstituteUserSearchActivity.SearchUserType searchUserType) {
        // Opens the user search screen for the current ecell under request code 10.
        Intent intent = InstituteUserSearchActivity.createIntent(getActivity(), searchUserType, ecell);
        startActivityForResult(intent, 10);
    }

    private void openActivityLevels() {
        // With code 101, onActivityResult notifies the parent and reloads page 1 when the screen
        // returns RESULT_OK.
        startActivityForResult(EcellActivityLevelsContainerActivity.createIntent(getActivity(), ecell), 101);
    }

    /**
     * The parameter is used as the request code (1 cover, 2 logo). When HomeActivity's permission
     * check returns false nothing starts here, and the cast requires the host activity to be a
     * HomeActivity.
     */
    public void pickImage(int resultCode) {
        if (((HomeActivity) getActivity()).requestStoragePermission(getActivity(), resultCode)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), resultCode);
        }
    }

    public void saveEcellImages() {
        // Uploads for the ecell currently shown, using the bitmaps held from earlier crops.
        uploadEcellImages(ecell.getId());
    }

    public void showEditMenu() {
        showPopupMenu();
    }


    private void showPopupMenu() {
        // The popup is anchored to the edit button.
        PopupMenu popup = new PopupMenu(getActivity(), rootView.findViewById(R.id.img_edit_ecell));
        popup.getMenuInflater().inflate(R.menu.ecell_page_edit_menu, popup.getMenu());

        // Every menu item leads to the setup screen with request code 11; the clicked item is not
        // inspected.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openEcellSetup(11, ecell);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Request code 11 brings an edited ecell back to onActivityResult, which re-renders it with
     * showEcell.
     */
    public void openEcellSetup(int resultCode, EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),
                    getString(R.string.edit_category_data),getString(R.string.edit_action_data),this.ecell.getName()+"( Id -"+this.ecell.getId()+")");
        }
        // startActivityForResult runs even when the ecell is null; only the analytics event
        // depends on it.
        startActivityForResult(EcellSetUpActivity.createIntent(getActivity(), ecell), resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {

            if (data == null) {
                // An OK pick without an intent counts as a bad file.
                AppUtils2.showToast(getActivity(), "Invalid File");

            } else {
                Uri inputUri = data.getData();
                // The picked content Uri is resolved through AppUtils. A null result stops the
                // flow without a message.
                Uri uri = AppUtils.resolveImageUri(getActivity(), inputUri);
                if (uri != null) {
                    // Maps the pick code to its crop code: 1 becomes 3 (cover, 16:9) and 2 becomes
                    // 4 (logo, square).
                    int requestCropCode = (requestCode == 1) ? 3 : 4;
                    startCrop(uri, requestCropCode);
                }

            }
        } else if ((requestCode == 3 || requestCode == 4) && resultCode == Activity.RESULT_OK) {
            // The image is read from the file that startCrop created, not from the returned
            // intent, because return-data was false; the intent only has to be non-null.
            if (data != null && cropOutputUri != null) {
                Bitmap bitmap = AppUtils.loadBitmapFromUri(getActivity(), cropOutputUri);
                if (requestCode == 3) {
                    // The bitmap is stored before it is shown, so the upload later sends exactly
                    // what the user sees.
                    setCoverBitmap(bitmap);
                    showCoverPhoto(getCoverBitmap());
                    // The cover now exists locally, so the edit control moves to the corner icon
                    // and the upload button appears.
                    onCoverCropped();
                } else if (requestCode == 4) {
                    setLogoBitmap(bitmap);
                    showLogo(getLogoBitmap());
                    onLogoCropped();
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // getExtras can be null on an OK result, so both checks guard the bundle read.
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey(EcellDataModel.Ecell.class.getName())) {
                    // The setup screen returns the ecell under its class name, the same key
                    // newInstance uses.
                    EcellDataModel.Ecell updatedEcell = (EcellDataModel.Ecell) bundle.get(EcellDataModel.Ecell.class.getName());
                    showEcell(updatedEcell);
                }
            }
        } else if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK && ecell != null) {
            // Activity screens (101 levels, 102 participants) may have changed counts, so the
            // parent is told first and then the list reloads from page 1.
            notifyParentEcellChanged(ecell);
            fetchFirstActivityPage();
        }
    }

    /**
     * The parent passes the ecell on to its activity tab; this needs the parent to be an
     * EcellHomeFragment.
     */
    private void notifyParentEcellChanged(EcellDataModel.Ecell updatedEcell) {
        ((EcellHomeFragment) getParentFragment()).updateActivityFragment(updatedEcell);
    }

    /**
     * Starts the system crop intent with shape extras and an output file on external storage, and
     * returns true once it has started. It returns false for a null uri, or when no app handles
     * the action, which also shows a toast.
     */
    private boolean startCrop(Uri uri, int resultCode) {

        boolean performRequestCrop = false;
        try {
            if (uri != null) {

                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(uri, "image/*");
                applyCropExtras(resultCode, cropIntent);
                // With return-data false the cropped image goes to the EXTRA_OUTPUT file rather
                // than into the result intent.
                cropIntent.putExtra("return-data", false);


                // A createNewFile failure is only logged; the Uri is still passed to the crop
                // activity.
                File file = createImageFile("CROP_");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("IO", String.valueOf(e));
                    AppUtils2.log("io", e.getMessage());
                }

                // Stored before the crop starts because onActivityResult reads it back for codes 3
                // and 4.
                cropOutputUri = Uri.fromFile(file);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                startActivityForResult(cropIntent, resultCode);
                performRequestCrop = true;
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e("IO", String.valueOf(anfe));
            AppUtils2.showToast(getActivity(), "Whoops - your device doesn't support the crop action!");
        }
        return performRequestCrop;
    }

    private void applyCropExtras(int resultCode, Intent cropIntent) {
        // Any code other than 3 or 4 adds no crop extras.
        switch (resultCode) {
            case 3:
                applyCoverCropExtras(cropIntent);
                break;
            case 4:
                applyLogoCropExtras(cropIntent);
                break;
        }
    }

    /**
     * Cover crop: 16:9 aspect, output size from dimension resources, scaling allowed.
     */
    private Intent applyCoverCropExtras(Intent cropIntent) {
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 16);
        cropIntent.putExtra("aspectY", 9);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.ecell_cover_image_size_width));
        cropIntent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.ecell_cover_image_size_height));
        return cropIntent;
    }

    /**
     * Logo crop: square, with the same dimension used for both sides.
     */
    private Intent applyLogoCropExtras(Intent cropIntent) {
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.ecell_logo_image_size));
        cropIntent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.ecell_logo_image_size));
        return cropIntent;
    }

    /**
     * Builds a time-stamped jpg path in a folder at the external storage root; a null or empty
     * prefix becomes "IMG_". Example: prefix "CROP_" gives CROP_<current millis>.jpg.
     */
    private File createImageFile(String imageName) {
        File file = null;
        if (imageName == null || "".equalsIgnoreCase(imageName)) {
            imageName = "IMG_";
        }
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!mediaStorageDir.exists()) {
            // mkdir creates only the last folder. A failure just means no log line, and the file
            // path is still returned.
            if (mediaStorageDir.mkdir()) {
                AppUtils2.log(mediaStorageDir.getAbsolutePath() + " directory created");
            }
        }
        // Names differ by the millisecond timestamp, so repeated crops get separate files.
        file = new File(mediaStorageDir, imageName + System.currentTimeMillis() + ".jpg");
        // An existing file of the same name is deleted and recreated empty before reuse.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("createNewFile: ", String.valueOf(e));
            }
        }
        return file;
    }


    private void setCoverBitmap(Bitmap bitmap) {
        // Held until upload so that both images can be sent in one request.
        coverBitmap = bitmap;
    }

    private void showCoverPhoto(Bitmap bitmap) {
        // A null bitmap (a failed decode) leaves the old cover on screen.
        if (bitmap != null) {
            ((ImageView) rootView.findViewById(R.id.img_cover_photo)).setImageBitmap(bitmap);
        }
    }


    private void setLogoBitmap(Bitmap bitmap) {
        logoBitmap = bitmap;
    }

    private void showLogo(Bitmap bitmap) {
        // A null bitmap leaves the old logo on screen.
        if (bitmap != null) {
            ((ImageView) rootView.findViewById(R.id.img_logo)).setImageBitmap(bitmap);
        }
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Matches the layout updateCoverEditVisibility uses when a stored cover exists, then reveals
     * the upload button.
     */
    private void onCoverCropped() {
        rootView.findViewById(R.id.rel_edit_cover_photo).setVisibility(View.GONE);
        rootView.findViewById(R.id.img_edit_cover_photo_right).setVisibility(View.VISIBLE);
        setEditImageVisible(true);
    }

    private void onLogoCropped() {
        setEditImageVisible(true);
    }

    /**
     * The upload button's visibility follows crops (shown) and a successful upload (hidden).
     */
    private void setEditImageVisible(boolean show) {
        if (show) {
            rootView.findViewById(R.id.fab_ecell_image_edit).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.fab_ecell_image_edit).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((EcellHomeFragment) getParentFragment()).unregisterFragment(getClass().getName());
    }

    //-------------------------------------------------Upload Images-----------------------------------------------------------

    private void uploadEcellImages(String ecellId) {
        // Both images go in one request under "cover_image" and "profile_image". A missing bitmap
        // is sent as an empty string, and the others are encoded with AppUtils2.encodeBitmap.
        showProgress(getString(R.string.loading_msg));
        Map<String, String> images = new HashMap<>();
        if (coverBitmap != null) {
            images.put("cover_image", AppUtils2.encodeBitmap(coverBitmap));
        } else {
            images.put("cover_image", "");
        }
        if (logoBitmap != null) {
            images.put("profile_image", AppUtils2.encodeBitmap(logoBitmap));
        } else {
            images.put("profile_image", "");
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.updateEcellProfileImageUrl(ecellId));
        apiRequest.setMethod(2);
        apiRequest.setResult(new EcellNetworkModel());
        apiRequest.setParams(images);
        // The callback calls handleImageUploadResponse, which checks attachment before touching
        // views.
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleImageUploadResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Once the fragment is detached nothing runs, including hiding the dialog. Success needs no
     * timeout and a success status, and then the returned ecell is rendered and the upload button
     * hidden. Otherwise the server's error message, when present, replaces the request's own
     * message in a Snackbar.
     */
    private void handleImageUploadResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            hideProgress();
            EcellNetworkModel response = (EcellNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEcellDataModel() != null) {
                    showFetchedEcell(response.getmEcellDataModel().getEcell());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (response != null && response.getmErrorObj() != null) {
                    errorMessage = response.getmErrorObj().getmErrorMsg();
                }
                showError(errorMessage, getString(R.string.retry));
            }
        }
    }


    /**
     * After showEcell re-renders the page, the upload button is hidden.
     */
    private void showFetchedEcell(EcellDataModel.Ecell ecell) {
        showEcell(ecell);
        setEditImageVisible(false);
    }


    /**
     * Activation is addressed by ecell id in the URL and sends no params.
     */
    private void activateEcell(String ecellId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.activateEcellUrl(ecellId));
        apiRequest.setMethod(2);
        apiRequest.setResult(new EcellNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleActivateResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Same success and error handling as the image upload. A successful activation re-renders the
     * ecell and informs the parent.
     */
    private void handleActivateResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            hideProgress();
            EcellNetworkModel response = (EcellNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEcellDataModel() != null) {
                    showActivatedEcell(response.getmEcellDataModel().getEcell());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (response != null && response.getmErrorObj() != null) {
                    errorMessage = response.getmErrorObj().getmErrorMsg();
                }
                showError(errorMessage, getString(R.string.retry));
            }
        }
    }


    /**
     * Used by both activate and join: re-renders the page and tells the parent so its activity tab
     * sees the new status.
     */
    private void showActivatedEcell(EcellDataModel.Ecell ecell) {
        showEcell(ecell);
        notifyParentEcellChanged(ecell);
    }

    /**
     * Unlike activate, the ecell id goes in the body as "ecell_id".
     */
    private void joinEcell(String ecellId) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("ecell_id", ecellId);
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.joinEcellMemberUrl());
        apiRequest.setMethod(1);
        apiRequest.setResult(new EcellNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleJoinResponse(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Handled like activation. On success the new ecell and its permissions decide the button's
     * next state.
     */
    private void handleJoinResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            hideProgress();
            EcellNetworkModel response = (EcellNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEcellDataModel() != null) {
                    showActivatedEcell(response.getmEcellDataModel().getEcell());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (response != null && response.getmErrorObj() != null) {
                    errorMessage = response.getmErrorObj().getmErrorMsg();
                }
                showError(errorMessage, getString(R.string.retry));
            }
        }
    }

//------------------------------------------------Activities-----------------------------------------------------------

    private void fetchActivities(String currentDate, final String ecellId, final int currentPage, final boolean isPagination) {
        // Requests one page of activities for the ecell as of a date. The bar is shown here only
        // when the fragment is visible; the scroll listener shows it itself.
        if (isAdded() && isVisible()) {
            showProgressBar(getString(R.string.loading_msg));
        }
        ApiRequest apiRequest = new ApiRequest();
        List<ApiEndpoints.QueryParam> queryParamList = new ArrayList<>();
        queryParamList.add(new ApiEndpoints.QueryParam("ecell_id", ecellId));
        queryParamList.add(new ApiEndpoints.QueryParam("date", currentDate));
        queryParamList.add(new ApiEndpoints.QueryParam("page", "" + currentPage));
        apiRequest.setUrl(ApiEndpoints.ecellActivityUrl() + ApiEndpoints.buildQueryString(queryParamList));
        apiRequest.setMethod(0);
        // The path carries a "-pagination" or "-new" tag, which handleActivitiesResponse reads
        // back to choose between appending and replacing.
        apiRequest.setPath(paginationTag(isPagination));
        apiRequest.setResult(new EcellPageInfoActivityListNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // After the list is handled, the same page is requested again through
                // refreshActivities, and that second response only drives the rating prompts.
                handleActivitiesResponse(request);
                refreshActivities("", ecellId, currentPage, isPagination);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Synchronized on the fragment, so list responses are processed one at a time.
     */
    private synchronized void handleActivitiesResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            EcellPageInfoActivityListNetworkModel response = (EcellPageInfoActivityListNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEventsDataList() != null && response.getmEventsDataList().getEventListModel() != null) {
                    // Pagination is updated before the items are shown, so isLastPage already
                    // reflects the new page.
                    updatePagination(response.getmEventsDataList().getEventListModel().getMetaModel());
                    showActivities(response.getmEventsDataList().getEventListModel().getEventList(),isPaginationTag(request.getPath()));
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (response != null) {
                    errorMessage = (response.getmErrorObj() != null) ? response.getmErrorObj().getmErrorMsg() : errorMessage;
                    // AppUtils handles the error response for this request before the message is
                    // shown.
                    AppUtils.handleResponseError(request, getActivity());
                }
                showError(errorMessage, "");
            }
            // Cleared on both success and failure, so scrolling again can retry a page that
            // failed.
            setFetching(false);
            hideProgressBar();
        }
    }

    private boolean isLeader() {
        // False with no ecell; otherwise true only with LEADER_ECELL.
        return (ecell != null) ? AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue()) : false;
    }

    private boolean isMember() {
        // False with no ecell; otherwise true only with ECELL_MEMBER.
        return (ecell != null) ? AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue()) : false;
    }


    /**
     * A pagination page is bound and appended with no empty check. A first page replaces the
     * items, allows delete only for DELETE_EVENT holders, and scrolls to the top. An empty or null
     * first page shows the empty frame instead.
     */
    private void showActivities(List<EcellActivityViewModel> activities, boolean isPagination) {
        if (activitiesAdapter != null) {
            if (isPagination) {
                bindActivities(activities);
                activitiesAdapter.addItems(activities);
            } else if (activities != null && !activities.isEmpty()) {
                setEmptyState(false);
                bindActivities(activities);
                activitiesAdapter.setItems(activities, canDeleteEvent());
                RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_activities);
                mRecyclerView.scrollToPosition(0);
            } else {
                setEmptyState(true);
            }
        }
    }


    /**
     * Fetches the member list once per view creation. The handler uses it to find the current
     * user's role and to choose activate, join or hidden for the header button.
     */
    private void fetchStudents() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.ecellMemberListUrl(""));
        request.setMethod(0);
        request.setResult(new StudentListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleStudentsResponse(apiRequest);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Walks the list until the current user is found, then sets the button from the ecell status:
     * hidden when activated, activate when profile completed, hidden otherwise. An
     * internal-advisor role already in userRole hides the button and stops the walk. Each earlier
     * entry that matches neither shows the join button, so a user absent from the list ends with
     * join visible.
     */
    private void handleStudentsResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils2.log(request.getErrorMessage());
            studentListResponse = (StudentListNetworkModel) request.getResult();
            // Success needs no timeout and a non-null success status before the list is read.
            if (request.getTimeout() == 0 && studentListResponse.getmStatus() != null && studentListResponse.getmStatus().ismIsSuccess()) {
                if (studentListResponse != null && studentListResponse.getmStudentsListModel() != null && studentListResponse.getmStudentsListModel().getmStudentListData() != null) {
                    for(int i=0; i<studentListResponse.getmStudentsListModel().getmStudentListData().getmStudentList().size(); i++)
                    if(studentListResponse.getmStudentsListModel().getmStudentListData().getmStudentList().get(i).getmId().equals(AppUtils.getUserId())){
                        userRole = studentListResponse.getmStudentsListModel().getmStudentListData().getmStudentList().get(i).getmUserRole().getRoleName();
                        if (ecell.getEcellStatusId().equals("" + StatusTypes.EcellState.ECELL_ACTIVATED_STATE.getValue())) {
                            rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                        }else if (ecell.getEcellStatusId().equals("" + StatusTypes.EcellState.ECELL_PROFILE_COMPLETED_STATE.getValue())) {
                            showActivateButton();
                       }else{
                            rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                        }
                        break;
                    }else if(userRole != null && !userRole.isEmpty() && userRole.equals(getString(R.string.internal_advisor))){
                        rootView.findViewById(R.id.rel_ecell_activate).setVisibility(View.GONE);
                        break;
                    }else{
                        showJoinButton();
                    }
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (studentListResponse != null && studentListResponse.getmErrorObj() != null) {
                    // On failure the message is taken from the error field map under
                    // "errorMessage" and only logged, not shown.
                    errorMessage = "" + studentListResponse.getmErrorObj().getmErrorFieldList().get("errorMessage");
                }
                Timber.v(errorMessage);
            }
        }
    }


    private boolean canDeleteEvent() {
        // Passed to the adapter when a first page is set, so rows can offer delete.
        return ecell != null && AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.DELETE_EVENT.getValue());
    }

    private void bindActivities(List<EcellActivityViewModel> activities) {
        // Each activity is bound in place; the same objects then go to the adapter.
        for (int i = 0; i < activities.size(); i++) {
            EcellActivityViewModel activity = activities.get(i);
            bindActivity(activity);
        }
    }

    /**
     * Fills the display-only fields of one activity before the adapter sees it: seats, color,
     * dates, status text and avatars, then the past flag, and last the action button.
     */
    private void bindActivity(EcellActivityViewModel activity) {
        computeRemainingSeats(activity);
        setDayTypeColor(activity);
        formatStartDate(activity);
        formatEndDate(activity);
        setDateStatusText(activity);
        loadParticipantImages(activity);
        setPastEventFlag(activity);
        bindPlaceholder(activity);
        setActionButton(activity);
    }

    private void bindPlaceholder(EcellActivityViewModel activity) {
    }

    // Loads the activity list again to ask for a rating of completed activities the user took part in
    private void refreshActivities(String currentDate, String ecellId, int currentPage, boolean isPagination) {
        // Builds the same request as fetchActivities, including its pagination tag, and differs
        // only in the response handler.
        if (isAdded() && isVisible()) {
            showProgressBar(getString(R.string.loading_msg));
        }
        ApiRequest apiRequest = new ApiRequest();
        List<ApiEndpoints.QueryParam> queryParamList = new ArrayList<>();
        queryParamList.add(new ApiEndpoints.QueryParam("ecell_id", ecellId));
        queryParamList.add(new ApiEndpoints.QueryParam("date", currentDate));
        queryParamList.add(new ApiEndpoints.QueryParam("page", "" + currentPage));
        apiRequest.setUrl(ApiEndpoints.ecellActivityUrl() + ApiEndpoints.buildQueryString(queryParamList));
        apiRequest.setMethod(0);
        apiRequest.setPath(paginationTag(isPagination));
        apiRequest.setResult(new EcellPageInfoActivityListNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleActivitiesPage(request);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Leaves the adapter and pageState alone. On success every returned activity goes through the
     * rating check.
     */
    private void handleActivitiesPage(ApiRequest request) {
        if (isAdded()) {
            AppUtils2.log(request.getErrorMessage());
            EcellPageInfoActivityListNetworkModel response = (EcellPageInfoActivityListNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEventsDataList() != null && response.getmEventsDataList().getEventListModel() != null) {
                    markActivitiesForRating(response.getmEventsDataList().getEventListModel().getEventList());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                if (response != null) {
                    errorMessage = (response.getmErrorObj() != null) ? response.getmErrorObj().getmErrorMsg() : errorMessage;
                    AppUtils.handleResponseError(request, getActivity());
                }
                showError(errorMessage, "");
            }
            hideProgressBar();
        }
    }

    /**
     * Opens one dialog for each qualifying activity, so several can stack on screen.
     */
    private void markActivitiesForRating(List<EcellActivityViewModel> activities) {
        for (int i = 0; i < activities.size(); i++) {
            EcellActivityViewModel activity = activities.get(i);
            showRatingDialog(activity);
        }
    }

    private void showRatingDialog(final EcellActivityViewModel model) {

        // Only activities that are completed, not closed, and whose join status is approved or
        // going live can be rated.
        boolean canRate = (model.getActivityStatusType() == StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue() && !model.getIsClosedActivity() &&
                (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_APPROVED.getValue() || model.getActivityJoinStatus() == StatusTypes.JoiningStatus.GOING_LIVE.getValue()));

        if (canRate) {
            final Dialog ratingDialog = new Dialog(getContext());
            ratingDialog.setContentView(R.layout.dialog_ecell_activity_rating);
            // Not cancelable, so the dialog stays until "not attended" or a valid submit dismisses
            // it.
            ratingDialog.setCancelable(false);
            final RelativeLayout closeContainer = ratingDialog.findViewById(R.id.event_configuration_close_event);
            final RatingBar ratingBar = ratingDialog.findViewById(R.id.activity_rating_bar);
            final CustomEditText commentText = ratingDialog.findViewById(R.id.close_event_comment);

            ((CustomButton) ratingDialog.findViewById(R.id.attended)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Attended" only reveals the rating and comment area; nothing is sent until
                    // submit.
                    closeContainer.setVisibility(View.VISIBLE);
                }
            });

            ((CustomButton) ratingDialog.findViewById(R.id.notAttended)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Not attended" sends at once with null rating and comments and isAttended
                    // "0".
                    rating = null;
                    comments = null;
                    isAttended = "0";
                    closeContainer.setVisibility(View.GONE);
                    submitActivityRating(model.getId());
                    ratingDialog.dismiss();

                }
            });

            ((CustomTextView) ratingDialog.findViewById(R.id.close_activity_name)).setText(model.getName() + "?");
            ((CustomTextView) ratingDialog.findViewById(R.id.activity_name)).setText(model.getName());

            ((CustomButton) ratingDialog.findViewById(R.id.submit_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero stars blocks submission with a toast and keeps the dialog open.
                    if (ratingBar.getRating() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.rate_comment_error_text), Toast.LENGTH_SHORT).show();
                    } else {
                        // Rounded to a whole number: 3.5 stars becomes "4" and 2.4 becomes "2".
                        // The comment is trimmed.
                        rating = String.valueOf(Math.round(ratingBar.getRating()));
                        comments = commentText.getText().toString().trim();
                        isAttended = "1";
                        submitActivityRating(model.getId());
                        ratingDialog.dismiss();
                    }
                }
            });
            // Full width, with height from the content.
            ratingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ratingDialog.show();
        }
    }

    /**
     * Reads the shared rating fields, so they must be set before the call. Null values go into the
     * map as they are.
     */
    private void submitActivityRating(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("rating", rating);
        params.put("comments", comments);
        params.put("is_attended", isAttended);
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        request.setUrl(ApiEndpoints.closeEcellActivityUrl(activityId));
        request.setMethod(1);
        // A plain NetworkModel is enough because only the status and the error are read.
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager
                .ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleRatingResponse(apiRequest);
            }
        });

        new NetworkManager().execute(request);
    }

    /**
     * Success shows a toast; failure runs AppUtils' error handling and shows a Snackbar.
     */
    private void handleRatingResponse(ApiRequest request) {
        if (isAdded()) {
            AppUtils2.log(request.getErrorMessage());
            NetworkModel networkModel = request.getResult();
            if (request.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                AppUtils2.showToast(getActivity(), getString(R.string.submitted_successfully));
            } else {
                String errorMessage = request.getErrorMessage();
                if (networkModel != null) {
                    errorMessage = networkModel.getmErrorObj() != null ? networkModel.getmErrorObj().getmErrorMsg() : errorMessage;
                    AppUtils.handleResponseError(request, getActivity());
                }
                showError(errorMessage, "");
            }
        }
    }

    /**
     * Picks the label, colors and adapter state of one activity's button from the viewer's
     * standing and the join status. Members, leaders who pass isUserTypeFour, and users whose role
     * equals the e_member string get the join-flow states. Everyone else gets the leader's
     * participants-list state.
     */
    private void setActionButton(EcellActivityViewModel model) {
        if (isMember() || (isLeader() && AppUtils.isUserTypeFour(getActivity()))) {
            // A past activity that was never requested offers the participant list instead of
            // attend.
            if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue() && model.isViewIsPastEvent()) {
                model.setViewEventActionBtnText(getString(R.string.view_participants_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.attend_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.WATITING_FOR_APPROVAL.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.waiting_for_approval_text));
                model.setViewEventActionBtnColor("#ffffff");
                model.setViewEventActionBtnTextColor("#80929292");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_WATITING_FOR_APPROVAL);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_APPROVED.getValue() && model.getActivityStatusType() == StatusTypes.ActivityStatus.UPCOMING_ACTIVITY.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.withdraw));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_JOIN_APPROVED);
            }else if(model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue() && model.getActivityStatusType() == StatusTypes.ActivityStatus.ONGOING_ACTIVITY.getValue()){
                model.setViewEventActionBtnText(getString(R.string.attend_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_JOIN_DECLINE);
            }else if(model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue()){
                model.setViewEventActionBtnText(getString(R.string.attend_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_JOIN_DECLINE);
            } else {
                model.setViewEventActionBtnText(getString(R.string.view_participants_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY);
            }
        }else if (!isMember() && userRole != null && userRole.equals(getString(R.string.e_member))) {
            if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue() && model.isViewIsPastEvent()) {
                model.setViewEventActionBtnText(getString(R.string.view_participants_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.attend_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.WATITING_FOR_APPROVAL.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.waiting_for_approval_text));
                model.setViewEventActionBtnColor("#ffffff");
                model.setViewEventActionBtnTextColor("#80929292");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_WATITING_FOR_APPROVAL);
            } else if (model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_APPROVED.getValue() && model.getActivityStatusType() == StatusTypes.ActivityStatus.UPCOMING_ACTIVITY.getValue()) {
                model.setViewEventActionBtnText(getString(R.string.withdraw));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_JOIN_APPROVED);
            }else if(model.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue()){
                model.setViewEventActionBtnText(getString(R.string.attend_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_JOIN_DECLINE);
            } else {
                model.setViewEventActionBtnText(getString(R.string.view_participants_text));
                model.setViewEventActionBtnColor("#50e3c2");
                model.setViewEventActionBtnTextColor("#ffffff");
                model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_MEMBER_NOT_REQUESTED_JOIN_PAST_ATIVITY);
            }
        } else {
            // Leaders not of user type four, and anyone without a matching role, only see the
            // participant list.
            model.setViewEventActionBtnText(getString(R.string.view_participants_text));
            model.setViewEventActionBtnColor("#50e3c2");
            model.setViewEventActionBtnTextColor("#ffffff");
            model.setViewEventActionBtnState(EcellActivityAdapter2.ActivityActionState.ECELL_LEADER_VIEW_PARTICIPANTS_LIST);
        }
    }

    private void computeRemainingSeats(EcellActivityViewModel activity) {
        // Clamped at zero: 10 seats with 12 joined gives 0, and 10 with 7 joined gives 3.
        int seats = activity.getNoOfSeats() - activity.getJoinedMemberCount();
        activity.setRemainingSeats(seats <= 0 ? 0 : seats);
    }


    private void formatStartDate(EcellActivityViewModel activity) {
        // Parses the server form yyyy-MM-dd HH:mm:ss and renders it with pattern EEE, MMM dd,
        // yyyy, a weekday and month-name label.
        Calendar startDate = AppUtils.parseCalendar(activity.getStartDate(), "yyyy-MM-dd HH:mm:ss");
        activity.setViewStartDate(AppUtils.formatCalendar(startDate, "EEE, MMM dd, yyyy"));
    }

    private void formatEndDate(EcellActivityViewModel activity) {
        // The end date becomes the completed-date label, in the same format as the start date.
        Calendar endDate = AppUtils.parseCalendar(activity.getEndDate(), "yyyy-MM-dd HH:mm:ss");
        activity.setViewEventCompletedDate(AppUtils.formatCalendar(endDate, "EEE, MMM dd, yyyy"));
    }

    private void setDayTypeColor(EcellActivityViewModel activity) {
        // The color comes only from the activity status type.
        activity.setDayTypeColorCode(AppUtils.getCategoryColor(activity.getActivityStatusType()));
    }

    private void setDateStatusText(EcellActivityViewModel activity) {
        // The status label comes from AppUtils.getPracticumLabel for the status type.
        activity.setViewEventDateStatusText(AppUtils.getPracticumLabel(activity.getActivityStatusType(), getContext()));
    }

    private void loadParticipantImages(EcellActivityViewModel activity) {
        if (activity.getParticipantsListModel() != null && activity.getParticipantsListModel().getmStudentList() != null) {
            List<String> imageList = new ArrayList<>();
            // Up to four participant pictures, as in the page header.
            for (int i = 0; i < activity.getParticipantsListModel().getmStudentList().size() && i < 4; i++) {
                imageList.add(activity.getParticipantsListModel().getmStudentList().get(i).getmProfilePic());
            }
            activity.setViewParticipantsImageList(imageList);
        }
    }

    private void setPastEventFlag(EcellActivityViewModel activity) {
        // Past means completed and nothing else; ongoing activities are not past.
        if (activity.getActivityStatusType() == StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue()) {
            activity.setPastEvent(true);
        } else {
            activity.setPastEvent(false);
        }
    }

    /**
     * The list and the empty frame are never shown together.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            rootView.findViewById(R.id.rel_empty_frame).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recycler_activities).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rel_empty_frame).setVisibility(View.GONE);
            rootView.findViewById(R.id.recycler_activities).setVisibility(View.VISIBLE);
        }
    }

    private String paginationTag(boolean isPagination) {
        // Gives "-pagination" or "-new".
        return new StringBuilder().append("-").append((isPagination) ? "pagination" : "new").toString();
    }

    private boolean isPaginationTag(String path) {
        // Any path containing "pagination" counts as a paged request.
        return path.contains("pagination");
    }

    private boolean isLastPage() {
        // Equality test: with currentPage 3 and totalPages 3 no further page is requested.
        return pageState.totalPages == pageState.currentPage;
    }

    /**
     * utility methods
     **/
    public void updatePagination(MetaModel meta) {
        // A null meta leaves pagination unchanged.
        if (meta != null) {
            if (pageState == null) {
                pageState = new PageState();
            }
            // Server values replace the local counters, so a page the server resolved differently
            // is not assumed.
            pageState.currentPage = meta.getmPagination().getCurrentPage();
            pageState.totalPages = meta.getmPagination().getTotalPage();
            // Also cleared here, so a successful page clears the flag even before the handler
            // does.
            setFetching(false);
        }
    }

    private void setFetching(boolean isFetching) {
        if (pageState != null) {
            pageState.isLoading = isFetching;
        }
    }

    protected void showProgress(String message) {
        // Without an activity no dialog is created or shown.
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }


    protected void hideProgress() {
        // Dismisses but keeps the dialog for reuse by the next showProgress.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressBar(String message) {
        // The bar is looked up once per view and cached; the message argument is not displayed.
        if (progressBar == null) {
            progressBar = rootView.findViewById(R.id.ProgressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // A null bar means it was never shown for this view, so there is nothing to hide.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showError(String errorMessage, String actionBtnText) {
        // A null message shows "Error". The Snackbar is anchored to the page's co_page_info view.
        Snackbar.make(rootView.findViewById(R.id.co_page_info), errorMessage == null ? "Error" : errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed with the view so it doesn't outlive the window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The next showProgressBar looks the bar up again in the new view.
        progressBar = null;
    }

    @Override
    public void onActivityClickAt(EcellActivityListModel.Activity activity, int position) {
        // A null row is ignored; otherwise the join goes out with the row position for the later
        // update.
        if (activity != null) {
            joinActivity(activity.getId(), position);
        }
    }

    @Override
    public void onActivityActionAt(EcellActivityListModel.Activity activity, int position) {
        // Withdraw always asks for confirmation first.
        confirmWithdraw(activity, position);
    }

    @Override
    public void onActivityAction(EcellActivityListModel.Activity activity) {
        // The listing opens under code 102, which reloads the list when it returns RESULT_OK.
        openParticipantsListing(activity);
    }

    @Override
    public void onActivityDetailAt(EcellActivityListModel.Activity activity, int position) {
        if(activity.getActivityJoinStatus() != StatusTypes.JoiningStatus.GOING_LIVE.getValue()){
        }
    }

    @Override
    public void onActivityClick(EcellActivityListModel.Activity activity) {
        // Opens levels for that activity under code 101, which reloads the list when it returns
        // RESULT_OK.
        openActivityLevelsFor(activity);
    }

    private void openParticipantsListing(EcellActivityListModel.Activity activity) {
        startActivityForResult(EcellActivityParticipantsListingActivity.createIntent(getActivity(), activity, ecell),102);
    }

    private void openActivityLevelsFor(EcellActivityListModel.Activity activity) {
        startActivityForResult(EcellActivityLevelsContainerActivity.createIntent(getActivity(), activity,ecell),101);
    }

    private void confirmWithdraw(final EcellActivityListModel.Activity activity, final int position) {
        // Shows a yes/no confirmation with fixed title text and the withdraw message.
        final ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance("Withdraw from activity!", getString(R.string.withdraw_msg), getString(R.string.yes_btn_text), getString(R.string.no_btn_text));
        confirmationDialog.show(getActivity().getSupportFragmentManager(), "deleteConfirmTag");
        confirmationDialog.setListener(new ConfirmationDialog.ConfirmationListener() {

            @Override
            public void onLeftClick() {
                // onLeftClick only dismisses the dialog without sending anything.
                confirmationDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                // Leaving uses the row position so the reply can update that row in place.
                leaveActivity(activity.getId(),position);
                confirmationDialog.dismiss();
            }
        });
    }


    /**
     * Posts to the leave-activity endpoint. It shares its response handler
     * with joinActivity, which sends the same key "ecell_activity_id".
     */
    private void leaveActivity(String ecellActivityId, final int position) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("ecell_activity_id",ecellActivityId);
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.leaveActivityUrl());
        apiRequest.setMethod(1);
        apiRequest.setResult(new EcellActivityViewDetailsNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // The position is carried through the callback so the returned activity replaces
                // the right row.
                handleActivityDetails(request, position);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    /**
     * Same request shape as leaveActivity, sent to the join endpoint.
     */
    private void joinActivity(String ecellActivityId, final int position) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<>();
        params.put("ecell_activity_id",ecellActivityId);
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.joinActivityUrl());
        apiRequest.setMethod(1);
        apiRequest.setResult(new EcellActivityViewDetailsNetworkModel());

        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                handleActivityDetails(request, position);
            }
        });
        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }


    /**
     * On success the returned activity replaces the row at the original position and the server
     * message is shown as a toast. The dialog is hidden on both outcomes, but only while the
     * fragment is attached.
     */
    private void handleActivityDetails(ApiRequest request, int position) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            EcellActivityViewDetailsNetworkModel response = (EcellActivityViewDetailsNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (response.getmEcellActivityDetailsData() != null && response.getmEcellActivityDetailsData().getmEvent() != null) {
                    refreshActivity(response.getmEcellActivityDetailsData().getmEvent(), position);
                    AppUtils2.showToast(getActivity(), response.getmStatus().getmServerMessage());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                errorMessage = (response != null && response.getmErrorObj() != null) ? response.getmErrorObj().getmErrorMsg() : errorMessage;
                showError(errorMessage, "RETRY");
            }
            hideProgress();
        }
    }

    private void refreshActivity(EcellActivityViewModel activity, int position) {
        // After the row is updated, the parent is told using the current ecell, not the returned
        // activity.
        updateActivityItem(activity,position);
        notifyParentEcellChanged(ecell);
    }

    private void updateActivityItem(EcellActivityViewModel activity, int position) {
        // The activity is bound first, so its display fields are filled before the adapter draws
        // the row.
        if(activitiesAdapter != null && activity != null){
            bindActivity(activity);
            activitiesAdapter.updateItem(activity, position);
        }
    }

    /**
     * Public entry for a pull-to-refresh style reload of page 1.
     */
    public void onRefresh(){
        fetchFirstActivityPage();
    }

    private void fetchFirstActivityPage() {
        // Without an ecell there is no id to query, so nothing is fetched.
        if(ecell != null) {
            fetchActivities(AppUtils.formatCalendar(Calendar.getInstance(), "dd-MM-yyyy"), ecell.getId(), 1, false);
        }
    }


    /**
     * Data models
     **/
    class PageState {
        /**
         * currentPage starts at 1, matching the first fetch; totalPages stays 0 until
         * updatePagination runs.
         */
        int currentPage = 1, totalPages;
        /**
         * True while a page request is in flight; setFetching and updatePagination set it.
         */
        boolean isLoading;
    }


}
