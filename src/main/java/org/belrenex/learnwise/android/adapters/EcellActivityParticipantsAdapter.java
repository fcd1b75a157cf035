/*
 * Shows the participants of an activity as one mixed list, and each row's kind comes from its
 * participant's getmViewType. Type 1 is a plain section title, types 2 and 3 are titles showing
 * the attending count, 4 is a join request with accept and decline, and 5 is a joined participant
 * with evaluate, download and an optional submitted file. setParticipants supplies the list and
 * the attending count together and redraws every row. Clicks never edit the list; they go out
 * through ParticipantActionListener with the row position and participant. Read-only mode drops
 * accept and decline but not evaluate or download.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

import org.belrenex.learnwise.android.ecell.EcellActivityParticipantsFragment;
import org.belrenex.learnwise.android.models.EcellActivityParticipant;
import org.belrenex.learnwise.android.models.newmodels.ParticipantsAssignmentModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class EcellActivityParticipantsAdapter extends RecyclerView.Adapter {
    private List<ParticipantsAssignmentModel> participants;
    private Context context;
    private ParticipantActionListener listener;
    /**
     * When true, notifyStatusChanged drops accept and decline clicks; evaluate and download still
     * fire.
     */
    private boolean readOnly = false;
    /**
     * Shown in the title rows of types 2 and 3. It also limits which participant rows may raise
     * evaluate, through attendingIndex.
     */
    private int attendingCount;
    /**
     * resourcePath, responseId and originalFileName are scratch values, overwritten on each
     * download click and, for the file name, on each file bind; they keep nothing per row.
     */
    private String resourcePath;
    private String originalFileName;
    private String responseId;
    private String marks;
    private String remarks;
    /**
     * Written by getItemViewType as a side effect; onBindViewHolder reads the type from the list
     * again rather than from this field.
     */
    private int viewType;

    /**
     * The list starts null, so getItemCount reports 0 until setParticipants is called.
     */
    public EcellActivityParticipantsAdapter(Context context, boolean readOnly, ParticipantActionListener listener) {
        this.context = context;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 3 share the title layout and differ only in how they are bound. Any other
        // type leaves holder null, so every row's type must be 1 to 5.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
            case 2:
            case 3:
                holder = createParticipantsHeaderView(parent);
                break;
            case 4:
                holder = createPendingParticipantView(parent);
                break;
            case 5:
                holder = createParticipantView(parent);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the participant inside each model, so getParticipant must not
        // return null for any row.
        viewType = participants.get(position).getParticipant().getmViewType();
        return viewType;
    }

    /**
     * The count is stored beside the list, not derived from it, so the caller must pass the number
     * that matches the list. It feeds both the header text and the evaluate limit.
     */
    public void setParticipants(List<ParticipantsAssignmentModel> participants, int attendingCount) {
        this.participants = participants;
        this.attendingCount = attendingCount;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-reads the type for this position and casts the holder to the class onCreateViewHolder
        // made for that type, so the two switches must stay in step.
        int viewType = participants.get(position).getParticipant().getmViewType();
        switch (viewType) {
            case 1:
                ParticipantsHeaderViewHolder viewHolder = (ParticipantsHeaderViewHolder) holder;
                bindTitle(viewHolder, position);
                break;
            case 2:
                ParticipantsHeaderViewHolder attendingViewHolder = (ParticipantsHeaderViewHolder) holder;
                bindAttendingTitle(attendingViewHolder, position);
                break;
            case 3:
                ParticipantsHeaderViewHolder attendingParticipantsHeaderViewHolder = (ParticipantsHeaderViewHolder) holder;
                bindAttendingSummary(attendingParticipantsHeaderViewHolder, position);
                break;
            case 4:
                PendingParticipantViewHolder pendingParticipantViewHolder = (PendingParticipantViewHolder) holder;
                bindPendingParticipant(pendingParticipantViewHolder, position);
                // Listeners are set again on every bind, so a recycled holder reports its new
                // position rather than the one it was first bound to.
                bindPendingButtons(pendingParticipantViewHolder, position);
                break;
            case 5:
                ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) holder;
                bindParticipant(participantViewHolder, position);
                bindEvaluateButton(participantViewHolder, position);
                bindAssignmentFile(participantViewHolder, position);
                break;
        }
    }

    private void bindParticipant(ParticipantViewHolder participantViewHolder, int position) {
        EcellActivityParticipant activityParticipant = participants.get(position).getParticipant();
        participantViewHolder.participantName.setText(activityParticipant.getmFullName());
        loadImage(participantViewHolder.participantImage, activityParticipant.getmProfilePic());
        // Joined rows show the approval date after the joined label; pending rows show the
        // join-request date with no prefix.
        setDateText(participantViewHolder.joinedDate, activityParticipant.getmApprovedDate(), context.getString(R.string.joined_text) + " ");
    }

    private void bindPendingParticipant(PendingParticipantViewHolder holder, int position) {
        EcellActivityParticipant activityParticipant = participants.get(position).getParticipant();
        holder.participantName.setText(activityParticipant.getmFullName());
        loadImage(holder.participantImage, activityParticipant.getmProfilePic());
        setDateText(holder.joinedDate, activityParticipant.getmJoinRequestDate(), "");
    }

    /**
     * Hiding the count matters because type 1 shares its holder class with types 2 and 3, so a
     * recycled holder could still carry a visible count.
     */
    private void bindTitle(ParticipantsHeaderViewHolder holder, int position) {
        EcellActivityParticipant activityParticipant = participants.get(position).getParticipant();
        holder.countText.setVisibility(View.GONE);
        holder.header.setText(activityParticipant.getmViewTitle());
    }

    private void bindAssignmentFile(ParticipantViewHolder participantViewHolder, int position) {
        try {
            if (participants != null) {
                // File views change only for rows that pass isCheckCEOAndAdvisor; other rows keep
                // whatever visibility the layout or the holder's last bind gave them.
                if (participants.get(position).isCheckCEOAndAdvisor()) {
                    // With a response, its original file name is shown along with the evaluation
                    // area and second divider; without one, all three are hidden.
                    if (participants.get(position).getAssignmentResponses() != null) {
                        originalFileName = participants.get(position).getAssignmentResponses().getOriginalFilename();
                        participantViewHolder.evaluationLayout.setVisibility(View.VISIBLE);
                        participantViewHolder.fileName.setText(originalFileName);
                        participantViewHolder.fileName.setVisibility(View.VISIBLE);
                        participantViewHolder.dividerTwo.setVisibility(View.VISIBLE);
                    } else {
                        participantViewHolder.evaluationLayout.setVisibility(View.GONE);
                        participantViewHolder.fileName.setVisibility(View.GONE);
                        participantViewHolder.dividerTwo.setVisibility(View.GONE);
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.getMessage();
        }
    }

    private void bindAttendingTitle(ParticipantsHeaderViewHolder holder, int position) {
        EcellActivityParticipant activityParticipant = participants.get(position).getParticipant();
        holder.countText.setVisibility(View.VISIBLE);
        setCountText(holder.countText, attendingCount, " " + context.getString(R.string.attending));
        holder.header.setText(activityParticipant.getmViewTitle());
    }

    /**
     * Binds exactly as bindAttendingTitle does: count made visible, then the row's title.
     */
    private void bindAttendingSummary(ParticipantsHeaderViewHolder holder, int position) {
        EcellActivityParticipant activityParticipant = participants.get(position).getParticipant();
        holder.countText.setVisibility(View.VISIBLE);
        setCountText(holder.countText, attendingCount, " " + context.getString(R.string.attending));
        holder.header.setText(activityParticipant.getmViewTitle());
    }

    /**
     * Builds two font spans for Html.fromHtml. For a count of 3 the first span is <font
     * color=#42a5f5>3</font>, followed by a second span with the space and the given text in the
     * other color.
     */
    private void setCountText(TextView countText, int count, String toTextAppend) {
        String countStr = wrapInFontColor(count + "", "#42a5f5");
        String totalText = wrapInFontColor(toTextAppend + "", "#8b000000");
        countText.setText(Html.fromHtml(countStr + totalText));
    }

    private void setDateText(TextView dateText, String date, String prefixText) {
        // An empty date shows only the prefix. Otherwise the date must match yyyy-MM-dd HH:mm:ss
        // and is shown as a relative time from AppUtils; date must not be null, since isEmpty is
        // called on it.
        String dateStr = date.isEmpty() ? "" : AppUtils.getRelativeTime(AppUtils.parseCalendar(date, "yyyy-MM-dd HH:mm:ss").getTimeInMillis(), context);
        dateText.setText(prefixText + dateStr);
    }

    private void loadImage(ImageView imgView, String url) {
        // With a URL, Picasso loads it into the view and shows the account icon as a placeholder
        // while it loads.
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            Picasso.with(context)
                    .load(uri)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.menu_icon_account))
                    .into(imgView);

        } else {
            // Cancelling first stops a load started for this view's previous row from landing
            // after it is reused. The image is then cleared and the account icon set as the
            // background.
            Picasso.with(context).cancelRequest(imgView);
            imgView.setImageDrawable(null);
            imgView.setBackgroundResource(R.drawable.menu_icon_account);
        }
    }

    private RecyclerView.ViewHolder createParticipantsHeaderView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ecell_activity_participants_title, parent, false);
        return new ParticipantsHeaderViewHolder(view);
    }

    private RecyclerView.ViewHolder createParticipantView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ecell_activity_participants, parent, false);
        return new ParticipantViewHolder(view);
    }

    private RecyclerView.ViewHolder createPendingParticipantView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ecell_activity_pending_participants, parent, false);
        return new PendingParticipantViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    /**
     * Wraps text in an HTML font tag with the given color, for setCountText.
     */
    private String wrapInFontColor(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Counts type 5 rows before position, giving this row's zero-based rank among participant
     * rows. Example: types [1,2,5,5,4,5] at position 5 give 2, because only positions 2 and 3 are
     * counted.
     */
    private int attendingIndex(int position) {
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (participants.get(i).getParticipant().getmViewType() == 5) {
                index++;
            }
        }
        return index;
    }

    /**
     * position is captured at bind time, so a click reads participants at that index. The catch
     * covers a list that has shrunk since the bind.
     */
    private void bindPendingButtons(PendingParticipantViewHolder pendingParticipantViewHolder, final int position) {
        pendingParticipantViewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The fragment's JoiningStatus values reach the listener as ints, APPROVED for
                    // accept and REJECTED for decline.
                    notifyStatusChanged(position, participants.get(position).getParticipant(), EcellActivityParticipantsFragment.JoiningStatus.APPROVED.getValue());
                } catch (IndexOutOfBoundsException ex) {
                    Timber.i("EcellActivityParticipantsAdapter", ex.getMessage());
                }
            }
        });

        pendingParticipantViewHolder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    notifyStatusChanged(position, participants.get(position).getParticipant(), EcellActivityParticipantsFragment.JoiningStatus.REJECTED.getValue());
                } catch (IndexOutOfBoundsException ex) {
                    Timber.i("EcellActivityParticipantsAdapter", ex.getMessage());
                }
            }
        });
    }

    private void bindEvaluateButton(final ParticipantViewHolder participantViewHolder, final int position) {
        // Button text and enabled state depend on the row's assignment response. Without one, the
        // button shows evaluate_button and is disabled.
        marks = null;
        remarks = null;
        // A response with marks gives the reevaluate label. A response without marks gives the
        // evaluate label. No response leaves the button disabled.
        if (participants.get(position).getAssignmentResponses() != null) {
            if (participants.get(position).getAssignmentResponses().getMarks() != null) {
                // marks and remarks are adapter fields overwritten on each bind. The evaluate
                // click passes the values captured for this row at bind time.
                marks = participants.get(position).getAssignmentResponses().getMarks();
                // Missing remarks are replaced by the no_remakrs_text string, so a marked row
                // always passes non-null remarks to evaluate.
                if (participants.get(position).getAssignmentResponses().getRemarks() != null) {
                    remarks = participants.get(position).getAssignmentResponses().getRemarks();
                } else {
                    remarks = context.getString(R.string.no_remakrs_text);
                }
                // The button is disabled when the signed-in user is this row's participant and
                // this row's leader list holds an entry whose role name is the
                // chief_executive_officer string; otherwise it is enabled. Each outer pass repeats
                // the same check on this row, so the outcome depends only on this row. With an
                // empty leader list, neither the text nor the enabled state is set here. The
                // leader chain must not be null.
                for (int i = 0; i < participants.size(); i++) {
                    for (int j = 0; j < participants.get(position).getEcellTeamListNetworkModel().getEleaderData()
                            .getmEcellLeaderList().getEcellLeaderViewList().size(); j++) {
                        if (AppUtils.getUserId().equals(participants.get(position).getParticipant().getmId())
                                && context.getString(R.string.chief_executive_officer).equals(participants.get(position).getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(j).getEcellRole().getRoleName())) {
                            participantViewHolder.evaluateButton.setText(context.getString(R.string.reevaluate_btn));
                            participantViewHolder.evaluateButton.setEnabled(false);
                            break;
                        }
                        participantViewHolder.evaluateButton.setText(context.getString(R.string.reevaluate_btn));
                        participantViewHolder.evaluateButton.setEnabled(true);
                    }
                }
            } else {
                // Same role check as above, but with the evaluate label, for a response that has
                // no marks yet.
                for (int i = 0; i < participants.size(); i++) {
                    for (int j = 0; j < participants.get(position).getEcellTeamListNetworkModel().getEleaderData()
                            .getmEcellLeaderList().getEcellLeaderViewList().size(); j++) {
                        if (AppUtils.getUserId().equals(participants.get(position).getParticipant().getmId())
                                && context.getString(R.string.chief_executive_officer).equals(participants.get(position).getEcellTeamListNetworkModel().getEleaderData().getmEcellLeaderList().getEcellLeaderViewList().get(j).getEcellRole().getRoleName())) {
                            participantViewHolder.evaluateButton.setText(context.getString(R.string.evaluate_button));
                            participantViewHolder.evaluateButton.setEnabled(false);
                            break;
                        }
                        participantViewHolder.evaluateButton.setText(context.getString(R.string.evaluate_button));
                        participantViewHolder.evaluateButton.setEnabled(true);
                    }
                }
            }
        } else {
            participantViewHolder.evaluateButton.setText(context.getString(R.string.evaluate_button));
            participantViewHolder.evaluateButton.setEnabled(false);
        }
        // rowMarks and rowRemarks keep this row's values for its click, because the fields are
        // reset on the next bind.
        final String rowMarks = marks;
        final String rowRemarks = remarks;
        participantViewHolder.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only the first attendingCount participant rows raise evaluate. Header and
                    // pending rows are not counted.
                    if (attendingIndex(position) < attendingCount) {
                        notifyEvaluate(position, participants.get(position).getParticipant(), rowMarks, rowRemarks);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    Timber.i("EcellActivityParticipantsAdapter", ex.getMessage());
                }
            }
        });

        // Unlike evaluate, download is not limited by attendingCount or by readOnly.
        participantViewHolder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDownload(position, participants.get(position).getParticipant());
            }
        });
    }

    /**
     * Only a missing listener stops evaluate. The adapter's own list is handed over together with
     * the position.
     */
    private void notifyEvaluate(int position, EcellActivityParticipant participant, String marks, String remarks) {
        if (null != listener) {
            listener.onEvaluate(position, participant, marks, remarks, participants);
        }
    }

    /**
     * Needs a listener and readOnly false; otherwise the click is dropped with no feedback.
     */
    private void notifyStatusChanged(int position, EcellActivityParticipant participant, int status) {
        if (null != listener && !readOnly) {
            listener.onStatusChanged(position, participant, status);
        }
    }

    /**
     * Reads the path, id and file name from the row's assignment response at click time, so the
     * row must have a response.
     */
    private void notifyDownload(int position, EcellActivityParticipant participant) {
        if (null != listener) {
            resourcePath = participants.get(position).getAssignmentResponses().getResourcePath();
            responseId = participants.get(position).getAssignmentResponses().getId();
            originalFileName = participants.get(position).getAssignmentResponses().getOriginalFilename();
            listener.onDownload(position, participant, resourcePath, responseId, originalFileName, participants);
        }
    }

    /**
     * Each callback gets the adapter position and the participant. onDownload and onEvaluate also
     * receive the adapter's own list reference.
     */
    public interface ParticipantActionListener {
        void onStatusChanged(int position, EcellActivityParticipant participant, int status);

        void onDownload(int position, EcellActivityParticipant participant, String resourcePath, String responseId, String originalFileName, List<ParticipantsAssignmentModel> participants);

        void onEvaluate(int position, EcellActivityParticipant participant, String marks, String remarks, List<ParticipantsAssignmentModel> participants);
    }
}
