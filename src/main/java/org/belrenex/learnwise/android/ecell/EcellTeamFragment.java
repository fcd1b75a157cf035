/*
 * Shows an e-cell's team as a sectioned list. It reads the e-cell from the fragment arguments,
 * requests its leader list over the network and turns the response into header, leader and
 * empty-placeholder rows for EcellLeaderAdapter. The list is loaded when the activity is created,
 * on every resume, and whenever the profile or role-assignment screen returns RESULT_OK. The
 * floating add button is shown only when the e-cell's permission list grants ADD_MEMBER, and
 * tapping it opens the assignment screen. rootView and progressBar belong to the current view
 * hierarchy and are cleared in onDestroyView.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.EcellLeadershipAssignActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.ViewProfileActivity;
import org.belrenex.learnwise.android.adapters.EcellLeaderAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellLeader;
import org.belrenex.learnwise.android.models.EcellLeaderView;
import org.belrenex.learnwise.android.models.EcellTeamListNetworkModel;
import org.belrenex.learnwise.android.models.PermissionListModel;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class EcellTeamFragment extends Fragment
	implements View.OnClickListener, EcellLeaderAdapter.TeamClickListener {
	/**
	 * Both request codes lead to the same handling in onActivityResult: a reload of the team list
	 * when the result is RESULT_OK.
	 */
	private static final int VIEW_PROFILE_REQUEST = 101;
	private static final int ASSIGN_ROLE_REQUEST = 102;

	private View rootView;
	private ProgressBar progressBar;
	private EcellLeaderAdapter adapter;
	/**
	 * Null until readArguments runs in onActivityCreated; every load and permission check is
	 * guarded on it.
	 */
	private EcellDataModel.Ecell ecell;

	public EcellTeamFragment() { }

	/**
	 * The tab arguments are stored under this class's name and the e-cell under the Ecell class
	 * name; readArguments reads back only the e-cell key.
	 */
	public static EcellTeamFragment newInstance(EcellHomeFragment.TabArgs args, EcellDataModel.Ecell ecellArgs) {
		EcellTeamFragment fragment = new EcellTeamFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(EcellTeamFragment.class.getName(), args);
		arguments.putParcelable(EcellDataModel.Ecell.class.getName(), ecellArgs);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ecell_team, null, false);
		setupViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// ecell stays null if the arguments carried no e-cell, and then no request is made.
		if (ecell != null) {
			loadTeams(ecell.getId());
		}

		LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Teams Listing Screen");
	}

	private void setupViews() {
		rootView.findViewById(R.id.fab_ecell_add_leaders).setOnClickListener(this);
		setupRecycler();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		if (ecell != null) {
			loadTeams(ecell.getId());
		}
	}

	/**
	 * The parent is cast to EcellHomeFragment, so this fragment must be hosted as its child; it
	 * unregisters itself under its own class name.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((EcellHomeFragment) getParentFragment()).unregisterFragment(this.getClass().getName());
	}

	/**
	 * The e-cell is only taken when the key is present, so a missing key leaves any earlier value
	 * in place.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey(EcellDataModel.Ecell.class.getName())) {
			ecell = arguments.getParcelable(EcellDataModel.Ecell.class.getName());
		}
	}

	private void setupRecycler() {
		RecyclerView recyclerView = rootView.findViewById(R.id.recycler_team_leader);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
		recyclerView.setHasFixedSize(true);

		adapter = new EcellLeaderAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Starts an asynchronous request for the e-cell's leaders; the answer comes back through the
	 * callback into onTeamsLoaded, which also hides the progress bar.
	 */
	private void loadTeams(String ecellId) {
		// The spinner is shown only while the fragment is attached and on screen, so a reload from
		// onActivityResult while hidden does not touch the view.
		if (isAdded() && isVisible()) {
			showProgress(getString(R.string.loading_msg));
		}

		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(ApiEndpoints.ecellLeaderListUrl(ecellId));
		apiRequest.setMethod(0);
		apiRequest.setResult(new EcellTeamListNetworkModel());
		apiRequest.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				onTeamsLoaded(request);
			}
		});

		NetworkManager networkManager = new NetworkManager();
		networkManager.execute(apiRequest);
	}

	/**
	 * A response counts as success only when the request did not time out and the model's status
	 * reports success; otherwise an error snackbar is shown. The progress bar is hidden on both
	 * paths.
	 */
	private void onTeamsLoaded(ApiRequest request) {
		AppUtils2.log(request.getErrorMessage());

		// The callback can arrive after the fragment was detached; then nothing is shown or
		// hidden.
		if (isAdded()) {
			EcellTeamListNetworkModel model = (EcellTeamListNetworkModel) request.getResult();

			if (request.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
				if (model.getEleaderData() != null) {
					showTeams(model.getEleaderData());
				}
			} else {
				String error = request.getErrorMessage();

				if (model != null) {
					// The server's error message wins over the request's own message; for example,
					// an error object carrying "Not allowed" replaces the request's message, and
					// without an error object the request's message is kept.
					error = model.getmErrorObj() != null ? model.getmErrorObj().getmErrorMsg() : error;
					AppUtils.handleResponseError(request, getActivity());
				}
				showSnackbar(error, "");
			}
			hideProgress();
		}
	}

	/**
	 * Builds the adapter rows in a fixed order: advisory header, internal then external advisors
	 * (both with data type 1), a placeholder if neither had entries, then the leader header and
	 * the leaders or a placeholder (data type 2). Example: two advisors, no external advisors and
	 * no leaders give five rows: header1, advisor, advisor, header2, empty2.
	 */
	private List<EcellLeaderView> buildLeaderViews(EcellTeamListNetworkModel.ELeadersData data) {
		List<EcellLeaderView> views = new ArrayList<>();

		views.add(createHeaderView(1, getString(R.string.advisory_header)));

		if (data.getmAdvisoryList() != null && data.getmAdvisoryList().getEcellLeaderViewList() != null &&
			data.getmAdvisoryList().getEcellLeaderViewList().size() > 0) {
				List<EcellLeaderView> leaderAdvisorViews = buildLeaderItems(data.getmAdvisoryList().getEcellLeaderViewList(),
					12, 1);
				views.addAll(leaderAdvisorViews);
		}

		if (data.getExternalAdvisorListModel() != null && data.getExternalAdvisorListModel().getEcellLeaderViewList() != null &&
			data.getExternalAdvisorListModel().getEcellLeaderViewList().size() > 0) {
				List<EcellLeaderView> externalAdvisorViews = buildLeaderItems(data.getExternalAdvisorListModel().getEcellLeaderViewList(),
					12, 1);
				views.addAll(externalAdvisorViews);
		}

		// only the advisory header so far: show the empty placeholder
		if (views.size() <= 1) {
			views.add(createEmptyView(1));
		}

		views.add(createHeaderView(2, getString(R.string.leader_header)));

		if (data.getmEcellLeaderList() != null && data.getmEcellLeaderList().getEcellLeaderViewList() != null &&
			data.getmEcellLeaderList().getEcellLeaderViewList().size() > 0) {
			List<EcellLeaderView> leaderViews = buildLeaderItems(data.getmEcellLeaderList().getEcellLeaderViewList(),
				12, 2);
			views.addAll(leaderViews);
		} else {
			// A missing or empty leader list still yields a placeholder row, so the leader section
			// is never just a header.
			views.add(createEmptyView(2));
		}

		return views;
	}

	/**
	 * Header rows get view type 11 and carry the section's data type and title.
	 */
	private EcellLeaderView createHeaderView(int type, String value) {
		EcellLeaderView view = new EcellLeaderView();
		view.setDataType(type);
		view.setViewType(11);
		view.setViewTitle(value);
		return view;
	}

	/**
	 * Placeholder rows get view type 13 and only a data type, with no leader or title.
	 */
	private EcellLeaderView createEmptyView(int type) {
		EcellLeaderView view = new EcellLeaderView();
		view.setDataType(type);
		view.setViewType(13);
		return view;
	}

	/**
	 * Wraps each leader in a row with the given view and data type, keeping list order except that
	 * template-role "1" leaders are inserted at index 0. Because each one goes to the front,
	 * several of them end up reversed: input A, B(1), C(1) gives C, B, A.
	 */
	private List<EcellLeaderView> buildLeaderItems(List<EcellLeader> ecellLeaders, int leaderViewType, int type) {
		List<EcellLeaderView> views = new ArrayList<>();

		if (ecellLeaders != null) {
			for (int i = 0; i < ecellLeaders.size(); i++) {
				EcellLeaderView leaderView = new EcellLeaderView();
				leaderView.setEcellLeader(ecellLeaders.get(i));
				leaderView.setDataType(type);
				leaderView.setViewType(leaderViewType);

				// leaders with template role "1" go to the top of the list
				if ("1".equals(ecellLeaders.get(i).getEcellRole().getTemplateRoleId())) {
					views.add(0, leaderView);
				} else {
					views.add(leaderView);
				}
			}
		}
		return views;
	}

	/**
	 * Logs the display event and replaces the adapter's rows only when both adapter and data
	 * exist.
	 */
	private void showTeams(EcellTeamListNetworkModel.ELeadersData data) {
		if (adapter != null && data != null) {
			if (ecell != null) {
				LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()),
					"Ecell Team List",
					"Ecell Team List Displayed",
					ecell.getName() + "( Id -" + ecell.getId() + ")");
			}

			adapter.setItems(buildLeaderViews(data));
		}

		// The add button is updated even when data or the adapter is null, as long as the view exists.
		if (ecell != null && rootView != null) {
			updateAddButton(ecell.getPermissionListModel());
		}
	}

	/**
	 * Visibility follows the ADD_MEMBER permission: VISIBLE when granted, GONE otherwise, so the
	 * button takes no space when hidden.
	 */
	private void updateAddButton(PermissionListModel permissionListModel) {
		if (AppUtils.hasPermission(permissionListModel, StatusTypes.EcellPermission.ADD_MEMBER.getValue())) {
			rootView.findViewById(R.id.fab_ecell_add_leaders).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.fab_ecell_add_leaders).setVisibility(View.GONE);
		}
	}

	/**
	 * Requires rootView to exist. The message argument does not reach the bar.
	 */
	public void showProgress(String message) {
		// The bar is looked up once per view and then reused.
		if (progressBar == null) {
			progressBar = rootView.findViewById(R.id.ProgressBar);
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Safe to call before showProgress: without a cached bar it does nothing.
	 */
	public void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Snackbars are only made while the fragment is visible; a null message shows as "Error".
	 */
	protected void showSnackbar(String msg, String actionName) {
		if (isVisible()) {
			Snackbar.make(rootView.findViewById(R.id.main_content), msg != null ? msg : "Error", Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLeaderClicked(EcellLeaderView leaderView) {
		// Rows whose role template name is "External Advisor", in any letter case, do not open a
		// profile.
		if (leaderView != null && ecell != null && !"External Advisor".equalsIgnoreCase(leaderView.getEcellLeader().getEcellRole().getRoleTempName())) {
			openProfile(leaderView.getEcellLeader(), ecell);
		}
	}

	private void openProfile(EcellLeader leader, EcellDataModel.Ecell ecell) {
		Intent intent = ViewProfileActivity.createLeaderIntent(getActivity(), leader, ecell);
		startActivityForResult(intent, VIEW_PROFILE_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as a cancelled screen, leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == VIEW_PROFILE_REQUEST || requestCode == ASSIGN_ROLE_REQUEST) {
				loadTeams(ecell.getId());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab_ecell_add_leaders:
				onAddLeaderClicked();
				break;
			default:
				break;
		}
	}

	/**
	 * The network check comes first, so without a connection only the no-internet snackbar is
	 * shown. The permission is checked again here, independent of the button's visibility.
	 */
	private void onAddLeaderClicked() {
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			if (ecell != null) {
				if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_MEMBER.getValue())) {
					openAssignScreen();
				}
			}
		} else {
			showSnackbar(getString(R.string.no_internet_msg), "");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both lets showProgress look the bar up again in the next inflated view instead
		// of using one from a destroyed layout.
		rootView = null;
		progressBar = null;
	}

	private void openAssignScreen() {
		Intent intent = EcellLeadershipAssignActivity.createIntent(getActivity(), ecell);
		startActivityForResult(intent, ASSIGN_ROLE_REQUEST);
	}
}
