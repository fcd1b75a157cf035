/*
 * Shows one ecell activity's header and its participants, and lets the user approve or reject
 * pending joiners, enter marks and remarks for a participant's assignment, and download a
 * submitted file. newInstance() stores the activity and ecell as arguments. onCreateView() builds
 * the list, then readArguments() binds the header and calls loadParticipants(). The participants
 * response is merged, pending first (only with delete permission) and then approved. When approved
 * participants exist, each entry runs a chain of two requests, assignment files then team list,
 * ending in addParticipantToList(), which gathers entries in the shared participantsList until all
 * have arrived. Adapter callbacks lead to the evaluation dialog, status updates and downloads, and
 * successful evaluations and status updates reload the list.
 */
package org.belrenex.learnwise.android.ecell;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.EcellActivityParticipantsListingActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellActivityParticipantsAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.models.DownloadSingleFileModel;
import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityParticipant;
import org.belrenex.learnwise.android.models.EcellActivityParticipantsNetworkModel;
import org.belrenex.learnwise.android.models.EcellActivityType;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellTeamListNetworkModel;
import org.belrenex.learnwise.android.models.GetAssignmentResponseModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.newmodels.ParticipantsAssignmentModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.AssignmentDownloadHelper;
import org.belrenex.learnwise.android.utility.LinearLayoutManagerWrapper;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Implements View.OnClickListener only for the back arrow wired in initViews(); the adapter's row
 * actions arrive through createAdapterListener() instead.
 */
