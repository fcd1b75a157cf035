/*
 * Shows one batch, looked up by the uid passed in the arguments, along with the student's course
 * list and a notification badge in the options menu. bindViews finds the views and then starts two
 * independent requests, one for batch details and one for the course list. The batch callback
 * fills batchId, courseId and baselineAttempted, fills the course views, and wires the attend
 * buttons. Tapping attending either opens the baseline questions dialog, whose onSubmitted
 * callback then joins the batch, or joins directly; the join response puts MyCoursesFragment in
 * frame_container. The binding and requests run again on every onResume and on each local refresh
 * broadcast, and each response handler checks isAdded before touching the UI.
 */
package org.belrenex.learnwise.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters2.CourseListAdapter;
import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.models.CourseListNetworkModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.NotificationCountNetworkModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesUidModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;
import app.logging.ErrorLogger;

/**
 * Implements the baseline dialog's listener so that the dialog can hand control back through
 * onSubmitted, which then joins the batch.
 */
public class AllCoursesFragment2 extends Fragment implements BaseLineQuestionsDialog.OnSubmitListener  {

    /**
     * Holds the most recent course list response, replaced on each onCourseListResponse.
     */
    CourseListNetworkModel courseList;
    /**
     * Holds the most recent batch details response, replaced on each onBatchDetailsResponse,
     * including failed ones.
     */
    BatchesUidModel batchDetails;
    private CourseListAdapter coursesAdapter;
    /**
     * The MyCoursesFragment that replaces this screen in frame_container after a join or a
     * not-attending tap; it is cleared in onDestroyView and onDestroy.
     */
    private MyCoursesFragment contentFragment;
    /**
     * Created anew on each attending tap; it is dismissed by showBaselineQuestions or at the end
     * of onJoinBatchResponse.
     */
    private ProgressDialog progressDialog;

    private View rootView;
    private Button joinButton, attendingButton, notAttendingButton;
    private TextView studentCountText, batchDurationText, screenTitle, courseTitle, courseDescription;
    private EditText batchUidField;
    private ImageView courseImage, facultyImage, dialogFacultyImage;
    private RecyclerView coursesRecyclerView;
    /**
     * batchId, courseId and baselineAttempted are filled only by a successful batch details
     * response; joinBatch and onSubmitted read them afterwards.
     */
    private Integer batchId;
    private String batchUid, batchName, courseId;
    private boolean baselineAttempted;
    private TextView dialogFacultyName;
    /**
     * Cached badge value; it is read only when the menu is built, so a change is shown only after
     * invalidateOptionsMenu.
     */
    private int notificationCount=0;
    private int courseTypeId;

