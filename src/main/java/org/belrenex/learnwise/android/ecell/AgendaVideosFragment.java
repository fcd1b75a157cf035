/*
 * Shows the video list for one course agenda item inside ModuleDetailsActivity. The agenda arrives
 * as a parcelable argument. onCreateView registers the fragment with the activity and builds the
 * list adapter, then onActivityCreated reads the agenda and starts a network request for its
 * media. The response callback fills the adapter or shows an error snackbar, and one progress
 * dialog stays up for the length of the request. onDetach removes the fragment from the activity
 * under the same key and dismisses the dialog.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.adapters.VideosAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.models.MediaListNetworkModel;
import org.belrenex.learnwise.android.models.VideoModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class AgendaVideosFragment extends Fragment implements VideosAdapter.OnVideoClickListener{
	
	private View rootView;
	/**
	 * Created on first use and reused for later requests. onDetach sets it to null, so the next
	 * showLoading creates a new one from the current activity.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Kept after loading so that onVideoClick can pass it along with the chosen video.
	 */
	private CourseAgendaListModel.CourseAgenda agenda;

	private VideosAdapter adapter;

	/**
	 * Stores the agenda under AGENDA_TAG, the same key that loadAgendaFromArguments reads back.
	 */
	public static AgendaVideosFragment newInstance(CourseAgendaListModel.CourseAgenda agenda){
		AgendaVideosFragment fragment = new AgendaVideosFragment();
		Bundle args = new Bundle();
		args.putParcelable("AGENDA_TAG", agenda);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agenda_videos_layout, container, false);
		// Registers before setupViews under the key assignment_videos. onDetach removes the
		// fragment with that same key, so the two strings must match.
		registerWithActivity();
		setupViews();
		return rootView;
	}

	private void setupViews() {
		setupRecyclerView();
	}
	
	private void setupRecyclerView() {
		RecyclerView recyclerView = rootView.findViewById(R.id.recycler_video);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		// The adapter must exist before the response arrives, because updateVideos skips when it
		// is null. onCreateView runs before onActivityCreated, which starts the fetch.
		adapter = new VideosAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAgendaFromArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		((ModuleDetailsActivity)getActivity()).removeFragment(
				"assignment_videos");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void loadAgendaFromArguments() {
		// A missing key or a null agenda sends no request and leaves the list empty.
		if (getArguments().containsKey("AGENDA_TAG")) {
			agenda = getArguments().getParcelable(
					"AGENDA_TAG");
			if(agenda != null){
				fetchVideos(agenda.getmId());
			}
		}
	}
	
	private void registerWithActivity() {
		((ModuleDetailsActivity)getActivity()).putFragment(
				"assignment_videos", this);
	}
	
	private void fetchVideos(String agendaId) {
		showLoading(getString(R.string.loading_msg));
		ApiRequest request = new ApiRequest();

		request.setUrl(ApiEndpoints.agendaItemMediaUrl(agendaId));
		request.setMethod(0);
		// An empty model that the response fills in; handleVideosResponse reads it back through
		// getResult.
		request.setResult(new MediaListNetworkModel());

		request.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				handleVideosResponse(request);
			}
		});

		NetworkManager manager = new NetworkManager();
		manager.execute(request);
	}
	
	private void handleVideosResponse(ApiRequest request) {
		// Logs the error message for every response, including successful ones.
		AppUtils2.logError(request.getErrorMessage());
		// The response may arrive after the fragment is removed. In that case nothing touches the
		// activity, and the dialog has already been dismissed in onDetach.
		if (!isAdded()) {
			return;
		}

		MediaListNetworkModel agendaListNetworkModel = (MediaListNetworkModel) request.getResult();
		// Success needs both a timeout value of zero and a success status. Anything else goes to
		// the error branch.
		if (request.getTimeout() == 0
				&& agendaListNetworkModel.getmStatus().ismIsSuccess()) {

			if (agendaListNetworkModel != null
					&& agendaListNetworkModel.getMediaListData() != null
					&& agendaListNetworkModel.getMediaListData().getMediaListModel() != null) {
				// Only the video list of the media model is shown. A null link anywhere in this
				// chain leaves the current list unchanged.
				updateVideos(agendaListNetworkModel.getMediaListData().getMediaListModel().getmVideoList());
			}

		} else {

			// Starts with the request's own error text. An error object in the parsed body
			// replaces it, so the server's message wins when it is present.
			String errorMsg = request.getErrorMessage();

			if (agendaListNetworkModel != null) {
				if (agendaListNetworkModel.getmErrorObj() != null) {
					errorMsg = agendaListNetworkModel.getmErrorObj().getmErrorMsg();
				}
				AppUtils.handleResponseError(request, getActivity());
			}
			((ModuleDetailsActivity) getActivity()).showSnackbar(errorMsg);
		}
		// Both branches reach this line, so the dialog closes on success and on error.
		hideLoading();
	}

	/**
	 * @param videos
	 */
	private void updateVideos(List<VideoModel> videos) {
		if (adapter != null) {
			adapter.setVideos(videos);

		}
	}
	
	/**
	 * @param msg
	 */
	protected void showLoading(String msg) {
		// Skips when the fragment is not attached, because the dialog needs a live activity.
		if(isAdded()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}

			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	protected void hideLoading() {
		if(isAdded() && progressDialog!= null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onVideoClick(int position, VideoModel video) {
		// Playback needs a connection. Without one, only a network error is shown and openVideo is
		// not called.
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			((ModuleDetailsActivity) getActivity()).openVideo(video, agenda);
		} else {
			AppUtils2.showNetworkError(getActivity());
		}

	}
}
