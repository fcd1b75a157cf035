/*
 * Shows one e-cell activity and lets the user act on it: attend, withdraw, delete, publish, edit,
 * open the participants list, and upload or download an assignment file. newInstance puts the
 * activity and its ecell into the arguments. onCreateView binds them, and onResume refetches the
 * activity details and the leader list so that bindEcellActivity can bind again with server data.
 * bindEcellActivity is the hub: it fills text and images, requests the current user's submission,
 * sets upload visibility, and then picks the join bar's look through setupJoinState,
 * handleJoinState and resolveJoinState. Requests go through ApiRequest and NetworkManager; each
 * response handler checks isAdded before touching views, and all of them share one lazily created
 * ProgressDialog.
 */
package org.belrenex.learnwise.android.ecell;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.DownloadService;
import org.belrenex.learnwise.android.EcellActivityLevelsContainerActivity;
import org.belrenex.learnwise.android.EcellActivityParticipantsListingActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.activities.EcellDownloadFeatureActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.customviews.ProfilePicImageContainer;
import org.belrenex.learnwise.android.fragments.AssignmentUploadFragment;
import org.belrenex.learnwise.android.models.DownloadSingleFileModel;
import org.belrenex.learnwise.android.models.EcellActivityDetailsNetworkModel;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityType;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellLeader;
import org.belrenex.learnwise.android.models.EcellTeamListNetworkModel;
import org.belrenex.learnwise.android.models.GetAssignmentResponseModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.AssignmentDownloadHelper;
import org.belrenex.learnwise.android.utility.ProgressRequestBody;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Implements OnClickListener so initViews can register this fragment for several views, with
 * onClick dispatching on the view id. It implements ProgressListener so that onProgress can move
 * the shared progress dialog.
 */
public class EcellActivityDetailsFragment extends Fragment implements View.OnClickListener, ProgressRequestBody.ProgressListener {