    /**
     * On each refresh broadcast, rebinds the views, which resets the course list and refetches the
     * batch and courses, and also refetches the notification count.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindViews();
            fetchNotificationCount();
        }
    };

    /**
     * A null or empty URL leaves the view's current drawable unchanged; otherwise Picasso loads
     * the image, using group_6 both while loading and on error.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getContext()).load(Uri.parse(imageUrl)).placeholder(R.drawable.group_6).error(R.drawable.group_6).into(imageView);
        }
    }



    /**
     * Builds a request with the result model already set so that NetworkManager can fill it, and
     * routes the reply to onNotificationCountResponse.
     */
    private void fetchNotificationCount() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.NOTIFICATION_COUNT));
        request.setMethod(0);
        request.setResult(new NotificationCountNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onNotificationCountResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * A reply counts as success only when the request did not time out (timeout 0) and the status
     * flag is true. On failure, the log message starts from the request's error text and is
     * replaced by the server's error message when an error object came back.
     */
    private void onNotificationCountResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if(isAdded()) {
            NotificationCountNetworkModel result = (NotificationCountNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && result.getmStatus().ismIsSuccess()) {
                if (result.getNotificationCountData() != null) {

                    setNotificationCount(result.getNotificationCountData().getNotificationCount());
                    // Makes the activity rebuild its menu, which calls onCreateOptionsMenu and
                    // redraws the badge from the new count.
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                String errorMess = getString(R.string.error_txt) + request.getErrorMessage();
                if (result != null) {
                    if (result.getmErrorObj() != null) {
                        // The shared error handler runs only when the server returned an error
                        // object, not for timeouts alone.
                        AppUtils.handleResponseError(request, getActivity());
                        errorMess = getString(R.string.error_txt) + result.getmErrorObj().getmErrorMsg();

                    }
                }
                ErrorLogger.tag("NotificationCountRequestApi");
                ErrorLogger.warn(errorMess);
            }
        }
    }

    private void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;

    }


    /**
     * Called only because onCreateView calls setHasOptionsMenu(true); the badge is drawn from the
     * cached notificationCount.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_menu, menu);
        updateNotificationMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Replaces the item's action view with the custom badge layout every time the menu is built. A
     * count of 3 shows the text "3", and a count of 0 or less hides the badge. Clicks go to the
     * custom action view, so the listener is attached there.
     */
    private void updateNotificationMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_notification);

        MenuItemCompat.setActionView(menuItem, R.layout.menu_notificaiton_layout);

        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(menuItem);

        TextView notificationCountText = relativeLayout.findViewById(R.id.tv_navmenu_title);

        if (notificationCount > 0)
        {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(notificationCount+"");
        }
        else
        {
            notificationCountText.setVisibility(View.GONE);
        }


        MenuItemCompat.getActionView(menuItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the item and the view guard blocks repeat taps; the item stays
                // disabled until the menu is inflated again.
                menuItem.setEnabled(false);
                AppUtils2.preventDoubleClick(v);
                openNotifications();
            }
        });
    }


    private void openNotifications() {
        Intent notificationsIntent=new Intent(getActivity(),NotificationActivity.class);
        startActivity(notificationsIntent);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_courses, null, false);

        // getArguments() must be non-null here; the keys are the batchUid and batchName string
        // resources, and a missing key leaves the field null.
        batchUid = getArguments().getString(getString(R.string.batchUid));
        batchName = getArguments().getString(getString(R.string.batchName));
        // Without this call the fragment's menu, and so the notification badge, would never be
        // created.
        setHasOptionsMenu(true);
        // onResume calls bindViews again, so on first display the batch and course requests are
        // sent once from here and once from onResume.
        bindViews();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with IllegalStateException rather than letting a null context reach later
        // getContext() calls.
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
    }

    /**
     * Runs from onCreateView, onResume and the refresh receiver. Each run creates a new adapter,
     * so the course list stays empty until the new response arrives. It also shows the uid in a
     * disabled, grey field, disables the join button, and then sends both fetches, whose replies
     * may arrive in either order.
     */
    private void bindViews() {
        setupRecyclerView();
        courseImage = rootView.findViewById(R.id.img_course);
        courseTitle = rootView.findViewById(R.id.tv_course_title);
        courseDescription = rootView.findViewById(R.id.tv_course_description);
        attendingButton = rootView.findViewById(R.id.attending);
        notAttendingButton = rootView.findViewById(R.id.notAttending);
        batchUidField = rootView.findViewById(R.id.batch_uid);
        joinButton = rootView.findViewById(R.id.join_button);
        screenTitle = rootView.findViewById(R.id.tv_screen_title);
        studentCountText = rootView.findViewById(R.id.tv_no_of_students);
        batchDurationText = rootView.findViewById(R.id.batch_duration);
        facultyImage = rootView.findViewById(R.id.img_faculty);
        screenTitle.setText(batchName);
        joinButton.setEnabled(false);
        batchUidField.setEnabled(false);
        batchUidField.setText(batchUid);
        batchUidField.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
        batchUidField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinButton.setTextColor(ContextCompat.getColor(getContext(), R.color.rating_green));
            }
        });
        fetchBatchDetails(batchUid);
        fetchCourseList();

    }

    /**
     * Called only from a successful batch details response, so the buttons have no listeners until
     * the batch has loaded. For example, if the course type is 1 and the baseline has not been
     * attempted, the baseline dialog opens; for any other type, or once the baseline is attempted,
     * the batch is joined directly.
     */
    private void setupButtons(final Integer batchId, final String course_id, final Integer course_type_id, final Boolean baselineAttampted) {
        attendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the branch, so both paths must dismiss it:
                // showBaselineQuestions does so immediately and the join path does so in
                // onJoinBatchResponse.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.loading_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                if(!baselineAttempted && 1==course_type_id){
                    showBaselineQuestions();
                }else{
                    joinBatch(batchId, course_id);
                }
            }
        });

        notAttendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notAttendingButton.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
                contentFragment = new MyCoursesFragment();
                // Swaps in MyCoursesFragment without adding the transaction to the back stack.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, contentFragment).commit();
            }
        });
    }

    private void showBaselineQuestions() {
        // Dismissed first so that the loading spinner does not stay behind the baseline dialog.
        progressDialog.dismiss();
        // Passing this fragment as the listener makes the dialog's submit call onSubmitted, which
        // continues with the join.
        BaseLineQuestionsDialog baseLineQuestionsDialog = new BaseLineQuestionsDialog(this);
        baseLineQuestionsDialog.show(getFragmentManager(), "BaseLineQuestionsFragment");
    }

    /**
     * Sends batch_id and course_id as parameters with method code 1 and routes the reply to
     * onJoinBatchResponse. batchId must be non-null because of toString, which holds only after
     * batch details have loaded.
     */
    private void joinBatch(final Integer batchId, final String course_id) {
        ApiRequest request = new ApiRequest();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer" + getString(R.string.space) + AppUtils2.getPreference(LearnWiseApplication.getAppContext(),
                "user_token"));

        headers.put("Accept", getString(R.string.accept_json));

        Map<String, String> params = new HashMap<>();
        params.put("batch_id", batchId.toString());
        params.put("course_id", course_id);
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.JOIN_BATCH_UID));
        request.setMethod(1);
        request.setResult(new NetworkModel());
        request.setParams(params);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onJoinBatchResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * On success it shows the server message and moves to MyCoursesFragment. On failure with a
     * server error object it shows that message and also moves to MyCoursesFragment. A failure
     * with no result at all shows nothing. The progress dialog is dismissed only while the
     * fragment is still added.
     */
    public void onJoinBatchResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if(isAdded()) {
            NetworkModel result = request.getResult();
            if (request.getTimeout() == 0 && result.getmStatus().ismIsSuccess()) {
                showSnackbar(result.getmStatus().getmServerMessage(), "");
                contentFragment = new MyCoursesFragment();
                getFragmentManager().beginTransaction().replace(R.id.frame_container, contentFragment).commit();
            } else {
                String errorMess = request.getErrorMessage();
                if (result != null) {
                    if (result.getmErrorObj() != null) {
                        errorMess=result.getmErrorObj().getmErrorMsg();
                        contentFragment = new MyCoursesFragment();
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, contentFragment).commit();
                    }
                    AppUtils.handleResponseError(request, getActivity());
                    showSnackbar(errorMess, "");
                }
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for the batch by its uid; the reply goes to onBatchDetailsResponse.
     */
    private void fetchBatchDetails(String uid) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.batchByUidUrl(uid));
        request.setMethod(0);
        request.setResult(new BatchesUidModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onBatchDetailsResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * On success with data it stores the ids and the baseline flag before setupButtons, because
     * the attend click and onSubmitted read those fields. It then fills the course views, the
     * student count, the start date and the faculty image. On failure it logs under the
     * batchUniqueId tag and shows a snackbar only when the server returned an error object.
     */
    private void onBatchDetailsResponse(ApiRequest request) {

        if(isAdded()) {
            batchDetails = (BatchesUidModel) request.getResult();
            if (request.getTimeout() == 0 && batchDetails.getmStatus().ismIsSuccess()) {
                if (batchDetails.getBatchesdata() != null) {
                    courseId = batchDetails.getBatchesdata().getCourseId();
                    batchId = batchDetails.getBatchesdata().getBatchId();
                    baselineAttempted=batchDetails.getBatchesdata().getBaslineAttempted();
                    populateCourseInfo(batchDetails);
                    // True only for exactly one student, which takes the singular string; 0 and 2
                    // or more use the plural string.
                    if (batchDetails.getBatchesdata().getApprovedStudentsList().size() <= 1 && batchDetails.getBatchesdata().getApprovedStudentsList().size() != 0) {
                        studentCountText.setText(batchDetails.getBatchesdata().getApprovedStudentsList().size() + " " + getContext().getString(R.string.student_enrolled));
                    } else {
                        studentCountText.setText(batchDetails.getBatchesdata().getApprovedStudentsList().size() + " " + getContext().getString(R.string.students_enrolled));
                        courseTypeId=batchDetails.getBatchesdata().getCourseData().getCourseTypeId();
                    }
                    // The start date must be in yyyy-MM-dd form; formatDate re-renders it as MMM
                    // dd, yyyy.
                    batchDurationText.setText(formatDate(batchDetails.getBatchesdata().getStartDate()));
                    setupButtons(batchId, courseId, batchDetails.getBatchesdata().getCourseData().getCourseTypeId(), batchDetails.getBatchesdata().getBaslineAttempted());
                    loadProfileImage(facultyImage, batchDetails.getBatchesdata().getFacultyData().getProfilePic());
                    setupFacultyClick(batchDetails);
                }
            } else {
                String errorMess = getString(R.string.error_txt) + request.getErrorMessage();
                if (batchDetails != null) {
                    if (batchDetails.getmErrorObj() != null) {
                        errorMess = getString(R.string.error_txt) + batchDetails.getmErrorObj().getmErrorMsg();
                        showSnackbar(errorMess, getString(R.string.retry));
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag(getString(R.string.batchUniqueId));
                ErrorLogger.warn(errorMess);
            }
        }
    }
    /**
     * The listener captures this response, so the dialog shows the faculty from the response that
     * wired it.
     */
    private void setupFacultyClick(final BatchesUidModel result) {
        facultyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFacultyDialog(result);
            }
        });
    }

    /**
     * Builds a title-less dialog with the faculty's name and picture. The width and height are set
     * after show so that the dialog spans the full width and wraps its content.
     */
    private void showFacultyDialog(BatchesUidModel result) {
        Dialog dialog = new Dialog(getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.faculty_list_block);

        String fullName=null;
        if (result.getBatchesdata() != null) {
             fullName = result.getBatchesdata().getFacultyData().getFirstName()+" "+ result.getBatchesdata().getFacultyData().getLastName();
        }
        dialogFacultyImage = (RoundedImageView) dialog.findViewById(R.id.image);
        dialogFacultyName = dialog.findViewById(R.id.text);

        // Checking the first name matters because string concatenation turns a null first name
        // into the literal text null.
        if(result.getBatchesdata().getFacultyData().getFirstName()!=null && fullName!=null) {
            dialogFacultyName.setText(fullName);
        }
        loadProfileImage(dialogFacultyImage, result.getBatchesdata().getFacultyData().getProfilePic());
         dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Works like loadImage but uses the profile placeholder; a null or empty URL leaves the view
     * unchanged.
     */
    private void loadProfileImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Uri uri=Uri.parse(imageUrl);
            Picasso.with(getContext()).load(uri).placeholder(R.drawable.ic_profile_placeholder_copy_12).error(R.drawable.ic_profile_placeholder_copy_12).into(imageView);
        }
    }


    /**
     * Parses the server date with pattern yyyy-MM-dd and formats it with MMM dd, yyyy.
     */
    private String formatDate(String dateToFormat) {
        return AppUtils.formatCalendar(AppUtils.parseCalendar(dateToFormat, "yyyy-MM-dd"), "MMM dd, yyyy");
    }

    private void populateCourseInfo(BatchesUidModel result) {
        loadImage(courseImage, result.getBatchesdata().getCourseData().getCourseImage());
        courseTitle.setText(result.getBatchesdata().getCourseData().getCourseName());
        // The description arrives as HTML and is rendered as styled text, not shown as raw tags.
        courseDescription.setText(Html.fromHtml(result.getBatchesdata().getCourseData().getCourseDescription()));

    }

    /**
     * Shows the progress bar before the request; onCourseListResponse hides it on both success and
     * failure.
     */
    private void fetchCourseList() {
        rootView.findViewById(R.id.mProgressBar).setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.allCoursesForStudentUrl());
        request.setMethod(0);
        request.setResult(new CourseListNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onCourseListResponse(request);
            }
        });
        new NetworkManager().execute(request);
    }

    private void onCourseListResponse(ApiRequest request) {
       if(isAdded()) {
            courseList = (CourseListNetworkModel) request.getResult();
            if (request.getTimeout() == 0 && courseList.getmStatus().ismIsSuccess()) {
                // An empty list leaves the adapter that bindViews just created empty.
                if (!courseList.getmDataList().getmCourseListModel().getmCourseList().isEmpty()) {
                    coursesAdapter.setCourses(courseList.getmDataList().getmCourseListModel().getmCourseList());
                }
            } else {
                String errorMess = getString(R.string.error_txt) + request.getErrorMessage();
                if (courseList != null) {
                    if (courseList.getmErrorObj() != null) {
                        errorMess = getString(R.string.error_txt) + courseList.getmErrorObj().getmErrorMsg();
                        showSnackbar(errorMess, getString(R.string.retry));
                    }
                    AppUtils.handleResponseError(request, getActivity());
                }
                ErrorLogger.tag(getString(R.string.allCourseApi));
                ErrorLogger.warn(errorMess);
            }
            hideProgress();

        }
    }

    /**
     * Creates a new adapter on every call, which drops any previously shown courses; the adapter
     * also receives this fragment.
     */
    private void setupRecyclerView() {
        coursesRecyclerView = rootView.findViewById(R.id.all_courses_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        coursesRecyclerView.setLayoutManager(layoutManager);
        coursesRecyclerView.setHasFixedSize(true);
        coursesAdapter = new CourseListAdapter(getActivity(), this);
        coursesRecyclerView.setAdapter(coursesAdapter);
    }

    protected void hideProgress() {
        // Guarded because a late response may arrive after the fragment has been detached.
        if(isAdded())
        rootView.findViewById(R.id.mProgressBar).setVisibility(View.GONE);
    }

    protected void showSnackbar(String message, String actionName) {
        String msg = message;
        // A null message, such as a missing server error text, falls back to Error.
        if (msg == null) {
            msg = "Error";
        }
        Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds and refetches on every return to the screen, so the batch, the courses and the
        // badge reflect the latest server state.
        bindViews();
        fetchNotificationCount();
        registerRefreshReceiver();
        LearnWiseApplication learnWiseApplication = LearnWiseApplication.getInstance();
        learnWiseApplication.logScreenView(AppUtils.isUserTypeFour(getActivity()), "Course Listing Screen");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rebuilds the activity menu as this fragment's menu contributor goes away.
        getActivity().invalidateOptionsMenu();
        contentFragment=null;
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so
        // calling this after onStop already did is harmless.
        unregisterRefreshReceiver();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentFragment=null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops refresh broadcasts while the screen is not visible; onResume registers again.
        unregisterRefreshReceiver();
    }

    /* Reloads the screen when a batch listing refresh is broadcast */
    private void registerRefreshReceiver() {
        // Unregistering first keeps exactly one registration if onResume runs twice with no onStop
        // in between.
        unregisterRefreshReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("auto-refresh-batch-listing"));
    }
    private void unregisterRefreshReceiver(){
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Joins the batch whatever Boolean the dialog reports, using the ids stored by the batch
     * details response.
     */
    @Override
    public void onSubmitted(Boolean isBaseLineSubmitted) {
        baselineAttempted=isBaseLineSubmitted;
        joinBatch(batchId,courseId);
    }
}
