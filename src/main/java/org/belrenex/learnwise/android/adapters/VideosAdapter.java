/*
 * Lists videos with a thumbnail, title, description and view count, and reports taps on each row's
 * play button to the listener. Thumbnails load through Picasso from a URL formed by filling the
 * youtube_thmbnail_url string resource with the video id. View counts load lazily: binding a row
 * whose model lacks a count fires a network request. The reply stores the count on that VideoModel
 * and calls notifyItemChanged, so the row rebinds with it. Because the count is cached on the
 * model, a video is requested again on each bind until some value is stored.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.VideoModel;
import org.belrenex.learnwise.android.models.YoutubeVideoMetaDetailsNetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    /**
     * Replaced wholesale by setVideos; before writing, view-count callbacks check the list's
     * current entry against the model they started with.
     */
    private List<VideoModel> videos = new ArrayList<>();

    private Context context;
    private VideosAdapter.OnVideoClickListener listener;


    public VideosAdapter(Context context, VideosAdapter.OnVideoClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebinds every row, which starts a view-count request for each bound video that has no count
     * yet.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(rootView);
        return viewHolder;

    }

    public void bindItemHolder(VideoViewHolder holder, int position) {
        AppUtils2.log("NewTestN",position+"onBindViewHolder");
        String thumbnail = buildThumbnailUrl(videos.get(position).getVideoId());
        loadThumbnail(thumbnail, holder.thumbnailView);
        holder.titleView.setText(videos.get(position).getTitle());
        holder.descriptionView.setText(videos.get(position).getVideoDesc());
        // The click handler keeps the bind-time position; a full refresh through setVideos rebinds
        // every row, which renews the position whenever the list is replaced that way.
        setItemClickListener(holder.playButton, position);
        showViewCount(position, holder.viewCountView);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindItemHolder(holder, position);

    }

    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView, descriptionView, viewCountView;
        ImageView thumbnailView;
        View playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            descriptionView = itemView.findViewById(R.id.tv_description);
            titleView = itemView.findViewById(R.id.tv_title);
            viewCountView = itemView.findViewById(R.id.tv_view_count);
            playButton = itemView.findViewById(R.id.img_play_btn);
            thumbnailView = itemView.findViewById(R.id.img_preview_thumbnail);
        }
    }


    public void setItemClickListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick(position, videos.get(position));
                }
            }
        });
    }

    private void loadThumbnail(String thumbnail, ImageView thumbnailView) {
        // A null URL comes from a video with no id; cancelling first stops an earlier load on this
        // recycled view from overwriting the fallback logo.
        if (thumbnail == null || thumbnail.isEmpty()) {
            Picasso.with(context).cancelRequest(thumbnailView);
            thumbnailView.setImageDrawable(null);
            thumbnailView.setBackgroundResource(R.drawable.splash_app_logo);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(thumbnail))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.splash_app_logo))
                    .into(thumbnailView);
        }

    }

    private String buildThumbnailUrl(String videoId) {
        // A null or empty id yields null rather than a URL with nothing filled in.
        return videoId == null || videoId.isEmpty() ? null : String.format(context.getString(R.string.youtube_thmbnail_url), videoId);
    }

    /**
     * Shows empty text while a count is fetched; a stored count is shown followed by " views".
     */
    private synchronized void showViewCount(int position, TextView viewCountView) {
        if (videos.get(position).getViewCount() == null) {
            viewCountView.setText("");
            fetchViewCount(videos.get(position).getVideoId(), position);
        } else {
            viewCountView.setText(videos.get(position).getViewCount() + " views");
        }
    }

    private void fetchViewCount(String videoId, final int index) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.youtubeVideoUrl(videoId));
        request.setMethod(0);
        request.setHeaders(new HashMap<String, String>());
        request.setResult(new YoutubeVideoMetaDetailsNetworkModel());
        // The row index travels in the request path as a string and is parsed back with
        // Integer.parseInt when the reply is handled.
        request.setPath(index + "");
        // Captured so the callback can tell whether the row now holds another video.
        final VideoModel video = videos.get(index);
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Drop the response if the row at this index no longer holds the same video.
                if (videos != null && index < videos.size() && videos.get(index) == video) {
                    onViewCountResponse(request);
                }
            }
        });
        new NetworkManager().execute(request);
    }

    private void onViewCountResponse(ApiRequest response) {
        AppUtils2.log(response.getErrorMessage());
        YoutubeVideoMetaDetailsNetworkModel result = (YoutubeVideoMetaDetailsNetworkModel) response.getResult();
        // A zero timeout is the success path. Otherwise a blank count is stored only when the
        // result carries an error object; with none, nothing is stored and the row fetches again
        // on its next bind.
        if (response.getTimeout() == 0) {
            applyViewCount(result, Integer.parseInt(response.getPath()));
        } else {
            response.getErrorMessage();
            if (result != null && result.getmErrorObj() != null) {
                showEmptyViewCount(Integer.parseInt(response.getPath()));
            }
        }
    }

    private void showEmptyViewCount(int index) {
        setViewCountText(index, " ");
    }

    private void applyViewCount(YoutubeVideoMetaDetailsNetworkModel model, int index) {
        // Only the first returned entry's statistics are read; any missing piece leaves the
        // model's count null, so the row fetches again on its next bind.
        if (model == null || model.getYoutubeVideoList() == null || model.getYoutubeVideoList().size() < 1 || model.getYoutubeVideoList().get(0).getVideoStatics() == null) {
            return;
        } else {
            setViewCountText(index, model.getYoutubeVideoList().get(0).getVideoStatics().getViewCount());
        }
    }

    private void setViewCountText(int index, String viewCount) {
        // The first value stored wins and is never overwritten. A real count is stored and the row
        // refreshed; a null count stores a single space without a refresh, which still stops
        // further requests for this video.
        if (videos.get(index).getViewCount() == null) {
            if (viewCount != null) {
                videos.get(index).setViewCount(viewCount);
                notifyItemChanged(index);
            } else {
                videos.get(index).setViewCount(" ");
            }
        }
    }

    public interface OnVideoClickListener {
        /**
         * index is the bind-time position captured in setItemClickListener.
         */
        void onVideoClick(int index, VideoModel video);
    }
}