public class EcellActivityParticipantsFragment extends Fragment
        implements View.OnClickListener{
    private View mRootView;
    /**
     * One progress dialog reused by showProgress() across requests, so overlapping requests share
     * one spinner and the first hideProgress() closes it.
     */
    private ProgressDialog mProgress;
    /**
     * The system's broadcast of a finished download, which carries its id.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the host activity, not on the fragment, so onStop() must unregister it on
        // that same activity.
        getActivity().registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Method to unregister BROADCAST RECEIVER
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null)
         getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop(): the receiver is registered only while the fragment is started, so
        // a download that finishes while it is stopped produces no toast.
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters what onStart() registered; Android throws IllegalArgumentException for a
        // receiver that is not registered, so the two calls must stay paired.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
    }
    private EcellActivityListModel.Activity mActivity;
    private EcellDataModel.Ecell mEcell;
    private EcellActivityParticipantsAdapter mAdapter;
    private RecyclerView mList;
    private String mOriginalFileName = "";
    /**
     * Listens for download completions on the host activity and shows a toast only for the
     * download this fragment enqueued last.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "extra_download_id" is the key DownloadManager uses for the finished download's id;
            // -1 is returned when the broadcast carries none.
            long download_id = intent.getLongExtra("extra_download_id",-1);
            // downloadId is overwritten by each enqueue, so if two files are downloading only the
            // later one is announced; completions of other downloads are ignored.
            if (download_id == downloadId){
                Toast.makeText(context,getString(R.string.download_completed),Toast.LENGTH_SHORT).show();
            }
        }
    };
  /**
   * Fields of the dialog built by the latest showEvaluationDialog(); reassigned every time a
   * dialog opens.
   */
  private EditText marksText,remarksText;
    /**
     * Trimmed values from the last submit press, passed to submitEvaluation(); they stay set
     * between dialogs.
     */
    private String marks="",remarks="";
    /**
     * Response id remembered by onDownload() so onRequestPermissionsResult() can start the same
     * download after the permission prompt returns.
     */
    private String assignmentResponseId = "";

    /**
     * Keys both parcelables by their class names; readArguments() looks them up with the same keys
     * and ignores the bundle unless both are present.
     */
    public static EcellActivityParticipantsFragment newInstance(EcellActivityListModel.Activity activity, EcellDataModel.Ecell ecell) {
        EcellActivityParticipantsFragment fragment = new EcellActivityParticipantsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EcellActivityListModel.Activity.class.getName(), activity);
        args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Id returned by AssignmentDownloadHelper.enqueueDownload() for the latest download; 0 until
     * one is enqueued, and compared in downloadReceiver.
     */
    private long downloadId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ecell_activity_userlist_screen, null, false);
        // Must run before readArguments(): loading participants and binding the header use
        // mRootView's children and mAdapter, which initViews() sets up.
        initViews();
        readArguments();
        return mRootView;
    }
    @Override
    public void onDestroyView() {
        // Dismisses the shared dialog so one left open by a pending request does not stay on
        // screen after the view is gone.
        hideProgress();
        super.onDestroyView();
    }
    /**
     * Join status codes. Within this class only APPROVED is referenced, in
     * handleStatusUpdateResponse(), where the status sent to the server is compared with its value
     * as text, "2".
     */
    public enum JoiningStatus {
        PENDING(1),
        APPROVED(2),
        REJECTED(3);

        private int joiningStatus;

        JoiningStatus(int joiningStatus) {
            this.joiningStatus = joiningStatus;
        }

        public int getValue() {
            return joiningStatus;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes, so returning from another screen
        // counts again.
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()),getString(R.string.ecell_activity_user_list_screen));
    }

    private void initViews() {
        mRootView.findViewById(R.id.img_navigation_back).setOnClickListener(this);
        setupRecyclerView();
    }

    /**
     * Bridges row actions from the adapter to network calls. Each callback reads mActivity, so the
     * adapter must not fire before readArguments() has set it; positions index the list the
     * adapter passes in.
     */
    private EcellActivityParticipantsAdapter.ParticipantActionListener createAdapterListener() {
        return new EcellActivityParticipantsAdapter.ParticipantActionListener() {
            @Override
            public void onEvaluate(int position,final EcellActivityParticipant participant , String marks, String remarks,List<ParticipantsAssignmentModel> participantsList) {
                // The marks and remarks arguments are not forwarded; the dialog reads existing
                // values from the list entry at position instead.
                evaluateParticipant(participant, mActivity.getId(), marks,remarks,participantsList,position);
            }

            @Override
            public void onStatusChanged(int position,EcellActivityParticipant participant, int status) {
                // The status int is sent as text, e.g. APPROVED becomes "2", which
                // handleStatusUpdateResponse() later compares against.
                updateParticipantStatus(participant.getmId(), mActivity.getId(), "" + status);
            }

            @Override
            public void onDownload(int position,EcellActivityParticipant participant, String resourcePath, String responseId, String originalFileName,List<ParticipantsAssignmentModel> participantsList) {
                // Saved before the permission check so the id and file name survive the
                // asynchronous permission prompt.
                assignmentResponseId = participantsList.get(position).getAssignmentResponses().getId();
                mOriginalFileName = participantsList.get(position).getAssignmentResponses().getOriginalFilename();
                // Without storage permission the download waits for onRequestPermissionsResult(),
                // which uses the saved assignmentResponseId rather than responseId.
                if (!hasStoragePermission()) {
                    requestStoragePermission(PERMISSION_REQUEST_CODE);
                } else {
                    downloadAssignmentFile(responseId);
                }
            }

        };
    }

        /**
         * Request code echoed back to onRequestPermissionsResult(); only this value starts a
         * download there.
         */
        private static final int PERMISSION_REQUEST_CODE = 1;

        private boolean hasStoragePermission() {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        private void requestStoragePermission(int requestCode) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                // grantResults is empty when the prompt is interrupted, hence the length check
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAssignmentFile(assignmentResponseId);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permission_text), Toast.LENGTH_SHORT).show();
                }
            }
        }



    private void downloadAssignmentFile(String responseId) {
        enqueueAssignmentDownload(responseId);

    }
    /**
     * Asks the server for the file's download details and, on success, hands them to
     * AssignmentDownloadHelper, whose returned id is kept in downloadId.
     */
    private void enqueueAssignmentDownload(String responseId) {

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellActivityAssignmentFileUrl(responseId));
        apiRequest.setMethod(0);
        apiRequest.setResult(new DownloadSingleFileModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                AppUtils2.log(apiRequest.getErrorMessage());

                // The callback may arrive after the fragment is detached; without this check
                // getActivity() could be null for the toast and the download helper.
                if (isAdded()) {
                    DownloadSingleFileModel assignmentDownloadModel = (DownloadSingleFileModel) apiRequest.getResult();
                    // Success needs both getTimeout() == 0 and the status flag, the test each
                    // response handler here uses.
                    if (apiRequest.getTimeout() == 0 && assignmentDownloadModel.getmStatus().ismIsSuccess()) {
                        downloadId = AssignmentDownloadHelper.enqueueDownload(assignmentDownloadModel,getActivity());
                    } else {
                        String errorMessage = apiRequest.getErrorMessage();
                        // The server's error text replaces the transport message when an error
                        // object came back.
                        if (assignmentDownloadModel != null && assignmentDownloadModel.getmErrorObj() != null) {
                            errorMessage = assignmentDownloadModel.getmErrorObj().getmErrorMsg();
                        }

                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

        /**
         * Entry point for the adapter's evaluate action; marks and remarks are accepted, but only
         * the participant, activity id, list and position reach the dialog.
         */
        public void evaluateParticipant(EcellActivityParticipant participant, final String activityId,final String marks,String remarks,final List<ParticipantsAssignmentModel> participantsAssignmentModels,int position) {
            showEvaluationDialog(getContext(),participant, activityId,participantsAssignmentModels,position);
        }
    private String leaderRank;
    /**
     * Builds and shows the evaluation dialog for the entry at position. It prefills marks and
     * remarks and works out leaderRank from the team list that handleTeamListResponse() stored on
     * that entry. On submit it sends the evaluation and shows progress until
     * handleEvaluationResponse() runs. The entry must therefore have gone through the full request
     * chain; entries added without it carry no team list.
     */
    public void showEvaluationDialog(Context activityContext, final EcellActivityParticipant participant, final String activityId, final List<ParticipantsAssignmentModel> participantsAssignmentModels, final int position) {
        final String userFirstName = AppUtils2.getPreference(getActivity(), "user_firstname_tag");
        final String userSecondName = AppUtils2.getPreference(getActivity(), "user_seccond_name_tag");
        // The two stored name parts joined by R.string.space; sent to the server as Eleader_name.
        final String fullUserName = userFirstName + getString(R.string.space) + userSecondName;

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_assignment_evaluation);

        final TextInputLayout marksLayout = dialog.findViewById(R.id.assignment_marks);
        TextInputLayout remarksLayout = dialog.findViewById(R.id.remarks_text_input_layout);

        marksText = dialog.findViewById(R.id.et_assignment_marks);
        remarksText = dialog.findViewById(R.id.et_remarks);

        // Every pass reads the entry at position, not index i, so the fields end up filled from
        // that entry's assignment response when it has marks, and cleared otherwise.
        for (int i = 0; i < participantsAssignmentModels.size(); i++) {
            if (participantsAssignmentModels.get(position).getParticipant().getmId() != null && participantsAssignmentModels.get(position).getAssignmentResponses().getMarks() != null ) {
                marksText.setText(participantsAssignmentModels.get(position).getAssignmentResponses().getMarks());
                remarksText.setText(participantsAssignmentModels.get(position).getAssignmentResponses().getRemarks());
                // Places the cursor at the end of the prefilled text.
                marksText.setSelection(marksText.getText().length());
                remarksText.setSelection(remarksText.getText().length());

            } else {
                marksText.setText("");
                remarksText.setText("");
            }
        }

        // Derives leaderRank: number_one when the current user appears in the leader list with the
        // chief executive officer role, number_two when found in the advisory list as internal
        // advisor. The advisory search runs again after each non-matching leader, and a leader
        // match ends the whole search. If neither matches, leaderRank keeps its value from an
        // earlier dialog, null at first.
        for (int i = 0; i < participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().size(); i++) {
            if ( AppUtils.getUserId().equals(participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(i).getmId()) && getString(R.string.chief_executive_officer).equals(participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(i).getEcellRole().getRoleName())) {
                leaderRank = getString(R.string.number_one);
                break;
            } else
                for (int j = 0; j < participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().size(); j++) {
                    if ( AppUtils.getUserId().equals(participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().get(j).getmId()) && getString(R.string.internal_advisor).equals(participantsAssignmentModels.get(position).getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().get(j).getEcellRole().getRoleName()))
                    {
                        leaderRank = getString(R.string.number_two);
                        break;
                    }

                }
        }

        final CustomButton cancelButton = dialog.findViewById(R.id.btn_cancel_new);
        final CustomButton bottomButton = dialog.findViewById(R.id.btn_submit_new);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Submit validates only marks; remarks may be empty.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marks = marksText.getText().toString().trim();
                remarks = remarksText.getText().toString().trim();
                // An empty or all-space marks field shows the error on the marks layout and keeps
                // the dialog open.
                if (marksText != null && !"".equals(marksText.getText().toString().trim())) {
                    submitEvaluation(participant.getmId(), activityId, marks, remarks,fullUserName,leaderRank);
                    dialog.dismiss();
                    // The progress dialog stays until handleEvaluationResponse() hides it.
                    showProgress(getString(R.string.loading_msg));
                } else
                    marksLayout.setError(getString(R.string.valid_marks_error));
            }
        });

        dialog.show();
        // Widens the dialog to full screen width while its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
        /**
         * Sends the evaluation as six form parameters; the response goes to
         * handleEvaluationResponse().
         */
        private void submitEvaluation(String userId, String ecellActivityId, String marks, String remarks,String userName,String leaderRank) {

            final ApiRequest apiRequest = new ApiRequest();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer" + getString(R.string.space) + AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token"));
            headers.put("Accept",getString(R.string.accept_json));
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("ecell_activity_id", ecellActivityId);
            params.put("marks", marks);
            params.put("remarks", remarks);
            params.put("Eleader_name",userName );
            // Rank from showEvaluationDialog(); it is null when the user matched neither role, and
            // goes into the map as is.
            params.put("role", leaderRank);

            apiRequest.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.ECELL_ASSIGNMENT_EVALUATION));
            // Uses method 1, as updateParticipantStatus() does, while the loading requests here
            // use 0.
            apiRequest.setMethod(1);
            apiRequest.setResult(new NetworkModel());
            apiRequest.setParams(params);
            apiRequest.setCallback(new NetworkManager.ResponseCallback<NetworkModel>() {
                @Override
                public void onResponse(ApiRequest<NetworkModel> apiRequest) {
                    handleEvaluationResponse(apiRequest);

                }
            });

            NetworkManager networkManager = new NetworkManager();
            networkManager.execute(apiRequest);
        }
    private String serverMessage;
        /**
         * On success stores the server's message and reloads the list, which shows that message in
         * a snackbar once the reload's response arrives.
         */
        public void handleEvaluationResponse(ApiRequest<NetworkModel> evaluationApiRequest) {
            AppUtils2.log(evaluationApiRequest.getErrorMessage());
            if (isAdded()) {
                hideProgress();
                NetworkModel networkModel = evaluationApiRequest.getResult();
                if (evaluationApiRequest.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {
                    serverMessage = networkModel.getmStatus().getmServerMessage();
                    loadParticipants(mActivity.getId(),serverMessage);

                } else {
                    // A failed response without a model shows nothing; with one, the common error
                    // handling runs and the marks error text is shown rather than the server's
                    // message.
                    if (networkModel != null) {
                        AppUtils.handleResponseError(evaluationApiRequest,getActivity());
                        showError(getString(R.string.valid_marks_error));
                    }
                }
            }
        }
        private String lastAssignmentId;

        /**
         * First step of the per-participant chain: assignment files, then the ecell team list,
         * then addParticipantToList(). participantListSize is the total the adapter waits for.
         * A failed request still continues to the team list, without assignment data.
         */
        public void loadAssignmentResponse(final EcellActivityListModel.Activity activity, final String participantId, final ParticipantsAssignmentModel participantsAssignmentModel, final int participantListSize, final List<EcellActivityParticipant> participantList) {
            ApiRequest apiRequest = new ApiRequest();

            apiRequest.setUrl(ApiEndpoints.activityAssignmentFilesUrl(activity.getId(), participantId));
            apiRequest.setMethod(0);
            apiRequest.setResult(new GetAssignmentResponseModel());
            apiRequest.setCallback(new NetworkManager.ResponseCallback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    GetAssignmentResponseModel assignmentResponseModel = (GetAssignmentResponseModel) apiRequest.getResult();
                    if (apiRequest.getTimeout() == 0 && assignmentResponseModel.getmStatus().ismIsSuccess()) {
                        // Keeps only the first assignment response for this participant; with an
                        // empty data list the entry goes on without one.
                        if (participantId.equals(lastAssignmentId) || assignmentResponseModel.getData().size() != 0) {
                            participantsAssignmentModel.setAssignmentResponses(assignmentResponseModel.getData().get(0));
                        }

                        loadTeamList(mEcell.getId(), participantsAssignmentModel, participantListSize, participantList);

                    } else {
                        loadTeamList(mEcell.getId(), participantsAssignmentModel, participantListSize, participantList);
                    }
                }
            });

            NetworkManager networkManager = new NetworkManager();
            networkManager.execute(apiRequest);
        }
    private void setupRecyclerView() {
        mList = mRootView.findViewById(R.id.recycler_events_users);
        LinearLayoutManagerWrapper llm = new LinearLayoutManagerWrapper(getContext());

        mList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mList.setLayoutManager(llm);
        // Row changes do not resize the RecyclerView itself.
        mList.setHasFixedSize(true);

        // Runs from initViews(), before readArguments() sets mEcell, so on the first creation
        // hasDeletePermission() is false when the adapter is built; addPendingParticipants()
        // checks it again once mEcell is known.
        mAdapter = new EcellActivityParticipantsAdapter(getActivity(), hasDeletePermission(), createAdapterListener());

        mList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void readArguments() {
        // Both parcelables must be present; otherwise nothing is bound and no request starts,
        // leaving the screen empty.
        if (getArguments() != null && getArguments().containsKey(EcellActivityListModel.Activity.class.getName()) && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
            mActivity = getArguments().getParcelable(EcellActivityListModel.Activity.class.getName());
            mEcell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());

            if (mActivity != null && mEcell != null) {
                bindEcellData(mEcell, mActivity);
                // Passes the serverMessage field, which is still null on a first creation, so the
                // first load shows no snackbar.
                loadParticipants(mActivity.getId(),serverMessage);
            }
        }
    }

    /**
     * Caches both models and fills the header; level and type are skipped when absent, while title
     * and description are always set, even to null.
     */
    private void bindEcellData(EcellDataModel.Ecell ecell, EcellActivityListModel.Activity activity) {
        if (activity == null || ecell == null)
            return;

        mEcell = ecell;
        mActivity = activity;
        loadLogo(mActivity.getLogo());
        loadCoverPhoto(mActivity.getCoverPhoto());
        showLevel(mActivity.getLevelName());
        showActivityType(mActivity.getActivityType());
        showTitle(mActivity.getName());
        showShortDescription(mActivity.getShortDescription());
    }

    /**
     * Checks mActivity's logo rather than the argument, which holds the same value when called
     * from bindEcellData(); Picasso loads the image asynchronously into the view.
     */
    private void loadLogo(String logoUrl) {
        if (mActivity.getLogo() != null && !mActivity.getLogo().isEmpty()) {
            ImageView ecellLogo = mRootView.findViewById(R.id.img_logo);
            Picasso.with(getActivity()).load(logoUrl).into(ecellLogo);
        }
    }

    private void loadCoverPhoto(String coverPhotoUrl) {
        if (mActivity.getCoverPhoto() != null && !mActivity.getCoverPhoto().isEmpty()) {
            ImageView coverPhotoImage = mRootView.findViewById(R.id.img_cover_photo);
            Picasso.with(getActivity()).load(coverPhotoUrl).into(coverPhotoImage);
        }
    }

    private void showLevel(EcellActivityLevelListModel.EcellActivityLevel ecellActivityLevel) {
        if (ecellActivityLevel != null) {
            TextView level = mRootView.findViewById(R.id.tv_level);
            level.setText(ecellActivityLevel.getActivityLevelName());
        }
    }

    private void showActivityType(EcellActivityType ecellActivityType) {
        if (ecellActivityType != null) {
            TextView activityTypeTV = mRootView.findViewById(R.id.tv_activity_type);
            activityTypeTV.setText(ecellActivityType.getmEcellActivityTypeName());
        }
    }

    private void showTitle(String title) {
        TextView titleTV = mRootView.findViewById(R.id.tv_title);
        titleTV.setText(title);
    }

    private void showShortDescription(String shortDescription) {
        TextView shortDescTV = mRootView.findViewById(R.id.tv_short_desc);
        shortDescTV.setText(shortDescription);
    }

    @Override
    public void onClick(View v) {
        // The host must be EcellActivityParticipantsListingActivity; the back arrow closes it
        // through finishWithResult() rather than popping this fragment.
        if (v.getId() == R.id.img_navigation_back) {
            ((EcellActivityParticipantsListingActivity) getActivity()).finishWithResult();
        }
    }

    /**
     * Loads both participant lists. serverMessage is text to show after the list is rebuilt:
     * handleEvaluationResponse() passes the server's message, and reloadParticipants() passes
     * null.
     */
    private void loadParticipants(String activityId, final String serverMessage) {
        // The dialog is hidden by handleParticipantsResponse(), not by the chained requests, so it
        // can close before every row is loaded.
        showProgress(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.activityUsersUrl(activityId));
        apiRequest.setMethod(0);
        apiRequest.setResult(new EcellActivityParticipantsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleParticipantsResponse(apiRequest, serverMessage);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }
    /**
     * Shared accumulator for one load: cleared at each participants response and filled by the
     * per-participant chains in whatever order their responses come back.
     */
    private List<ParticipantsAssignmentModel> participantsList = new ArrayList<>();

    private void handleParticipantsResponse(ApiRequest apiRequest, String serverMessage) {

        // Done before the isAdded() check, so every response, including a failed one, empties the
        // visible list first.
        participantsList.clear();
        mAdapter.setParticipants(participantsList,0);
        AppUtils2.log(apiRequest.getErrorMessage());

        if (isAdded()) {
            List<EcellActivityParticipant> participantList = new ArrayList<EcellActivityParticipant>();
            EcellActivityParticipantsNetworkModel ecellActivityParticipants = (EcellActivityParticipantsNetworkModel) apiRequest.getResult();
            if (apiRequest.getTimeout() == 0 && ecellActivityParticipants.getmStatus().ismIsSuccess()) {


                if (ecellActivityParticipants.getmParticipantData() != null) {

                    // Pending participants (only with delete permission, view type 4) come before
                    // approved ones (view type 5).
                    collectParticipants(participantList, ecellActivityParticipants.getmParticipantData());
                    if (!participantList.isEmpty()) {
                        setEmptyViewVisible(false);
if (mAdapter != null) {
    participantsList.clear();
    for (int i = 0; i < participantList.size(); i++) {
        final ParticipantsAssignmentModel participantsAssignmentModel = new ParticipantsAssignmentModel();
        participantsAssignmentModel.setParticipant(participantList.get(i));
        // With at least one approved participant, every entry, pending ones too, goes through
        // loadAssignmentResponse(), and the list reaches the adapter only in
        // addParticipantToList() once all have arrived. With no approved participants, pending
        // entries are added at once without assignment or team data, and the adapter is refreshed
        // after each with a count of 0. Example: 1 pending and 2 approved give three chains and
        // one adapter update at size 3.
        if (countParticipants(ecellActivityParticipants.getmParticipantData()) > 0) {
            loadAssignmentResponse(mActivity, participantList.get(i).getmId(),participantsAssignmentModel,participantList.size(),participantList);

        } else if (ecellActivityParticipants.getmParticipantData().getmPendingParticipants().getmParticipantsList().size() > 0){
            participantsList.add(participantsAssignmentModel);
            mAdapter.setParticipants(participantsList, countParticipants(ecellActivityParticipants.getmParticipantData()));
        }

    }

}

                    } else {
                        // Shown when neither list contributed an entry, which includes pending
                        // participants left out for lack of delete permission.
                        setEmptyViewVisible(true);
                    }
                }

            } else {
                // Prefers the server's error text over the transport message when an error object
                // came back.
                String errorMessage = apiRequest.getErrorMessage();
                if (ecellActivityParticipants != null) {
                    if (ecellActivityParticipants.getmErrorObj() != null) {
                        errorMessage = ecellActivityParticipants.getmErrorObj().getmErrorMsg();
                    }

                    AppUtils.handleResponseError(apiRequest,getActivity());
                }

                showError(errorMessage);
            }

            // Hides progress as soon as the participant list is handled; the chained requests run
            // on without it.
            hideProgress();
            // Shows a message passed in after an evaluation; the literal "errors" is not shown.
            if (serverMessage != null) {
                if (!serverMessage.equals("errors")){
                    showError(serverMessage);
                }
            }
        }
    }

    private void populateParticipants(EcellActivityParticipantsNetworkModel ecellActivityParticipants, List<EcellActivityParticipant> participantList) {
        if (ecellActivityParticipants.getmParticipantData() == null)
            return;

        if (ecellActivityParticipants.getmParticipantData() != null) {

            collectParticipants(participantList, ecellActivityParticipants.getmParticipantData());
            if (!participantList.isEmpty()) {
                setEmptyViewVisible(false);
                if (mAdapter != null) {
                    participantsList.clear();
                    for (int i = 0; i < participantList.size(); i++) {
                        final ParticipantsAssignmentModel participantsAssignmentModel = new ParticipantsAssignmentModel();
                        participantsAssignmentModel.setParticipant(participantList.get(i));
                        if (countParticipants(ecellActivityParticipants.getmParticipantData()) > 0) {
                            loadAssignmentResponse(mActivity, participantList.get(i).getmId(),participantsAssignmentModel,participantList.size(),participantList);

                        } else if (ecellActivityParticipants.getmParticipantData().getmPendingParticipants().getmParticipantsList().size() > 0){
                            participantsList.add(participantsAssignmentModel);
                            mAdapter.setParticipants(participantsList, countParticipants(ecellActivityParticipants.getmParticipantData()));
                        }

                    }

                }

            } else {
                setEmptyViewVisible(true);
            }
        }
    }

    /**
     * Counts approved participants only; a missing data object, a missing list or an empty list
     * all give 0, which makes handleParticipantsResponse() skip the request chain.
     */
    private int countParticipants(EcellActivityParticipantsNetworkModel.EcellActivityParticipantsData participantData) {
        if (participantData == null || participantData.getmParticipants() == null || participantData.getmParticipants().getmParticipantsList() == null || participantData.getmParticipants().getmParticipantsList().size() <= 0)
            return 0;

        return participantData.getmParticipants().getmParticipantsList().size();
    }

    private void setEmptyViewVisible(boolean visible) {
        mRootView.findViewById(R.id.rel_participants_empty).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends pending entries, then approved ones, into participantList; its size is the total the
     * chains must reach.
     */
    private void collectParticipants(List<EcellActivityParticipant> participantList, EcellActivityParticipantsNetworkModel.EcellActivityParticipantsData participantData) {
        addPendingParticipants(participantList, participantData);
        addApprovedParticipants(participantList, participantData);
    }

    private void addApprovedParticipants(List<EcellActivityParticipant> participantList, EcellActivityParticipantsNetworkModel.EcellActivityParticipantsData participantData) {
        if (participantData.getmParticipants() != null && participantData.getmParticipants().getmParticipantsList() != null && participantData.getmParticipants().getmParticipantsList().size() > 0) {
            for (int i = 0; i < participantData.getmParticipants().getmParticipantsList().size(); i++) {
                // View type 5 marks an approved row for the adapter; the model from the response
                // is changed in place.
                participantData.getmParticipants().getmParticipantsList().get(i).setmViewType(5);
                participantList.add(participantData.getmParticipants().getmParticipantsList().get(i));
            }
        }
    }

    private void addPendingParticipants(List<EcellActivityParticipant> participantList, EcellActivityParticipantsNetworkModel.EcellActivityParticipantsData participantData) {
        // Pending participants are listed only when the user has delete permission on this ecell;
        // otherwise they never reach the adapter.
        if (hasDeletePermission() && participantData.getmPendingParticipants() != null && participantData.getmPendingParticipants().getmParticipantsList() != null && participantData.getmPendingParticipants().getmParticipantsList().size() > 0) {
            for (int i = 0; i < participantData.getmPendingParticipants().getmParticipantsList().size(); i++) {
                // View type 4 marks a pending row.
                participantData.getmPendingParticipants().getmParticipantsList().get(i).setmViewType(4);
                participantList.add(participantData.getmPendingParticipants().getmParticipantsList().get(i));
            }
        }
    }

    /**
     * The ecell's DELETE_EVENT permission gates showing and acting on pending participants; false
     * while mEcell is unset.
     */
    private boolean hasDeletePermission() {
        return (mEcell != null && AppUtils.hasPermission(mEcell.getPermissionListModel(), StatusTypes.EcellPermission.DELETE_EVENT.getValue()));
    }

    /**
     * Sends the new join status; handleStatusUpdateResponse() reads the same params back from the
     * request to decide what to log.
     */
    private void updateParticipantStatus(String userId, String ecellActivityId, String statusId) {

        showProgress(getString(R.string.loading_msg));

        final ApiRequest apiRequest = new ApiRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("ecell_activity_id", ecellActivityId);
        params.put("user_status_id", statusId);

        apiRequest.setUrl(ApiEndpoints.updateUserStatusUrl());
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(params);
        apiRequest.setCallback(new NetworkManager.ResponseCallback<NetworkModel>() {
            @Override
            public void onResponse(ApiRequest<NetworkModel> apiRequest) {
                handleStatusUpdateResponse(apiRequest);

            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    public void handleStatusUpdateResponse(ApiRequest<NetworkModel> joinApiRequest) {
        AppUtils2.log(joinApiRequest.getErrorMessage());
        if (!isAdded())
            return;
            hideProgress();
            NetworkModel networkModel = joinApiRequest.getResult();
            if (joinApiRequest.getTimeout() == 0 && networkModel.getmStatus().ismIsSuccess()) {

                // The params map sent with the request comes back on the ApiRequest, which is how
                // the handler learns which status and user were sent.
                if (joinApiRequest.getParams().containsKey("user_status_id")) {
                    if (mActivity != null) {
                        // Any value other than "2" is logged as a rejection, including PENDING's
                        // "1".
                        if (joinApiRequest.getParams().get("user_status_id").equals(""+JoiningStatus.APPROVED.getValue())) {
                            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),getString(R.string.ecell_activity_join_status),AppUtils2.getPreference(getActivity(),"user_email-tag")+getString(R.string.has_successfully_approved)+joinApiRequest.getParams().get("user_id")+ " in Activity ",mActivity.getName()+"[ id - " + mActivity.getId() + " ]");
                        } else {
                            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),getString(R.string.ecell_activity_join_status),AppUtils2.getPreference(getActivity(),"user_email-tag")+getString(R.string.has_successfully_rejected)+joinApiRequest.getParams().get("user_id")+ " in Activity ",mActivity.getName()+"[ id - " + mActivity.getId() + " ]");
                        }

                        // The reload happens only when mActivity is set; a success without it
                        // leaves the list as it was.
                        reloadParticipants();
                    }
                }
            } else {
                String errorMessage = joinApiRequest.getErrorMessage();
                if (networkModel != null) {
                    if (networkModel.getmErrorObj() != null) {
                        errorMessage = networkModel.getmErrorObj().getmErrorMsg();
                    }
                    AppUtils.handleResponseError(joinApiRequest,getActivity());
                }
                showError(errorMessage);

            }
    }
    /**
     * Second request of the chain: the ecell's leader and advisory lists, used to decide the
     * user's role for each entry.
     */
    private void loadTeamList(String ecellId, final ParticipantsAssignmentModel participantsAssignmentModel, final int participantListSize, final List<EcellActivityParticipant> participantList) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellLeaderListUrl(ecellId));
        apiRequest.setMethod(0);
        apiRequest.setResult(new EcellTeamListNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleTeamListResponse(apiRequest, participantsAssignmentModel,participantListSize,participantList);
            }
        });

        NetworkManager networkManager = new NetworkManager();
        networkManager.execute(apiRequest);
    }

    private void handleTeamListResponse(ApiRequest apiRequest, final ParticipantsAssignmentModel participantsAssignmentModel, final int participantListSize, final List<EcellActivityParticipant> participantList) {
        AppUtils2.log(apiRequest.getErrorMessage());

        String errorMessage = apiRequest.getErrorMessage();
        final EcellTeamListNetworkModel ecellTeamListNetworkModel = (EcellTeamListNetworkModel) apiRequest.getResult();
        if (apiRequest.getTimeout() == 0 && ecellTeamListNetworkModel.getmStatus().ismIsSuccess()) {
            // The team list is stored on the entry even if the fragment has since detached; only
            // adding it to the list is skipped.
            participantsAssignmentModel.setEcellTeamListNetworkModel(ecellTeamListNetworkModel);

            if (isAdded()) {

                addParticipantToList(participantsAssignmentModel,participantListSize,participantList);

            }

        } else if (isAdded()) {
            // On failure the entry is not added, so participantsList cannot reach
            // participantListSize and the adapter is not updated for this load.
            if (ecellTeamListNetworkModel.getmErrorObj() != null) {
                errorMessage = ecellTeamListNetworkModel.getmErrorObj().getmErrorMsg();
            }

            AppUtils.handleResponseError(apiRequest,getContext());
            showError(errorMessage);
        }
    }

    /**
     * Final step of the chain. It sets the entry's CEO or advisor flag, adds the entry to
     * participantsList and re-sorts by name. When the count equals participantListSize, it passes
     * the list to the adapter with the total count.
     */
    private void addParticipantToList(ParticipantsAssignmentModel participantsAssignmentModel, int participantListSize, List<EcellActivityParticipant> participantList) {
        if (participantsAssignmentModel.getEcellTeamListNetworkModel() != null) {

        // The flag is true when the user is in the leader list with the chief executive officer
        // role and the ecell grants ADD_MEMBER; that ends the search.
        for( int i=0; i < participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().size();i++) {
            if ( AppUtils.getUserId().equals(participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(i).getmId()) && getString(R.string.chief_executive_officer).equals(participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(i).getEcellRole().getRoleName()) && AppUtils.hasPermission(mEcell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_MEMBER.getValue())){

                participantsAssignmentModel.setCheckCEOAndAdvisor(true);
                break;
            }
            // For each leader that does not match, the advisory list is scanned. A user listed
            // there as internal advisor sets true, and each advisor checked before that match sets
            // false. So with a non-empty advisory list and no match the flag ends false, and with
            // an empty leader or advisory list the flag is left as it was.
            for( int j=0; j < participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().size();j++) {
                if ( AppUtils.getUserId().equals(participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().get(j).getmId()) && getString(R.string.internal_advisor).equals(participantsAssignmentModel.getEcellTeamListNetworkModel().getEleaderData().getmAdvisoryList().getEcellLeaderViewList().get(j).getEcellRole().getRoleName())) {
                    participantsAssignmentModel.setCheckCEOAndAdvisor(true);
                    break;
                }
                participantsAssignmentModel.setCheckCEOAndAdvisor(false);
            }
        }

            participantsList.add(participantsAssignmentModel);
            // Sorting on every add keeps the order by name regardless of which chain finishes
            // first.
            Collections.sort(participantsList, ParticipantsAssignmentModel.BY_NAME_ALPHABETICAL);
            // Example: 3 participants give participantListSize 3; the first two arrivals only
            // sort, and the third pushes all three to the adapter.
            if (participantsList.size() ==  participantListSize) {
                mAdapter.setParticipants(participantsList, participantList.size());
            }
        }
    }

    /**
     * Reloads with no message to show afterwards.
     */
    private void reloadParticipants() {
        loadParticipants(mActivity.getId(),null);
    }

    /**
     * Returns quietly when detached, since a ProgressDialog needs an activity context.
     */
    protected void showProgress(String message) {
         if (getActivity() == null) {
             return;
         }

         // Created once and reused; the message is replaced on each call.
         if (mProgress == null) {
             mProgress = new ProgressDialog(getActivity());
         }

         mProgress.setMessage(message);
         mProgress.show();
     }

    protected void hideProgress() {
         // Does nothing when no dialog was ever created.
         if (mProgress != null) {
             mProgress.dismiss();
         }
     }

    protected void showError(String message) {
        // A null message falls back to the generic error string.
        if (message == null) {
            message = getString(R.string.error);
        }
        // Anchored to the co_ordinator_container view, which the inflated layout must contain.
        Snackbar errorSnackbar = Snackbar.make(mRootView.findViewById(R.id.co_ordinator_container), message, Snackbar.LENGTH_LONG);
        errorSnackbar.show();
    }
}
