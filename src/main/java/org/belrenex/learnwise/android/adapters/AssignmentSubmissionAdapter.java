/*
 * Shows one row per assignment participant and picks a shared, normal or pending row layout from
 * each participant's stored view type and the sharedMode flag. onCreateViewHolder and
 * onBindViewHolder switch on the same three constants, so each binder can cast the holder to the
 * subclass built for that type. The share button on a shared row asks for confirmation and sends
 * the share request. On success it reloads the submission list, which rebuilds participants,
 * rewrites the host's status text and refreshes every row. A single progress dialog, created on
 * first use, is shown and hidden around both network calls.
 */
package org.belrenex.learnwise.android.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomButton;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.ecell.ConfirmationDialog;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.SubmissionListNetworkModel;
import org.belrenex.learnwise.android.models.SubmissionParticipant;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentSubmissionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Backing rows. populateSubmissions empties this list and then points the field at a new one,
     * so after a reload the adapter no longer shares a list with the caller.
     */
    private List<SubmissionParticipant> participants;
    /**
     * Stays null until the first showProgress call and is reused after that, so hideProgress does
     * nothing before any request has started.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the agenda id used in both the share URL and the listing URL.
     */
    private CourseAgendaListModel.CourseAgenda courseAgenda;
    /**
     * Color string passed to Color.parseColor to tint the star icon, so it must be in a format
     * that method accepts, such as "#RRGGBB".
     */
    private String color;
    /**
     * When true, participants whose stored type is shared are drawn with the normal layout instead
     * (see getItemViewType).
     */
    private boolean sharedMode;
    /**
     * Text view owned by the host screen; this adapter only overwrites its text after a successful
     * reload.
     */
    private CustomTextView statusText;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the value getItemViewType returned for the row; a value outside the three
        // constants leaves the holder null.
        return createSubmissionViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders come from createSubmissionViewHolder, which builds only SubmissionViewHolder
        // subclasses.
        bindSubmissionViewHolder((SubmissionViewHolder) viewHolder, position);
    }

    /**
     * The context must be a ModuleDetailsActivity: the share dialog and error snackbar cast it to
     * that class.
     */
    public AssignmentSubmissionAdapter(Context context, List<SubmissionParticipant> participants,
                                       CourseAgendaListModel.CourseAgenda agenda, String color,
                                       boolean sharedMode, CustomTextView statusText) {
        this.context = context;
        this.participants = participants;
        this.courseAgenda = agenda;
        this.color = color;
        this.sharedMode = sharedMode;
        this.statusText = statusText;
    }

    /**
     * Inflates the layout for the view type and wraps it in the holder subclass whose view lookups
     * match that layout's ids. Passing attachToRoot false leaves it to the RecyclerView to add the
     * row.
     */
    public SubmissionViewHolder createSubmissionViewHolder(ViewGroup viewGroup, int viewType) {
        SubmissionViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case ASSIGNMENT_SUBMITTED_SHARED: {
                final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.assignment_submission_shared_item_layout, viewGroup, false);
                vh = new SharedItemViewHolder(view);
            }
            break;
            case ASSIGNMENT_SUBMITTED_NORMAL: {
                final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.assignment_submission_normal_item_layout, viewGroup, false);
                vh = new NormalItemViewHolder(view);
            }
            break;
            case ASSIGNMENT_SUBMITTED_PENDING: {
                final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.assignment_submission_pending_item_layout, viewGroup, false);
                vh = new PendingItemViewHolder(view);
            }
            break;
        }
        return vh;
    }

    public void bindSubmissionViewHolder(SubmissionViewHolder viewHolder, int position) {
        // Switches on the type the holder was created with, not on a value recomputed from the
        // position, so each binder casts to the class this holder really is.
        switch (viewHolder.getItemViewType()) {
            case ASSIGNMENT_SUBMITTED_SHARED: {
                bindSharedItem(viewHolder, position);
            }
            break;
            case ASSIGNMENT_SUBMITTED_NORMAL: {
                bindNormalItem(viewHolder, position);
            }
            break;
            case ASSIGNMENT_SUBMITTED_PENDING: {
                bindPendingItem(viewHolder, position);
            }
            break;
        }
    }

    /**
     * Fills a normal row with the name, the time since submission, the star and the avatar.
     */
    private void bindNormalItem(SubmissionViewHolder viewHolder, int position) {
        NormalItemViewHolder holder = (NormalItemViewHolder) viewHolder;
        holder.normalMain.setTag(position);
        // The submission date must use the "yyyy-MM-dd HH:mm:ss" pattern; the parsed calendar's
        // milliseconds feed AppUtils.getRelativeTime for the duration text.
        Calendar submitCal = AppUtils.parseCalendar(participants.get(position).getmUserStatus().getSubmissionDate(), "yyyy-MM-dd HH:mm:ss");
        holder.userName.setText(participants.get(position).getmFullName());
        holder.userDuration.setText(AppUtils.getRelativeTime(submitCal.getTimeInMillis(), context));
        holder.viewFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (sharedMode) {
            holder.viewFileLayout.setVisibility(View.GONE);
        } else {
            holder.viewFileLayout.setVisibility(View.GONE);
        }

        // The star is hidden only when user status exists and isStared is 0; a null status falls
        // to the else branch and shows it. For example, in shared mode a participant with isStared
        // 0 was typed shared by populateSubmissions, but it is drawn here as a normal row with no
        // star.
        if (participants.get(position).getmUserStatus() != null && participants.get(position).getmUserStatus().getIsStared() == 0) {
            holder.starIcon.setVisibility(View.GONE);
        } else {
            holder.starIcon.setVisibility(View.VISIBLE);
            // This local shadows the field: this.color is the string and color is the parsed ARGB
            // int.
            int color = Color.parseColor(this.color);
            holder.starIcon.setColorFilter(color);

        }

        // The avatar is loaded only for a non-empty URL, and the account icon shows as a
        // placeholder until the image arrives.
        if (participants.get(position).getmProfilePic() != null && !participants.get(position).getmProfilePic().isEmpty()) {
            Picasso.with(context).load(Uri.parse(participants.get(position).getmProfilePic()))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.menu_icon_account))
                    .into(holder.userPic);
        } else {
            // Cancelling any pending Picasso load on this recycled view stops an earlier row's
            // picture from landing here later. Clearing the image then leaves only the default
            // background icon.
            AppUtils2.log("Check");
            Picasso.with(context).cancelRequest(holder.userPic);
            holder.userPic.setImageDrawable(null);
            holder.userPic.setBackgroundResource(R.drawable.menu_icon_account);
        }
    }

    /**
     * position is final so that the share listener created below keeps the position this row was
     * bound at.
     */
    private void bindSharedItem(SubmissionViewHolder viewHolder, final int position) {
        SharedItemViewHolder holder = (SharedItemViewHolder) viewHolder;
        Calendar submitCal = AppUtils.parseCalendar(participants.get(position).getmUserStatus().getSubmissionDate(),
                "yyyy-MM-dd HH:mm:ss");
        holder.userName.setText(participants.get(position).getmFullName());
        holder.userDuration.setText(AppUtils.getRelativeTime(submitCal.getTimeInMillis(), context));
        // isLastItem is set only on the final live participant during a reload, so that row alone
        // gets the thick divider at the end of the live entries.
        if (participants.get(position).isLastItem()) {
            holder.thickDivider.setVisibility(View.VISIBLE);
            holder.thinDivider.setVisibility(View.GONE);
        } else {
            holder.thickDivider.setVisibility(View.GONE);
            holder.thinDivider.setVisibility(View.VISIBLE);
        }
        // The adapter itself receives view-file clicks; its onClick tests only the view id.
        holder.viewFileButton.setOnClickListener(this);
        holder.shareWithBatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(position);
            }
        });
        holder.viewFileButton.setTag(position);

        if (participants.get(position).getmProfilePic() != null && !participants.get(position).getmProfilePic().isEmpty()) {
            Picasso.with(context).load(Uri.parse(participants.get(position).getmProfilePic()))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.menu_icon_account))
                    .into(holder.userPic);
        } else {
            AppUtils2.log("Check");
            Picasso.with(context).cancelRequest(holder.userPic);
            holder.userPic.setImageDrawable(null);
            holder.userPic.setBackgroundResource(R.drawable.menu_icon_account);
        }
    }

    /**
     * Opens the dialog through the host activity's support fragment manager. Only the right-hand
     * YES button calls shareFile, and both buttons dismiss the dialog.
     */
    private void showShareDialog(final int position) {
        final ConfirmationDialog dialog = ConfirmationDialog.newInstance("Share File", " Do you want to share this file to batch?", "YES", "NO");
        dialog.show(((ModuleDetailsActivity) context).getSupportFragmentManager(), "assignmentShareDialog");
        dialog.setListener(new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                shareFile(position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Pending rows show only the name and the avatar, which is loaded or cleared the same way as
     * on the other row types.
     */
    private void bindPendingItem(SubmissionViewHolder viewHolder, int position) {
        PendingItemViewHolder holder = (PendingItemViewHolder) viewHolder;
        holder.pendingMain.setTag(position);
        holder.pendingUserName.setText(participants.get(position).getmFullName());

        if (participants.get(position).getmProfilePic() != null && !participants.get(position).getmProfilePic().isEmpty()) {
            Picasso.with(context).load(Uri.parse(participants.get(position).getmProfilePic()))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.menu_icon_account))
                    .into(holder.pendingUserPic);
        } else {
            AppUtils2.log("Check");
            Picasso.with(context).cancelRequest(holder.pendingUserPic);
            holder.pendingUserPic.setImageDrawable(null);
            holder.pendingUserPic.setBackgroundResource(R.drawable.menu_icon_account);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Trace: a stored pending type stays pending. A stored shared type becomes shared only
        // when sharedMode is false. Every other case, including shared in shared mode, becomes
        // normal.
        return participants.get(position).getmViewType() == ASSIGNMENT_SUBMITTED_PENDING ?
                ASSIGNMENT_SUBMITTED_PENDING :
                (!sharedMode && participants.get(position).getmViewType() == ASSIGNMENT_SUBMITTED_SHARED) ?
                        ASSIGNMENT_SUBMITTED_SHARED : ASSIGNMENT_SUBMITTED_NORMAL;
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    /**
     * populateSubmissions writes these view-type values into each participant, and getItemViewType
     * reads them back.
     */
    private static final int ASSIGNMENT_SUBMITTED_SHARED = 0;
    private static final int ASSIGNMENT_SUBMITTED_NORMAL = 1;
    private static final int ASSIGNMENT_SUBMITTED_PENDING = 2;

    /**
     * Common base type, so the create path and the bind path can pass any of the three holders
     * through one signature.
     */
    public class SubmissionViewHolder extends RecyclerView.ViewHolder {
        public SubmissionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the shared layout; an id missing from that layout leaves its field null.
     */
    public class SharedItemViewHolder extends SubmissionViewHolder {
        private RoundedImageView userPic;
        private CustomTextView userName;
        private CustomTextView userDuration;
        private CustomButton viewFileButton;
        private CustomButton shareWithBatchButton;
        private View thickDivider;
        private View thinDivider;

        public SharedItemViewHolder(View itemView) {
            super(itemView);
            userPic = itemView.findViewById(R.id.user_pic_shared);
            userName = itemView.findViewById(R.id.user_name_shared);
            userDuration = itemView.findViewById(R.id.user_duration_shared);
            viewFileButton = itemView.findViewById(R.id.view_file);
            shareWithBatchButton = itemView.findViewById(R.id.share_with_batch);
            thickDivider = itemView.findViewById(R.id.thik_devider);
            thinDivider = itemView.findViewById(R.id.thin_devider);
        }
    }

    /**
     * Views of the normal layout, including the star and the file-button container.
     */
    public class NormalItemViewHolder extends SubmissionViewHolder {
        private RoundedImageView userPic;
        private CustomTextView userName;
        private CustomTextView userDuration;
        private CustomButton viewFileButton;
        private ImageView starIcon;
        private RelativeLayout normalMain;
        private LinearLayout viewFileLayout;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            userPic = itemView.findViewById(R.id.user_pic);
            userName = itemView.findViewById(R.id.user_name);
            userDuration = itemView.findViewById(R.id.user_duration);
            starIcon = itemView.findViewById(R.id.star_icon);
            normalMain = itemView.findViewById(R.id.normal_main);
            viewFileButton = itemView.findViewById(R.id.view_file);
            viewFileLayout = itemView.findViewById(R.id.view_file_layout);
        }
    }

    /**
     * Views of the pending layout, which has no dates, buttons or dividers.
     */
    public class PendingItemViewHolder extends SubmissionViewHolder {
        private RoundedImageView pendingUserPic;
        private CustomTextView pendingUserName;
        private RelativeLayout pendingMain;

        public PendingItemViewHolder(View itemView) {
            super(itemView);
            pendingUserPic = itemView.findViewById(R.id.pending_user_pic);
            pendingUserName = itemView.findViewById(R.id.pending_user_name);
            pendingMain = itemView.findViewById(R.id.pending_main);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_file) {
            Toast.makeText(context, "View file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the share request from the agenda id and the id of the participant at position, with
     * an empty params map and a NetworkModel to parse into. NetworkManager runs the request and
     * hands it back to the callback. The progress shown first is hidden in handleShareResponse on
     * both outcomes.
     */
    private void shareFile(final int position) {
        showProgress("Sharing...");
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest network_obj = new ApiRequest();
        network_obj.setUrl(ApiEndpoints.buildUrl(ApiEndpoint.SHARE_ASSIGNMENT, courseAgenda.getmId(),
                participants.get(position).getmId()));
        network_obj.setMethod(1);
        network_obj.setResult(new NetworkModel());
        network_obj.setParams(params);
        network_obj.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleShareResponse(apiRequest, position);
            }
        });
        NetworkManager network_manager_obj_new = new NetworkManager();
        network_manager_obj_new.execute(network_obj);
    }

    /**
     * Fetches the full submission list for the agenda and parses it into a
     * SubmissionListNetworkModel; handleSubmissionsResponse takes the result.
     */
    private void loadSubmissions() {
        showProgress(context.getString(R.string.loading_msg));
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest network_obj = new ApiRequest();
        network_obj.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.AGENDA_SUBMISSION_LISTING, courseAgenda.getmId()));
        network_obj.setMethod(0);
        network_obj.setResult(new SubmissionListNetworkModel());
        network_obj.setParams(params);
        network_obj.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                handleSubmissionsResponse(apiRequest);
            }
        });
        NetworkManager network_manager_obj_new = new NetworkManager();
        network_manager_obj_new.execute(network_obj);
    }

    /**
     * Success needs a timeout value of 0 and a successful status. Rows are rebuilt only when
     * participant data is also present. On failure, AppUtils.handleResponseError runs only when a
     * response object exists. Progress is hidden afterwards in either case.
     */
    private void handleSubmissionsResponse(ApiRequest apiRequest) {
        AppUtils2.log(apiRequest.getErrorMessage());
        SubmissionListNetworkModel response = (SubmissionListNetworkModel) apiRequest.getResult();
        if (apiRequest.getTimeout() == 0 &&
                response.getmStatus().ismIsSuccess()) {
            if (response.getmParticipantsParticipantsData() != null) {
                populateSubmissions(response);
            }
        } else {
            String msg = apiRequest.getErrorMessage();
            if (response != null) {
                if (response.getmErrorObj() != null) {
                    msg = response.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(apiRequest, context);
            }
        }
        hideProgress();
    }

    /**
     * Rebuilds the rows with live entries first, in the server's order, then pending entries. For
     * example, two live entries with isStared 0 and 1 plus one pending entry give the types
     * shared, normal and pending, and the second entry is marked as the last live item.
     */
    private void populateSubmissions(SubmissionListNetworkModel response) {
        participants.clear();
        participants = new ArrayList<SubmissionParticipant>();
        for (int i = 0; i < response.getmParticipantsParticipantsData().getmLiveParticipants()
                .getmSubmissionList().size(); i++) {
            SubmissionParticipant participant = response.getmParticipantsParticipantsData().getmLiveParticipants()
                    .getmSubmissionList().get(i);
            // Only the final live entry is marked; pending entries never get the last-item flag
            // here.
            if (i == response.getmParticipantsParticipantsData().getmLiveParticipants()
                    .getmSubmissionList().size() - 1) {
                participant.setLastItem(true);
            }

            // isStared 0 maps to shared and any other value maps to normal, which is the reverse
            // of what the star icon shows in bindNormalItem.
            if (participant.getmUserStatus().getIsStared() == 0) {
                participant.setmViewType(ASSIGNMENT_SUBMITTED_SHARED);
            } else {
                participant.setmViewType(ASSIGNMENT_SUBMITTED_NORMAL);
            }
            participants.add(participant);
        }
        for (SubmissionParticipant participant : response.getmParticipantsParticipantsData().getmPendingParticipants()
                .getmSubmissionList()) {
            participant.setmViewType(ASSIGNMENT_SUBMITTED_PENDING);
            participants.add(participant);
        }
        // The first number is the live list size and the second is the adapter's row count. For
        // example, 4 live entries plus 3 pending give "Submission Status (4 of 7 submitted)".
        statusText.setText("Submission Status (" + response.getmParticipantsParticipantsData().getmLiveParticipants()
                .getmSubmissionList().size() + " of " + participants.size() + " submitted)");
        // A full refresh is used because both the row count and the row types may have changed.
        notifyDataSetChanged();
    }

    /**
     * On success the progress is hidden, the server's message is shown as a toast and the list is
     * reloaded, which shows progress again until the listing returns. On failure the error
     * object's message takes priority over the request's own error message, and it appears in a
     * snackbar on the host ModuleDetailsActivity.
     */
    private void handleShareResponse(ApiRequest apiRequest, int position) {
        AppUtils2.log(apiRequest.getErrorMessage());
        NetworkModel response = apiRequest.getResult();
        if (apiRequest.getTimeout() == 0 &&
                response.getmStatus().ismIsSuccess()) {
            hideProgress();
            AppUtils2.showToast(context, response.getmStatus().getmServerMessage());
            loadSubmissions();
            // This runs before the reload answers, so the row is rebound from the current data;
            // the reload's notifyDataSetChanged later refreshes all rows.
            notifyItemChanged(position);
        } else {
            String msg = apiRequest.getErrorMessage();
            if (response != null && response.getmErrorObj() != null) {
                msg = response.getmErrorObj().getmErrorMsg();
            }
            ((ModuleDetailsActivity) context).showSnackbar(msg);
            hideProgress();
        }
    }

    /**
     * Safe to call whether or not a dialog was ever created.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses the single dialog and only swaps its message, so nested calls such as a reload after
     * a share show one dialog, not two.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
