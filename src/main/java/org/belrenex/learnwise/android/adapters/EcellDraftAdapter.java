/*
 * Lists draft activities with two row kinds chosen by each item's getViewType. Type 1 inflates a
 * draft card filled from the draft's event, and type 2 inflates a custom-activity row that is
 * never bound. The adapter is its own click listener. bindDraft tags the root view and publish
 * button with the row position, and onClick uses the view id to choose item or publish, then the
 * tag to find the draft whose event goes to DraftActionListener. Until setDrafts is called,
 * getItemCount reports zero.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.belrenex.learnwise.android.models.EcellActivityLevelListModel;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.models.EcellActivityType;
import org.belrenex.learnwise.android.models.EcellDraftActivityView;
import org.belrenex_foundation.learnwise.android.R;

public class EcellDraftAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<EcellDraftActivityView> drafts;
    private DraftActionListener listener;

    public EcellDraftAdapter(Context context, DraftActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2 leaves holder null, so every draft must carry one of those
        // two values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = createDraftView(parent);
                break;
            case 2:
                holder = createCustomActivityView(parent);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return drafts.get(position).getViewType();
    }

    public void setDrafts(List<EcellDraftActivityView> activityList) {
        drafts = activityList;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 rows match no case, so nothing is bound for them.
        int viewType = drafts.get(position).getViewType();
        switch (viewType) {
            case 1:
                DraftViewHolder draftViewHolder = (DraftViewHolder) holder;
                bindDraft(draftViewHolder, position);
                break;
        }
    }

    private RecyclerView.ViewHolder createDraftView(ViewGroup parent) {
        View draftView = LayoutInflater.from(context).inflate(R.layout.item_ecell_draft, parent, false);
        return new DraftViewHolder(draftView);
    }

    private RecyclerView.ViewHolder createCustomActivityView(ViewGroup parent) {
        View draftView = LayoutInflater.from(context).inflate(R.layout.item_ecell_custom_activity_txt, parent, false);
        return new CustomActivityViewHolder(draftView);
    }

    private void bindDraft(DraftViewHolder draftViewHolder, int position) {
        EcellDraftActivityView activityView = drafts.get(position);
        // The card is filled only when the draft has an event, since every value below is read
        // from it.
        if(activityView.getEcellEvent() != null) {
            draftViewHolder.titleText.setText(activityView.getEcellEvent().getName());
            draftViewHolder.descriptionText.setText(activityView.getEcellEvent().getShortDescription());
            bindLevel(draftViewHolder.levelText, activityView);
            loadLogo(activityView.getEcellEvent().getLogo(), draftViewHolder.logoImage);
            loadCoverPhoto(activityView.getEcellEvent().getCoverPhoto(), draftViewHolder.coverPhoto);
            bindActivityType(draftViewHolder.eventButton, activityView);
            // The tag is the adapter position at bind time; setDrafts redraws every row, so the
            // tags are rewritten whenever the list changes.
            setTagAndListener(draftViewHolder.rootView, position);
            setTagAndListener(draftViewHolder.publishButton, position);
        }
    }

    private void bindActivityType(Button eventButton, EcellDraftActivityView activityView) {
        EcellActivityType activityType = activityView.getEcellEvent().getActivityType();
        // A null activity type leaves the label as it was.
        if (activityType != null) {
            eventButton.setText(activityType.getmEcellActivityTypeName());
        }
    }

    private void loadLogo(String path, ImageView logoImage) {
        // With an empty or null path, any pending load into this reused view is cancelled, so an
        // earlier row's image can't land here. The image is then cleared and the placeholder set
        // as the background.
        if(path != null && !path.isEmpty()) {
            Uri uri = Uri.parse(path);
            com.squareup.picasso.Picasso.with(context)
                    .load(uri)
                    .into(logoImage);
        } else {
            com.squareup.picasso.Picasso.with(context).cancelRequest(logoImage);
            logoImage.setImageDrawable(null);
            logoImage.setBackgroundResource(R.drawable.ecell_logo_placeholder);
        }
    }

    private void loadCoverPhoto(String path, ImageView coverPhoto) {
        // Follows the same rule as loadLogo, and the cover also falls back to the logo placeholder
        // drawable.
        if(path != null && !path.isEmpty()) {
            Uri uri = Uri.parse(path);
            com.squareup.picasso.Picasso.with(context)
                    .load(uri)
                    .into(coverPhoto);
        } else {
            com.squareup.picasso.Picasso.with(context).cancelRequest(coverPhoto);
            coverPhoto.setImageDrawable(null);
            coverPhoto.setBackgroundResource(R.drawable.ecell_logo_placeholder);
        }
    }

    private void bindLevel(TextView levelText, EcellDraftActivityView activityView) {
        EcellActivityLevelListModel.EcellActivityLevel level = activityView.getEcellEvent().getLevelName();
        // A null level leaves the level text as it was.
        if(level != null) {
            levelText.setText(level.getActivityLevelName());
        }
    }

    @Override
    public int getItemCount() {
        return drafts == null ? 0 : drafts.size();
    }

    public void setTagAndListener(View view, int position) {
        view.setTag(position);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Dispatch is by view id: rel_main_layout means an item click and btn_activity_publish
       // means publish. A click from any other id does nothing.
       switch (v.getId()) {
           case R.id.rel_main_layout:
               handleItemClick(v);
               break;
           case R.id.btn_activity_publish:
               handlePublishClick(v);
               break;
       }
    }

    private void handleItemClick(View v) {
        // The Integer tag written by setTagAndListener is the index into drafts.
        int position  = (Integer) v.getTag();
        EcellActivityListModel.Activity draftActivity = drafts.get(position).getEcellEvent();
        if(listener != null) {
            listener.onItemClicked(draftActivity);
        }
    }

    private void handlePublishClick(View v) {
        int position  = (Integer) v.getTag();
        EcellActivityListModel.Activity draftActivity = drafts.get(position).getEcellEvent();
        if(listener != null) {
            listener.onPublishClicked(draftActivity);
        }
    }

    /**
     * Receives the draft's event rather than the wrapper view, and both callbacks are skipped when
     * no listener was given.
     */
    public interface DraftActionListener {
        void onItemClicked(EcellActivityListModel.Activity draftActivity);
        void onPublishClicked(EcellActivityListModel.Activity draftActivity);
    }
}