    /**
     * Values passed to ApiRequest.setMethod: fetch 0, update 1, delete 3. updateStatus passes 2
     * directly rather than through a named constant.
     */
    public final int fetchRequestType = 0;
    public final int deleteRequestType = 3;
    public final int updateRequestType = 1;
    /**
     * Caps how many profile pictures loadParticipantPictures hands to the avatar strip. With 12
     * participants, only the first 8 URLs are passed.
     */
    private final int maxVisibleAvatars = 8;
    /**
     * Request code for startActivityForResult when openParticipants opens the participants
     * listing.
     */
    private final int participantsRequestCode = 10;
    /**
     * Request code openFilePicker uses for the system chooser.
     */
    final int fileChooserRequestCode = 1;
    EcellActivityListModel.Activity activityModel = new EcellActivityListModel.Activity();
    /**
     * downloadUrl is the only extra startDownloadService sends to DownloadService. userRoleText is
     * written by resolveRole from the leader list.
     */
    String downloadUrl, userRoleText;
    /**
     * Created on the first showProgress call and reused by every request on this screen.
     * hideProgress and onProgress act on this same instance.
     */
    private ProgressDialog progressDialog;
    private View rootView;
    private EcellActivityListModel.Activity activity;
    private EcellDataModel.Ecell ecell;
    /**
     * bindActivityDetails sets activityId and resourcePath, and the tv_Eleader and tv_student
     * clicks send them as extras. currentUserId is set only when the logged-in user is among the
     * activity's participants. currentUserRole comes from the ecell's participant list. userTypeId
     * is read from preferences in onCreateView.
     */
    private String activityId, currentUserId, currentUserRole, resourcePath, userTypeId;
    /**
     * Copied from the activity on each bind. updateUploadVisibility shows the upload row only
     * while it is above zero.
     */
    private int joinedMemberCount;
    /**
     * Set to true by a successful join response and read once by setupJoinState, which logs the
     * join event and clears it. Later rebinds therefore do not log again.
     */
    private boolean joinRequested;
    /**
     * Id returned by AssignmentDownloadHelper.enqueueDownload. The receiver compares completed
     * downloads against it.
     */
    private long downloadId;
    /**
     * submissionId, originalFileName, marks and remarks are overwritten by bindAssignment. While
     * originalFileName stays empty, downloadIfPresent makes no request.
     */
    private String submissionId = "";
    private String originalFileName = "";
    private String marks = "";
    private String remarks = "";
    // file upload view
    private CustomTextView fileNameText;
    private CustomTextView marksText;
    private CustomTextView remarksText;
    private CustomButton addDocButton;
    /**
     * Fires for every download the system completes, not only ours. Matching the broadcast id
     * against downloadId limits the toast to the file this screen enqueued.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                Toast.makeText(context, getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Stores both models under "event_info_tag" and "ecell_info". readArguments binds nothing
     * unless both keys are present.
     */
    public static EcellActivityDetailsFragment newInstance(EcellActivityListModel.Activity ecellActivity,
                                                           EcellDataModel.Ecell ecell) {
        EcellActivityDetailsFragment ecellActivityFragment = new EcellActivityDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("event_info_tag", ecellActivity);
        args.putParcelable("ecell_info", ecell);
        ecellActivityFragment.setArguments(args);
        return ecellActivityFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecell_activity_details_screen, null, false);
        // Read before readArguments runs, because binding reaches updateUploadVisibility, which
        // compares this value.
        userTypeId = AppUtils2.getPreference(getActivity(), "user_type_id_tag");
        // initViews must come first: it wires listeners and fills the file-view fields that
        // binding and the assignment response write to.
        initViews();
        readArguments();
        return rootView;
    }

    /**
     * Shows the upload row and the my-assignments label only when all of these hold: the given id
     * equals the logged-in user's id, the activity is joined, userTypeId is "4", joinedMemberCount
     * is above zero, and the status type is COMPLETED_ACTIVITY or ONGOING_ACTIVITY. The two
     * branches differ only in which status they accept. A null id, or any other status such as
     * upcoming, hides both views.
     */
    public void updateUploadVisibility(String currentUserId) {
        if (currentUserId != null && currentUserId.equals(AppUtils.getUserId()) && activity.isJoined() &&
                userTypeId.equals("4") && activity != null &&
                joinedMemberCount > 0 && StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue() == activity.getActivityStatusType()) {
            rootView.findViewById(R.id.ll_upload_file).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_my_assignments).setVisibility(View.VISIBLE);
        } else if (currentUserId != null && currentUserId.equals(AppUtils.getUserId()) && activity.isJoined()
                && userTypeId.equals("4") && activity != null && joinedMemberCount > 0 &&
                StatusTypes.ActivityStatus.ONGOING_ACTIVITY.getValue() == activity.getActivityStatusType()) {
            rootView.findViewById(R.id.ll_upload_file).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_my_assignments).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_upload_file).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_my_assignments).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every start, so returning to this screen refetches the user's submission. The
     * download receiver is registered here and removed in onStop, so it only listens while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        if (activity != null && !activity.getParticipantsListModel().getmStudentList().isEmpty()) {
            // Scans the activity's participants for the logged-in user. Each match stores the id
            // and starts one assignment request.
            for (int i = 0; i < activity.getParticipantsListModel().getmStudentList().size(); i++) {
                if (activity.getParticipantsListModel().getmStudentList().get(i).getmId().equals(AppUtils.getUserId())) {
                    currentUserId = activity.getParticipantsListModel().getmStudentList().get(i).getmId();
                    loadAssignment(activity, currentUserId);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that was never
        // registered would throw.
        if (downloadCompleteReceiver != null) {
            unregisterReceiver(downloadCompleteReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any visible progress dialog before the view goes away, so it does not outlive
        // the screen that opened it.
        hideProgress();
        super.onDestroyView();
    }

    /**
     * originalFileName is non-empty only after bindAssignment has seen a submission. Before that,
     * a tap on the file name does nothing.
     */
    private void downloadIfPresent() {
        if (!originalFileName.isEmpty()) {
            downloadAssignmentFile();
        }
    }

    /**
     * Asks the server for the submission file's details using submissionId, then hands the
     * response to AssignmentDownloadHelper, which queues the system download. The id it returns is
     * kept so the receiver can match the completion broadcast.
     */
    private void downloadAssignmentFile() {
        ApiRequest apiRequest = new ApiRequest();
        String url = ApiEndpoints.ecellActivityAssignmentFileUrl(submissionId);
        apiRequest.setUrl(url);
        apiRequest.setMethod(fetchRequestType);
        apiRequest.setResult(new DownloadSingleFileModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                AppUtils2.log(request.getErrorMessage());
                if (isAdded()) {
                    DownloadSingleFileModel response = (DownloadSingleFileModel) request.getResult();
                    // Success needs getTimeout() to be 0 and the response status to report
                    // success; every response handler in this class uses the same test.
                    if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                        downloadId = AssignmentDownloadHelper.enqueueDownload(response, getActivity());
                    } else {
                        String errorMessage = request.getErrorMessage();
                        // A server error message, when the response carries one, replaces the
                        // request's own error text in the toast.
                        errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() :
                                errorMessage;
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view, then refetches both the activity details and the leader list each
        // time the fragment resumes. On first display the leader request repeats the one
        // readArguments already started.
        LearnWiseApplication.getInstance()
                .logScreenView(AppUtils.isUserTypeFour(getActivity()), getString(R.string.ecell_activity_details_screen_name));
        // Both fields stay null when the arguments lacked either key, and then no request is made.
        if (activity != null) {
            loadActivityDetails(activity.getId());
        }
        if (ecell != null) {
            loadEleaderList(ecell.getId());
        }
    }

    /**
     * Both keys must be present and both parcelables non-null; otherwise the screen stays unbound,
     * and onResume's null checks skip its requests too.
     */
    private void readArguments() {
        if (getArguments() != null && getArguments().containsKey("event_info_tag") &&
                getArguments().containsKey("ecell_info")) {
            this.activity = getArguments().getParcelable("event_info_tag");
            this.ecell = getArguments().getParcelable("ecell_info");
            if (this.activity != null && this.ecell != null) {
                bindEcellActivity(ecell, activity);
                loadEleaderList(ecell.getId());
            }
        }
    }

    private void initViews() {
        // The join text, publish, back and edit views route to this fragment's onClick.
        rootView.findViewById(R.id.tv_join_txt).setOnClickListener(this);
        rootView.findViewById(R.id.tv_publish).setOnClickListener(this);
        rootView.findViewById(R.id.img_navigation_back).setOnClickListener(this);
        rootView.findViewById(R.id.img_edit_icon).setOnClickListener(this);
        // file view
        fileNameText = rootView.findViewById(R.id.tv_file_name);
        marksText = rootView.findViewById(R.id.tv_assignment_marks);
        remarksText = rootView.findViewById(R.id.tv_assignment_remarks);
        addDocButton = rootView.findViewById(R.id.addDoc);
        // With no transformation method, the button shows its text exactly as set rather than
        // transformed by the theme, for example upper-cased.
        addDocButton.setTransformationMethod(null);
        addDocButton.setOnClickListener(this);
        // add on click listener to participants list
        rootView.findViewById(R.id.rel_participants_details).setOnClickListener(this);
        // Opens EcellDownloadFeatureActivity with the resource path, activity id, a counter of 0
        // and the ecell. The tv_student listener below sends the same extras except for the
        // user-type text. preventDoubleClick is applied first to guard against a double tap.
        rootView.findViewById(R.id.tv_Eleader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.preventDoubleClick(v);
                Intent intent = new Intent(getContext(), EcellDownloadFeatureActivity.class);
                intent.putExtra(getString(R.string.resource_path), resourcePath);
                intent.putExtra(getString(R.string.activity_id), activityId);
                intent.putExtra(getString(R.string.counter), 0);
                intent.putExtra(getString(R.string.user_type), getString(R.string.eleader_text));
                intent.putExtra(getString(R.string.ecell_Info), ecell);
                getContext().startActivity(intent);
            }
        });
        // Same as the tv_Eleader listener, but the user-type extra is the emember text.
        rootView.findViewById(R.id.tv_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.preventDoubleClick(v);
                Intent intent = new Intent(getContext(), EcellDownloadFeatureActivity.class);
                intent.putExtra(getString(R.string.resource_path), resourcePath);
                intent.putExtra(getString(R.string.activity_id), activityId);
                intent.putExtra(getString(R.string.counter), 0);
                intent.putExtra(getString(R.string.user_type), getString(R.string.emember_text));
                intent.putExtra(getString(R.string.ecell_Info), ecell);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * The guard tests the fields, not the parameters, so nothing is bound until readArguments has
     * stored both models. After that, each call replaces the fields with the passed ecell and
     * activity and rebinds the whole screen.
     */
    private void bindEcellActivity(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity ecellActivity) {
        if (this.activity != null && this.ecell != null) {
            this.ecell = ecell;
            this.activity = ecellActivity;
            bindActivityDetails(ecellActivity);
            // Must be set before updateUploadVisibility below, which reads it.
            joinedMemberCount = ecellActivity.getJoinedMemberCount();
            if (this.activity != null && !this.activity.getParticipantsListModel().getmStudentList().isEmpty()) {
                // Each participant matching the logged-in user starts a loadAssignment request;
                // the submission is bound later, when the response arrives.
                for (int i = 0; i < this.activity.getParticipantsListModel().getmStudentList().size(); i++) {
                    if (this.activity.getParticipantsListModel().getmStudentList().get(i).getmId().equals(AppUtils.getUserId())) {
                        currentUserId = this.activity.getParticipantsListModel().getmStudentList().get(i).getmId();
                        loadAssignment(this.activity, currentUserId);
                    }
                }
            }
            // If the user was never found among the participants, currentUserId is still null and
            // the upload row is hidden.
            updateUploadVisibility(currentUserId);
            // Runs last, so the join bar reflects the activity just bound.
            setupJoinState(ecell, ecellActivity);
        }
    }

    public void openFilePicker() {
        // Accepts any MIME type and only openable content, wrapped in a chooser. The result comes
        // back under fileChooserRequestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_file)),
                    fileChooserRequestCode);
        } catch (ActivityNotFoundException ex) {
            Log.e(getString(R.string.io_exception), String.valueOf(ex));
            Toast.makeText(getActivity(), R.string.install_file_manager_msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void startDownloadService() {
        // Sends downloadUrl to DownloadService as the url extra.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra(getString(R.string.url), downloadUrl);
        getActivity().startService(intent);
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registers through the host activity, so it needs the fragment to be attached.
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

    private boolean hasStoragePermission() {
        // Checks only WRITE_EXTERNAL_STORAGE. Both the upload button and the file-name link use it
        // before acting.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private String formatDateRange(String startTime, String endTime) {
        // Builds formatDateTime(start), then the space, to and space strings, then
        // formatDateTime(end), with the at string placed between date and time on each side.
        return formatDateTime(startTime, getString(R.string.at)) + getString(R.string.space) + getString(R.string.to) +
                getString(R.string.space) + formatDateTime(endTime, getString(R.string.at));
    }

    /**
     * Input must match yyyy-MM-dd HH:mm:ss. Seconds are dropped, so a time ending in 14:05:59
     * shows as 14:05.
     */
    public String formatDateTime(String dateTime, String at) {
        Calendar calendar = AppUtils.parseCalendar(dateTime, "yyyy-MM-dd HH:mm:ss");
        String monthDate = AppUtils.formatCalendar(calendar, "MMM dd");
        String time = AppUtils.formatCalendar(calendar, "HH:mm");
        // Joins the month-day text, the given at word and the hour-minute text, separated by the
        // space resource.
        return monthDate + getString(R.string.space) + at + getString(R.string.space) + time;
    }

    /**
     * Does nothing for a null ecell. Otherwise it may log a pending join, finds the user's role in
     * the ecell, updates the edit controls, and then either resolves the join bar or hides it
     * before updating the pending-members badge.
     */
    private void setupJoinState(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        if (ecell != null) {
            // Only true right after a successful join response; clearing it keeps the analytics
            // event to one per join.
            if (null != activity && joinRequested) {
                joinRequested = false;
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),
                        getString(R.string.ecell_activity_joined_category), getString(R.string.ecell_activity_joined_message),
                        ecell.getName() + "( Id -" + ecell.getId()
                                + ")");
            }
            // If the user appears more than once in the list, the last match's role name wins. If
            // they are not listed, currentUserRole keeps its earlier value.
            if (ecell.getParticipantsListModel() != null && ecell.getParticipantsListModel().getmStudentList() != null) {
                for (int i = 0; i < ecell.getParticipantsListModel().getmStudentList().size(); i++) {
                    if (ecell.getParticipantsListModel().getmStudentList().get(i).getmId().equals(AppUtils.getUserId())) {
                        currentUserRole = ecell.getParticipantsListModel().getmStudentList().get(i).getmUserRole().getRoleName();
                    }
                }
            }
            updateEditControls(ecell);
            // When a role is known but none of the three conditions hold, the join bar keeps
            // whatever visibility it already had. Only a null role hides it here.
            if (currentUserRole != null) {
                if (AppUtils.hasPermission(this.ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue()) ||
                        AppUtils.hasPermission(this.ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue()) ||
                        (currentUserRole.equals(getString(R.string.e_member)) && AppUtils.isUserTypeFour(getActivity()))) {
                    handleJoinState(ecell, activity);
                }
            } else {
                rootView.findViewById(R.id.rel_join_layout).setVisibility(View.GONE);
            }
            // Runs whether or not the join bar was updated.
            updatePendingMembers(ecell, activity);
        }
    }

    /**
     * Fills every detail view from the model. A null activity leaves the screen as it was.
     */
    private void bindActivityDetails(EcellActivityListModel.Activity activity) {
        if (activity != null) {
            setLevel(activity.getLevelName());
            setActivityType(activity.getActivityType());
            loadCoverPhoto(activity.getCoverPhoto());
            loadLogo(activity.getLogo());
            setTitle(activity.getName());
            // Stores the path and id that the download entry points send as extras.
            rememberResourcePath(activity.getResourcePath());
            rememberActivityId(activity.getId());
            // Passes isCustomActivity, so custom activities hide the resources section.
            setResourcesVisible(activity.isCustomActivity());
            setShortDescription(activity.getShortDescription());
            // Concatenating with the empty_text string turns the int count into the String that
            // setJoinedCount expects.
            setJoinedCount(activity.getJoinedMemberCount() + getString(R.string.empty_text));
            setDescription(activity.getDescription());
            setRoomNo(activity.getActivityVenue());
            setDateRangeText(formatDateRange(activity.getStartDate(), activity.getEndDate()));
            // The same start date also feeds this second, longer format: weekday, month, day and
            // year.
            setDateText(AppUtils.formatCalendar(AppUtils.parseCalendar(activity.getStartDate(), "yyyy-MM-dd HH:mm:ss"),
                    "EEE, MMM dd, yyyy"));
            loadParticipantPictures(activity);
            // Seats are computed from the same joined count shown in the joined text.
            updateSeatsStatus(activity.getNoOfSeats(), activity.getJoinedMemberCount());
            setInviteOnlyVisible(activity.isInviteOnly());
        }
    }

    /**
     * true hides the resources view and false shows it.
     */
    private void setResourcesVisible(boolean userVisited) {
        if (userVisited) {
            rootView.findViewById(R.id.activity_resources).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.activity_resources).setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the invite-only label and false hides it.
     */
    private void setInviteOnlyVisible(boolean visited) {
        if (visited) {
            rootView.findViewById(R.id.tv_event_invite_only).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_event_invite_only).setVisibility(View.GONE);
        }
    }

    /**
     * Left seats are seats minus joined members. With 30 seats and 12 joined, the text reads 18,
     * of, 30, then the seats-left string, in the accent colour. Any result of zero or below, such
     * as 30 seats and 31 joined, uses the zero_of text with the total in the grape_fruit colour,
     * so a negative count is never shown.
     */
    private void updateSeatsStatus(int noOfSeats, int joinedMemberCount) {
        int leftSeats = noOfSeats - joinedMemberCount;
        TextView seatsLeftStatus = rootView.findViewById(R.id.tv_seats_status);
        if (leftSeats <= 0) {
            seatsLeftStatus.setText(getString(R.string.zero_of) + getString(R.string.space) + noOfSeats + getString(R.string.space) +
                    getString(R.string.seats_left));
            seatsLeftStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.grape_fruit));
        } else {
            seatsLeftStatus.setText(leftSeats + getString(R.string.space) + getString(R.string.of) + getString(R.string.space) +
                    noOfSeats + getString(R.string.space) + getString(R.string.seats_left));
            seatsLeftStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_theme_colorAccent));
        }
    }

    /**
     * Takes at most maxVisibleAvatars picture URLs in list order. The strip is hidden for a null
     * activity, a null participant list or an empty list.
     */
    private void loadParticipantPictures(EcellActivityListModel.Activity activity) {
        if (activity != null) {
            if (activity.getParticipantsListModel() != null && activity.getParticipantsListModel().getmStudentList() != null) {
                List<String> avatars = new ArrayList<>();
                for (int i = 0; i < activity.getParticipantsListModel().getmStudentList().size() && i < maxVisibleAvatars; i++) {
                    avatars.add(activity.getParticipantsListModel().getmStudentList().get(i).getmProfilePic());
                }
                if (!avatars.isEmpty()) {
                    rootView.findViewById(R.id.pro_pic_container).setVisibility(View.VISIBLE);
                    ((ProfilePicImageContainer) rootView.findViewById(R.id.pro_pic_container)).setImageList(avatars);
                } else {
                    rootView.findViewById(R.id.pro_pic_container).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.pro_pic_container).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.pro_pic_container).setVisibility(View.GONE);
        }
    }

    /**
     * Checks the logo on the activity field but loads the argument. From bindActivityDetails both
     * are the same value, because the field was just replaced. An empty or null logo leaves the
     * image view unchanged.
     */
    private void loadLogo(String logo) {
        if (activity.getLogo() != null && !activity.getLogo().isEmpty()) {
            ImageView imageView = rootView.findViewById(R.id.img_logo);
            Picasso.with(getActivity()).load(logo).into(imageView);
        }
    }

    /**
     * Same pattern as loadLogo: an empty or null cover keeps whatever image was already shown.
     */
    private void loadCoverPhoto(String coverPhoto) {
        if (activity.getCoverPhoto() != null && !activity.getCoverPhoto().isEmpty()) {
            ImageView imageView = rootView.findViewById(R.id.img_cover_photo);
            Picasso.with(getActivity()).load(coverPhoto).into(imageView);
        }
    }

    /**
     * A null level leaves the previous text in place; setActivityType behaves the same for a null
     * type.
     */
    private void setLevel(EcellActivityLevelListModel.EcellActivityLevel levelDetail) {
        if (levelDetail != null) {
            TextView levelView = rootView.findViewById(R.id.tv_level);
            levelView.setText(levelDetail.getActivityLevelName());
        }
    }

    private void setActivityType(EcellActivityType type) {
        if (type != null) {
            TextView activityTypeView = rootView.findViewById(R.id.tv_activity_type);
            activityTypeView.setText(type.getmEcellActivityTypeName());
        }
    }

    /**
     * Null or empty text keeps the previous range; setDateText below does the same.
     */
    private void setDateRangeText(String dateRange) {
        if (dateRange != null && !dateRange.isEmpty()) {
            TextView fromTo = rootView.findViewById(R.id.tv_from_to_date);
            fromTo.setText(dateRange);
        }
    }

    private void setDateText(String date) {
        if (date != null && !date.isEmpty()) {
            TextView dateView = rootView.findViewById(R.id.tv_date);
            dateView.setText(date);
        }
    }

    private void setRoomNo(String roomNo) {
        // Unlike the setters above, this one and the next three write their text without a null
        // check.
        TextView roomNumber = rootView.findViewById(R.id.tv_room_no);
        roomNumber.setText(roomNo);
    }

    private void setDescription(String description) {
        TextView descriptionView = rootView.findViewById(R.id.description_text);
        descriptionView.setText(description);
    }

    private void setJoinedCount(String count) {
        TextView countView = rootView.findViewById(R.id.tv_no_joined);
        // Produces the count, a space, then the joined string.
        countView.setText(String.format("%s %s", count, getString(R.string.joined)));
    }

    private void setTitle(String title) {
        TextView titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(title);

    }

    private void setShortDescription(String shortDescription) {
        TextView shortDescriptionView = rootView.findViewById(R.id.tv_short_desc);
        shortDescriptionView.setText(shortDescription);
    }

    /**
     * Stores the path for the download entry points and returns its argument unchanged.
     */
    private String rememberResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        activityModel.getResourcePath();
        return resourcePath;
    }

    /**
     * Stores the id for the download entry points and returns its argument unchanged.
     */
    private String rememberActivityId(String activityId) {
        this.activityId = activityId;
        activityModel.getId();
        return activityId;
    }

    /**
     * The badge appears only with the ECELL_EDIT_EVENTS permission and a pending count above zero.
     * It shows the count on a tinted dot; in every other case it is hidden.
     */
    private void updatePendingMembers(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        TextView pendingMembers = rootView.findViewById(R.id.tv_pending_members);
        if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_EVENTS.getValue())) {
            if (activity != null && activity.getPendingMemberCount() > 0) {
                rootView.findViewById(R.id.tv_pending_members).setVisibility(View.VISIBLE);
                // mutate gives this view its own drawable state, so tinting it does not recolour
                // other users of the same dot resource.
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.dot_icon).mutate();
                tintBackground(pendingMembers, drawable, "#42a5f5");
                pendingMembers.setText(activity.getPendingMemberCount() + getString(R.string.empty_text));
            } else {
                pendingMembers.setVisibility(View.GONE);
            }
        } else {
            pendingMembers.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the drawable for DrawableCompat, tints it with the colour parsed from the string, and
     * uses SRC_ATOP so the tint replaces the colour while keeping the shape's alpha.
     */
    private void tintBackground(View view, Drawable drawable, String colorCode) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, Color.parseColor(colorCode));
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(wrapped);
    }

    /**
     * Chooses which of the edit icon, tv_Eleader and tv_student to show. ECELL_EDIT_EVENTS shows
     * all three. LEADER_ECELL shows both download entries without the edit icon. Otherwise
     * userTypeId "3" shows both entries, and any other type shows only tv_student. A null ecell
     * only hides the edit icon.
     */
    private void updateEditControls(EcellDataModel.Ecell ecell) {
        if (ecell != null) {
            // Reads the preference again into a local variable, which shadows the field of the
            // same name.
            String userTypeId = AppUtils2.getPreference(getActivity(), "user_type_id_tag");
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_EVENTS.getValue())) {
                rootView.findViewById(R.id.img_edit_icon).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_Eleader).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_student).setVisibility(View.VISIBLE);
            } else if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue())) {
                rootView.findViewById(R.id.img_edit_icon).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_Eleader).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_student).setVisibility(View.VISIBLE);
            } else if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_EDIT_EVENTS.getValue())) {
                rootView.findViewById(R.id.tv_Eleader).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_student).setVisibility(View.VISIBLE);
            } else {
                if (userTypeId.equals("3")) {
                    rootView.findViewById(R.id.img_edit_icon).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_Eleader).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.tv_student).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.img_edit_icon).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_Eleader).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_student).setVisibility(View.VISIBLE);
                }
            }
        } else {
            rootView.findViewById(R.id.img_edit_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Resolves which action the join bar offers. The default is JOINED. The DELETE_EVENT
     * permission gives DELETE, with the publish action while the activity is a draft. Otherwise a
     * member or leader permission, or the e_member role, gives ATTEND when the join status is not
     * requested and the end time has not passed. The same holds after a decline, with no end-time
     * check. Waiting for approval gives WAITING. An internal advisor gets NO_STATUS. Anything
     * unmatched keeps the JOINED default, including a not-requested activity whose end has already
     * passed. A null ecell, activity or role gives NO_STATUS.
     */
    private ActivityButtonState resolveJoinState(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        // JOINED is the fallback whenever no branch below matches.
        ActivityButtonState state = ActivityButtonState.ECELL_ACTIVITY_JOINED_STATE;
        if (ecell != null && activity != null && currentUserRole != null) {
            // DELETE_EVENT is tested first, so a user who also has member or leader permission
            // still gets a delete action.
            if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.DELETE_EVENT.getValue())) {
                // Activities whose publish option equals EVENTS_SAVING_AS_PUBLISH get plain
                // delete; any other value also offers publish.
                state = activity.getActivityPublishOption() == EcellActivityFormFragment.SavingOption.EVENTS_SAVING_AS_PUBLISH.getValue()
                        ? ActivityButtonState.ECELL_ACTIVITY_DELETE_BTN : ActivityButtonState.ECELL_ACTIVITY_DELETE_BTN_WITH_PUBLISH_ACTION;
            } else if ((AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue()) ||
                    AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue())) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue() &&
                    !isPast(AppUtils.parseCalendar(activity.getEndDate(), "yyyy-MM-dd HH:mm:ss")) &&
                    !currentUserRole.equals(getString(R.string.internal_advisor))) {
                // Reached only when the end time, parsed with the same pattern used elsewhere, is
                // not yet past.
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_BTN_STATE;
            } else if ((AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue()) ||
                    AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue())) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.WATITING_FOR_APPROVAL.getValue() &&
                    !currentUserRole.equals(getString(R.string.internal_advisor))) {
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_WAITING_FOR_APPROVAL;
            } else if ((AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ECELL_MEMBER.getValue()) ||
                    AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue())) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue() &&
                    !currentUserRole.equals(getString(R.string.internal_advisor))) {
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_BTN_STATE;
            } else if (!currentUserRole.equals(getString(R.string.internal_advisor)) && currentUserRole.equals(getString(R.string.e_member)) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.NOT_REQUESTED_JOIN.getValue() &&
                    !isPast(AppUtils.parseCalendar(activity.getEndDate(), "yyyy-MM-dd HH:mm:ss"))) {
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_BTN_STATE;
            } else if (!currentUserRole.equals(getString(R.string.internal_advisor)) && currentUserRole.equals(getString(R.string.e_member)) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.WATITING_FOR_APPROVAL.getValue()) {
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_WAITING_FOR_APPROVAL;
            } else if (!currentUserRole.equals(getString(R.string.internal_advisor)) && currentUserRole.equals(getString(R.string.e_member)) &&
                    activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.JOIN_DECLINED.getValue()) {
                state = ActivityButtonState.ECELL_ACTIVITY_JOIN_BTN_STATE;
            } else if (currentUserRole.equals(getString(R.string.internal_advisor))) {
                // Advisors that matched none of the branches above get no join bar at all.
                state = ActivityButtonState.ECELL_ACTIVITY_NO_STATUS;
            }
        } else {
            // Reached when the ecell, the activity or the role is null.
            state = ActivityButtonState.ECELL_ACTIVITY_NO_STATUS;
        }
        return state;
    }

    /**
     * Maps each state to a view update. NO_STATUS hides the join bar; the default branch leaves it
     * untouched.
     */
    private void handleJoinState(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        if (ecell != null) {
            switch (resolveJoinState(ecell, activity)) {
                case ECELL_ACTIVITY_DELETE_BTN:
                    showDeleteButton();
                    break;

                case ECELL_ACTIVITY_DELETE_BTN_WITH_PUBLISH_ACTION:
                    showDeleteWithPublish();
                    break;

                case ECELL_ACTIVITY_JOIN_BTN_STATE:
                    showJoinButton();
                    break;

                case ECELL_ACTIVITY_JOIN_WAITING_FOR_APPROVAL:
                    showWaitingForApproval();
                    break;

                case ECELL_ACTIVITY_JOINED_STATE:
                    showJoinedState();
                    break;

                case ECELL_ACTIVITY_NO_STATUS:
                    rootView.findViewById(R.id.rel_join_layout).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Strictly after: an end time equal to the current millisecond does not count as past.
     */
    private boolean isPast(Calendar calendar) {
        long timeNow = Calendar.getInstance().getTimeInMillis();
        long targetTime = calendar.getTimeInMillis();
        return timeNow > targetTime;
    }

    /**
     * Resolves the state again at tap time from the current fields, rather than remembering what
     * was drawn. WAITING_FOR_APPROVAL and NO_STATUS fall to the default branch, so tapping does
     * nothing in those states.
     */
    private void onJoinButtonClick() {
        switch (resolveJoinState(ecell, activity)) {
            case ECELL_ACTIVITY_DELETE_BTN:
                showDeleteConfirm();
                break;

            case ECELL_ACTIVITY_DELETE_BTN_WITH_PUBLISH_ACTION:
                showDeleteConfirm();
                break;

            case ECELL_ACTIVITY_JOIN_BTN_STATE:
                // Sends the join request. Its response reloads the details, which redraws the bar.
                joinActivity(activity.getId());
                break;

            case ECELL_ACTIVITY_JOINED_STATE:
                // A JOINED resolution only leads to the withdraw prompt for upcoming activities.
                showWithdrawIfUpcoming();
                break;

            default:
                break;
        }
    }

    private void showWithdrawIfUpcoming() {
        // An activity whose status type is not UPCOMING_ACTIVITY never reaches the dialog, which
        // matches showJoinedState drawing withdraw only for upcoming activities.
        if ((activity.getActivityStatusType() != StatusTypes.ActivityStatus.ONGOING_ACTIVITY.getValue() ||
                activity.getActivityJoinStatus() == StatusTypes.JoiningStatus.GOING_LIVE.getValue()) &&
                activity.getActivityStatusType() == StatusTypes.ActivityStatus.UPCOMING_ACTIVITY.getValue()) {
            showWithdrawConfirm();
        }
    }

    private void showWithdrawConfirm() {
        // The right button confirms the withdraw; the left only dismisses. The dialog uses the
        // same fragment tag as the delete confirmation.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.withdraw_from_activity),
                getString(R.string.withdraw_popup),
                getString(R.string.yes_btn_text),
                getString(R.string.no_btn_text));
        dialog.show(getActivity().getSupportFragmentManager(), "deleteConfirmTag");
        // The listener is set after show; the dialog captured here is the same instance that was
        // shown.
        dialog.setListener(new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                withdrawFromActivity(activity.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the activity id as an update request to the leave endpoint. The parameter key comes
     * from the ecell_activity_id string resource, whereas joinActivity uses a literal key. The
     * response shares onJoinResponse, so success reloads the details.
     */
    private void withdrawFromActivity(String id) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.ecell_activity_id), id);
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.leaveActivityUrl());
        apiRequest.setMethod(updateRequestType);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onJoinResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void publishActivity() {
        // Publishes by sending the EVENTS_SAVING_AS_PUBLISH value through updateStatus.
        updateStatus(activity.getId(), EcellActivityFormFragment.SavingOption.EVENTS_SAVING_AS_PUBLISH.getValue());
    }

    private void showDeleteConfirm() {
        // Confirming calls deleteActivity with the current activity id. Either button dismisses
        // the dialog.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.activity_delete_title_text),
                getString(R.string.attend_ecell_event_deletion_confirmation_text),
                getString(R.string.yes_btn_text),
                getString(R.string.no_btn_text));
        dialog.show(getActivity().getSupportFragmentManager(), "deleteConfirmTag");
        dialog.setListener(new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                deleteActivity(activity.getId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides publish and, unless the activity is completed, shows a disabled bar with the waiting
     * text. For a completed activity, the bar's visibility is left as it was.
     */
    private void showWaitingForApproval() {
        rootView.findViewById(R.id.tv_publish).setVisibility(View.GONE);
        LinearLayout joinLayout = rootView.findViewById(R.id.rel_join_layout);
        if (activity.getActivityStatusType() != StatusTypes.ActivityStatus.COMPLETED_ACTIVITY.getValue()) {
            joinLayout.setVisibility(View.VISIBLE);
            joinLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ecell_join_btn_selector));
            joinLayout.setEnabled(false);
            TextView joinTextView = rootView.findViewById(R.id.tv_join_txt);
            joinTextView.setText(getString(R.string.waiting_for_approval_text));
        }
    }

    /**
     * Black bar with the delete text and publish hidden; showDeleteWithPublish below differs only
     * by showing publish.
     */
    private void showDeleteButton() {
        rootView.findViewById(R.id.tv_publish).setVisibility(View.GONE);
        rootView.findViewById(R.id.rel_join_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rel_join_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
        TextView joinTextView = rootView.findViewById(R.id.tv_join_txt);
        joinTextView.setText(getString(R.string.delete_text));
    }

    private void showDeleteWithPublish() {
        rootView.findViewById(R.id.rel_join_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_publish).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rel_join_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
        TextView joinTextView = rootView.findViewById(R.id.tv_join_txt);
        joinTextView.setText(getString(R.string.delete_text));
    }

    /**
     * Sky-blue bar with the attend text; a tap then goes to joinActivity.
     */
    private void showJoinButton() {
        rootView.findViewById(R.id.tv_publish).setVisibility(View.GONE);
        rootView.findViewById(R.id.rel_join_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rel_join_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sky_blue));
        TextView joinTextView = rootView.findViewById(R.id.tv_join_txt);
        joinTextView.setText(getString(R.string.attend_text));
    }

    /**
     * Hidden by default. Only an upcoming activity shows a red bar with white withdraw text. The
     * other states never reset this text colour.
     */
    private void showJoinedState() {
        rootView.findViewById(R.id.tv_publish).setVisibility(View.GONE);
        rootView.findViewById(R.id.rel_join_layout).setVisibility(View.GONE);
        if (activity.getActivityStatusType() == StatusTypes.ActivityStatus.UPCOMING_ACTIVITY.getValue()) {
            rootView.findViewById(R.id.rel_join_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rel_join_layout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
            TextView joinTextView = rootView.findViewById(R.id.tv_join_txt);
            joinTextView.setText(R.string.withdraw);
            joinTextView.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the id of the tapped view. The tv_Eleader and tv_student views have their
        // own listeners and never reach here.
        switch (v.getId()) {
            case R.id.img_navigation_back:
                goBack();
                break;

            // Publish Button
            case R.id.tv_publish:
                publishActivity();
                break;

            // Join Button
            case R.id.tv_join_txt:
                onJoinButtonClick();
                break;

            case R.id.img_edit_icon:
                openEditActivity();
                break;

            case R.id.addDoc:
                // check for permission
                if (hasStoragePermission()) {
                    showFileUploadDialog(this);
                } else {
                    requestDownloadPermission(5);
                }
                break;
            // Open participants listing screen
            case R.id.rel_participants_details:
                // Double-tap guard before launching the participants screen.
                AppUtils2.preventDoubleClick(v);
                openParticipants();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the upload dialog with the current activity as its argument. The fragment passed in is
     * the one detached and re-attached when the upload ends.
     */
    private void showFileUploadDialog(EcellActivityDetailsFragment ecellActivityDetailsFragment) {
        AssignmentUploadFragment fragment = new AssignmentUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.ecell_activity_details_data), activity);
        fragment.setArguments(bundle);
        fragment.setListener(new AssignmentUploadFragment.UploadListener() {
            @Override
            public void onUploadFinished(Dialog dialog, int statusCode) {
                // Once the screen was rebuilt during the upload, this fragment has left it.
                if (!isAdded()) {
                    return;
                }
                // Detaching and re-attaching the same fragment tears down and rebuilds its view,
                // so onCreateView binds the screen again from its arguments.
                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state.
                getFragmentManager().beginTransaction()
                        .detach(ecellActivityDetailsFragment)
                        .attach(ecellActivityDetailsFragment)
                        .commitAllowingStateLoss();
                // A status code of 0 also clears the file name, marks and remarks texts.
                if (statusCode == 0) {
                    fileNameText.setText(getString(R.string.empty_text));
                    marksText.setText("");
                    remarksText.setText("");
                }
            }
        });
        fragment.show(getFragmentManager(), getString(R.string.empty_text));
    }

    /**
     * Fetches the given user's submissions for the activity. Success binds them; failure shows a
     * snackbar with the server's error message when there is one.
     */
    private void loadAssignment(EcellActivityListModel.Activity activity, String currentUserId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.activityAssignmentFilesUrl(activity.getId(), currentUserId));
        apiRequest.setMethod(fetchRequestType);
        apiRequest.setResult(new GetAssignmentResponseModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                AppUtils2.log(request.getErrorMessage());
                if (isAdded()) {
                    GetAssignmentResponseModel response = (GetAssignmentResponseModel) request.getResult();
                    if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                        // bindAssignment walks the whole list itself, so with 3 items it runs 3
                        // times over all 3. In every case the fields end up holding the last item.
                        for (int i = 0; i < response.getData().size(); i++) {
                            bindAssignment(response);
                        }
                    } else {
                        String errorMessage = request.getErrorMessage();
                        errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() :
                                errorMessage;
                        showError(errorMessage);
                    }
                    // Dismisses the shared dialog even though this request never opened it, so any
                    // progress shown by another request is closed too.
                    hideProgress();
                }
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Each item overwrites the fields, so the last submission in the list decides what is shown. A
     * non-empty list turns the button into re-submit and shows the file name as a link. An empty
     * or null list hides the file name, marks and remarks.
     */
    private void bindAssignment(GetAssignmentResponseModel response) {
        if (response.getData() != null && !response.getData().isEmpty()) {
            for (int i = 0; i < response.getData().size(); i++) {
                marks = response.getData().get(i).getMarks();
                remarks = response.getData().get(i).getRemarks();
                originalFileName = response.getData().get(i).getOriginalFilename();
                submissionId = response.getData().get(i).getId();
                addDocButton.setText(getString(R.string.re_submit));
                if (getString(R.string.re_submit).equals(addDocButton.getText())) {
                    fileNameText.setVisibility(View.VISIBLE);
                    showFileLink();
                }
                // A tap downloads the file if storage permission is held. Otherwise it requests
                // the permission with code 6, which downloads after a grant.
                fileNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasStoragePermission()) {
                            downloadIfPresent();
                        } else {
                            requestUploadPermission(6);
                        }
                    }
                });
                // Once marks exist, marks and remarks are shown and the button is disabled, so a
                // graded submission cannot be replaced from here. Empty remarks show the
                // no-remarks text instead.
                if (marks != null && !marks.isEmpty()) {
                    marksText.setText(getString(R.string.marks_text) + getString(R.string.space) + marks);
                    remarksText.setText(getString(R.string.remarks_text) + getString(R.string.space) + remarks);
                    addDocButton.setEnabled(false);
                    marksText.setVisibility(View.VISIBLE);
                    remarksText.setVisibility(View.VISIBLE);
                    if (remarks != null && remarks.isEmpty()) {
                        remarksText.setText(getString(R.string.no_remakrs_text));
                    }
                } else {
                    marksText.setVisibility(View.GONE);
                    remarksText.setVisibility(View.GONE);
                }
            }
        } else {
            fileNameText.setVisibility(View.GONE);
            marksText.setVisibility(View.GONE);
            remarksText.setVisibility(View.GONE);
        }
    }

    // underline file name
    private void showFileLink() {
        // HTML-encoding the name keeps characters such as < or & in a filename from being read as
        // markup before it is wrapped in underline tags.
        String linkText = String.format("<u>%s</u>",
                originalFileName != null ? TextUtils.htmlEncode(originalFileName) : null);
        fileNameText.setText(Html.fromHtml(linkText));
        // Link colour, with the end truncated when the name is too long for the view.
        fileNameText.setTextColor(getResources().getColor(R.color.hyperlink_blue));
        fileNameText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Open Ecell activity participants listing
     */
    private void openParticipants() {
        // The result comes back under participantsRequestCode.
        startActivityForResult(EcellActivityParticipantsListingActivity.createIntent(getActivity(), activity, ecell),
                participantsRequestCode);
    }

    /**
     * Handle Edit Action
     */
    private void openEditActivity() {
        // Needs a network connection; without one, only an error is shown. Both calls cast the
        // host, so this fragment must live inside EcellActivityLevelsContainerActivity.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            if (activity != null) {
                ((EcellActivityLevelsContainerActivity) getActivity()).showActivityEdit(activity);
                // Non-custom activities also get showActivityDetail after showActivityEdit.
                if (!activity.isCustomActivity()) {
                    ((EcellActivityLevelsContainerActivity) getActivity()).showActivityDetail(activity);
                }
            }
        } else {
            showError(getString(R.string.no_internet_msg));
        }
    }

    private void goBack() {
        ((EcellActivityLevelsContainerActivity) getActivity()).handleBack();
    }

    /**
     * Handle join activity
     */
    private void joinActivity(String id) {
        // Posts the activity id as an update request to the join endpoint, with a progress dialog
        // open until the response arrives.
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ecell_activity_id", id);
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.joinActivityUrl());
        apiRequest.setMethod(updateRequestType);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                NetworkModel result = (NetworkModel) request.getResult();
                // Set before onJoinResponse starts the reload, so the bind that follows sees the
                // flag and logs the join event once.
                joinRequested = request.getTimeout() == 0 && result != null && result.getmStatus().ismIsSuccess();
                onJoinResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Shared by join and withdraw. Success reloads the details, which redraws the join bar and
     * counts; failure shows the error. Progress is hidden only while the fragment is attached.
     */
    private void onJoinResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            NetworkModel response = (NetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                reloadActivity(this.activity.getId());
            } else {
                String errorMessage = request.getErrorMessage();
                errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg()
                        : errorMessage;
                showError(errorMessage);
            }
            hideProgress();
        }
    }

    private void reloadActivity(String id) {
        // Goes through the same fetch-and-bind path used in onResume.
        loadActivityDetails(id);
    }

    private void onDeleteSuccess() {
        // Logs the deletion with the ecell's name followed by "( Id -" and its id. The host then
        // finishes with a result.
        LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),
                getString(R.string.ecell_activity_deletion_category), getString(R.string.ecell_activity_deleted_message),
                String.format("%s( Id -%s)", this.ecell.getName(), this.ecell.getId()));
        ((EcellActivityLevelsContainerActivity) getActivity()).finishWithResult();
    }

    /**
     * Handle delete activity
     */
    private void deleteActivity(String id) {
        // Uses the same detail URL as loadActivityDetails, but with the delete request type.
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellActivityDetailUrl(id));
        apiRequest.setMethod(deleteRequestType);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onDeleteResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void onDeleteResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            // Progress is hidden before the outcome is handled, because a successful delete
            // finishes the host.
            hideProgress();
            NetworkModel response = (NetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                onDeleteSuccess();
            } else {
                String errorMessage = request.getErrorMessage();
                errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg()
                        : errorMessage;
                showError(errorMessage);
            }
        }
    }

    /**
     * Load activity details again and populate them
     */
    private void loadActivityDetails(String id) {
        // Called on resume and after successful join, withdraw and publish responses. Each call
        // opens the progress dialog, and the response closes it.
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellActivityDetailUrl(id));
        apiRequest.setMethod(fetchRequestType);
        apiRequest.setResult(new EcellActivityDetailsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onDetailsResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void onDetailsResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            EcellActivityDetailsNetworkModel response = (EcellActivityDetailsNetworkModel) request.getResult();
            // Every link from the response to the status is null-checked, so a missing body shows
            // the error path instead of binding.
            if (request.getTimeout() == 0 && response != null && response.getmStatus() != null && response.getmStatus().ismIsSuccess()) {
                if (null != response && null != response.getmEcellActivityDetailsData() &&
                        null != response.getmEcellActivityDetailsData().getmActivity()) {
                    // Keeps the current ecell and binds the freshly fetched activity, which
                    // refreshes the entire screen.
                    bindEcellActivity(ecell, response.getmEcellActivityDetailsData().getmActivity());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() :
                        errorMessage;
                showError(errorMessage);
            }
            hideProgress();
        }
    }

    /**
     * Update the status of the activity.
     */
    private void updateStatus(String activityId, int status) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<String, String>();
        // The status int is sent as text under "ecell_activity_status".
        params.put("ecell_activity_status", status + getString(R.string.empty_text));
        apiRequest.setParams(params);
        apiRequest.setUrl(ApiEndpoints.publishActivityUrl(activityId));
        apiRequest.setMethod(2);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onStatusResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void onStatusResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        if (isAdded()) {
            NetworkModel response = (NetworkModel) request.getResult();
            if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
                if (activity != null) {
                    reloadActivity(this.activity.getId());
                }
            } else {
                String errorMessage = request.getErrorMessage();
                errorMessage = response != null && response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() :
                        errorMessage;
                showError(errorMessage);
            }
        }
        // Outside the isAdded check, so the dialog is dismissed even if the fragment has left its
        // activity.
        hideProgress();
    }

    protected void showProgress(String message) {
        // Does nothing when detached. A second call while a dialog is showing only changes its
        // message.
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Does nothing when no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showError(String message) {
        // A null message falls back to the generic error string. The snackbar is anchored to the
        // coordinator container in this fragment's view.
        Snackbar.make(rootView.findViewById(R.id.co_ordinator_container),
                message != null ? message : getString(R.string.error),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Both request helpers ask for the same permission. The request code alone decides the
     * follow-up: 5 opens the upload dialog and 6 downloads the file.
     */
    private void requestDownloadPermission(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    private void requestUploadPermission(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    @Override
    public void onProgress(int progress) {
        // Relies on showProgress having already created the dialog.
        progressDialog.setProgress(progress);
    }

    private void loadEleaderList(String id) {
        // Fetches the ecell's leaders; the response only feeds resolveRole.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellLeaderListUrl(id));
        apiRequest.setMethod(fetchRequestType);
        apiRequest.setResult(new EcellTeamListNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onEleaderResponse(request);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    private void onEleaderResponse(ApiRequest request) {
        AppUtils2.log(request.getErrorMessage());
        // A detached fragment ignores the response entirely.
        if (!isAdded()) {
            return;
        }
        String errorMessage = request.getErrorMessage();
        EcellTeamListNetworkModel response = (EcellTeamListNetworkModel) request.getResult();
        if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
            if (response.getEleaderData() != null) {
                resolveRole(getActivity(), response.getEleaderData().getmEcellLeaderList().getEcellLeaderViewList());
            }
        } else {
            errorMessage = response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() : errorMessage;
            // Failure passes the request to AppUtils.handleResponseError and also shows the
            // snackbar.
            AppUtils.handleResponseError(request, getContext());
            showError(errorMessage);
        }
    }

    /**
     * Every leader entry overwrites userRoleText, so only the last entry decides. It gives the
     * eleader text when the user id equals the entry id, the role name equals the chief executive
     * officer string and the role id also equals the user id; otherwise it gives the emember text.
     * For example, if the user matches the first of three entries only, the result is emember. A
     * null context or list leaves the value unchanged.
     */
    public void resolveRole(Context context, List<EcellLeader> ecellLeaderViewList) {
        if (ecellLeaderViewList != null) {
            for (int i = 0; i < ecellLeaderViewList.size(); i++) {
                if (context != null) {
                    if (AppUtils.getUserId().equals(ecellLeaderViewList.get(i).getmId()) &&
                            getString(R.string.chief_executive_officer).equals(ecellLeaderViewList.get(i).getEcellRole().getRoleName()) &&
                            AppUtils.getUserId().equals(ecellLeaderViewList.get(i).getEcellRole().getRoleId())) {
                        userRoleText = getString(R.string.eleader_text);
                    } else {
                        userRoleText = getString(R.string.emember_text);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5) {
            // grantResults can be empty when the permission prompt is interrupted, so its length
            // is checked before reading the first entry.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                showFileUploadDialog(this);
            } else {
                Toast.makeText(getActivity(), getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 6) {
            // Code 6 comes from the file-name link; a grant continues straight to the download.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                downloadIfPresent();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
