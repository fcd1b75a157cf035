/*
 * Assigns a user or an external advisor to a leadership role in the e-cell passed in the fragment
 * arguments. The screen prefetches the role list and shows it in a dialog, and the chosen role
 * picks one of three layouts: 1 for internal roles, 2 for advisor and 3 for the external advisor
 * form, with 2 and 3 switched by a checkbox. Picking a user in the search activity (request code
 * 11) triggers a permissions fetch, which fills the role chips and the permission checkboxes.
 * Submitting validates the fields for the current layout and posts to the matching endpoint,
 * finishing the host activity on success. selectedRole, selectedUser, currentRoleType and
 * roleDataList are shared by these steps, and rootView must exist before any of them run.
 */
package org.belrenex.learnwise.android.ecell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.EcellLeadershipAssignActivity;
import org.belrenex.learnwise.android.InstituteUserSearchActivity;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.adapters.EcellRoleAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellLeaderNetworkModel;
import org.belrenex.learnwise.android.models.EcellLeaderRolesNetworkModel;
import org.belrenex.learnwise.android.models.EcellRoleListModel;
import org.belrenex.learnwise.android.models.EcellRoleView;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.rolesandpermissions.RolesAndPermissionsNetworkModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.UserPermissionModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.MenuEntry;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Handles clicks itself for the four views registered in setupToolbar, and handles the Done action
 * of the confirmation email field to submit from the keyboard.
 */
public class EcellLeaderAssignFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Index-aligned with permissionCheckIds, so bindViews sends the value at position i when
	 * checkbox i is checked.
	 */
	public static String[] permissionTypes = {"" + StatusTypes.EcellPermission.ECELL_EDIT_PROFILE.getValue(),
			"" + StatusTypes.EcellPermission.ECELL_EDIT_EVENTS.getValue()};
	private View rootView;
	private EcellLeaderRolesNetworkModel.EcellRoleDataList roleDataList;
	private EcellRoleListModel.EcellRole selectedRole;
	private EcellDataModel.Ecell ecell;
	private User selectedUser;
	/**
	 * Holds the last type applied by setRoleType (1, 2 or 3). It starts at 0, so the first
	 * setRoleType(1) from onActivityCreated counts as a change and resets the name field.
	 */
	private int currentRoleType;

	ViewGroup.LayoutParams fullWidthParams;
	ViewGroup.LayoutParams wrapParams;
	LinearLayout.LayoutParams fullRowParams;
	LinearLayout.LayoutParams chipParams;
	/**
	 * Reused across permission responses; showRoleChips clears it before refilling it.
	 */
	ArrayList<String> roleNames = new ArrayList<String>();
	LinearLayout roleLayout;
	TextView[] roleChips;
	CheckBox editProfileCheck, editEventCheck;

	/**
	 * Stores the e-cell under its class name, the same key that setupViews checks and reads back.
	 */
	public static EcellLeaderAssignFragment newInstance(EcellDataModel.Ecell ecell) {
		EcellLeaderAssignFragment ecellLeaderAssignFragment = new EcellLeaderAssignFragment();
		final Bundle args = new Bundle();
		args.putParcelable(EcellDataModel.Ecell.class.getName(), ecell);
		ecellLeaderAssignFragment.setArguments(args);
		return ecellLeaderAssignFragment;
	}

	@Override
	protected View getContentView() {
		// rootView must be assigned before setupToolbar, because that method looks up views,
		// listeners and text watchers through it.
		rootView = inflateLayout(R.layout.e_cell_leadership_assigning_fragment);
		setupToolbar();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments are read first, then the screen starts in the internal role layout until a
		// role is chosen.
		setupViews();
		setRoleType(1);
	}

	private void setupViews() {
		// Without the argument, ecell stays null and no roles are prefetched; the role list is
		// then only fetched when the role picker is tapped.
		if (getArguments() != null && getArguments().containsKey(EcellDataModel.Ecell.class.getName())) {
			ecell = getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
			fetchRoles(false);
		}
	}

	private void setupToolbarBackNavigation(final Toolbar toolbar) {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation closes the whole host activity instead of popping this fragment.
				getActivity().finish();
			}
		});
	}

	/**
	 * Runs from getContentView right after inflation, so listeners and text watchers are
	 * attached once per view creation.
	 */
	private void setupToolbar() {
		setupToolbar(getToolbar());

		// Container that showRoleChips fills with rows of chips after each permissions response.
		roleLayout = rootView.findViewById(R.id.ll_role);

		rootView.findViewById(R.id.rel_role_select_inner).setOnClickListener(this);
		rootView.findViewById(R.id.external_advisor_check).setOnClickListener(this);
		rootView.findViewById(R.id.fab_ecell_add_leader).setOnClickListener(this);
		rootView.findViewById(R.id.rel_name_layout).setOnClickListener(this);

		// Each pair links an input to its error label, so typing into the input hides the label
		// that validation showed.
		addClearErrorOnTextChange(R.id.ed_first_name, R.id.tv_first_name_error_txt);
		addClearErrorOnTextChange(R.id.ed_last_name, R.id.tv_lastname_error_txt);
		addClearErrorOnTextChange(R.id.ed_email_address, R.id.tv_email_error_txt);
		addClearErrorOnTextChange(R.id.ed_reenter_email_address_txt, R.id.tv_reenter_email_error_txt);

		((EditText) rootView.findViewById(R.id.ed_reenter_email_address_txt)).setOnEditorActionListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, not only on first creation.
		LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(getActivity()), "Ecell Leadership Details Screen");
	}

	private void setupToolbar(Toolbar toolbar) {
		toolbar.setTitle(R.string.leader_title);
		final Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.back_button_icon);
		// SRC_ATOP keeps the icon's shape and replaces its colour with white.
		upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
		setupToolbarBackNavigation(toolbar);
	}

	private void showSnackbar(final String errorMsg, final String buttonTitle) {
		// A null message falls back to "Error"; an empty string is shown as it is.
		final Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.coordintor_container), errorMsg == null ? "Error" : errorMsg, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	/**
	 * showPopup is false for the prefetch from setupViews and true when the picker is tapped
	 * before any list arrived, so the dialog opens as soon as the data returns.
	 */
	private void fetchRoles(final boolean showPopup) {
		showProgressDialog(getString(R.string.loading_msg));
		ApiRequest ecellLeaderRolesApiRequest = new ApiRequest();
		ecellLeaderRolesApiRequest.setUrl(ApiEndpoints.ecellRolesUrl());
		// Method 0 is used for both fetches in this class, while postEcellLeader uses 1 for
		// submissions.
		ecellLeaderRolesApiRequest.setMethod(0);
		ecellLeaderRolesApiRequest.setResult(new EcellLeaderRolesNetworkModel());
		ecellLeaderRolesApiRequest.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				handleRolesResponse(request, showPopup);
			}
		});
		new NetworkManager().execute(ecellLeaderRolesApiRequest);
	}

	private void handleRolesResponse(ApiRequest request, final boolean showPopup) {
		AppUtils2.log(request.getErrorMessage());
		// The callback can arrive after the fragment is detached; returning here avoids touching
		// views or resources without an activity.
		if (!isAdded()) {
			return;
		}
		EcellLeaderRolesNetworkModel response = (EcellLeaderRolesNetworkModel) request.getResult();
		// Success needs both a zero timeout value on the request and the server's success flag.
		if (request.getTimeout() == 0 && response.getmStatus().ismIsSuccess()) {
			setRoleDataList(response.getmEcellRoleDataList());
			if (showPopup) {
				showRoleSelectionDialog(response.getmEcellRoleDataList());
			}
		} else {
			// Stays empty unless the response carries an error object.
			String errorMsg = "";
			if (response != null) {
				errorMsg = response.getmErrorObj() != null ? response.getmErrorObj().getmErrorMsg() : "";
				AppUtils.handleResponseError(request, getActivity());
			}
			showSnackbar(errorMsg, getString(R.string.retry));
		}
		// Reached on both the success and the error branch, so the dialog from fetchRoles is
		// closed either way.
		hideProgressDialog();
	}

	private void setRoleDataList(EcellLeaderRolesNetworkModel.EcellRoleDataList ecellRoleDataList) {
		this.roleDataList = ecellRoleDataList;
	}

	@Override
	public void onClick(View view) {
		// Only the four views registered in setupToolbar route here; any other id falls through
		// without effect.
		switch (view.getId()) {
			case R.id.fab_ecell_add_leader:
				submit();
				break;
			case R.id.rel_role_select_inner:
				openRoleSelection();
				break;
			case R.id.external_advisor_check:
				toggleExternalAdvisor();
				break;
			case R.id.rel_name_layout:
				openUserSearch();
				break;
		}
	}

	private void openUserSearch() {
		// A role whose id is "-12" switches the search to teachers and every other role searches
		// students. With no role yet, the role error label is shown instead of opening the search.
		if (selectedRole != null) {
			if (!"-12".equals(selectedRole.getRoleId())) {
				startUserSearch(InstituteUserSearchActivity.SearchUserType.USER_SEARCH_STUDENT);
			} else {
				startUserSearch(InstituteUserSearchActivity.SearchUserType.USER_SEARCH_TEACHER);
			}
		} else {
			MenuEntry obj = new MenuEntry(R.id.role_select_text, R.id.tv_role_error_txt, getString(R.string.role_select_err_txt));
			showValidationError(obj);
		}
	}

	private void startUserSearch(final InstituteUserSearchActivity.SearchUserType userType) {
		// Request code 11 is the one onActivityResult checks to pick up the chosen user.
		startActivityForResult(InstituteUserSearchActivity.createIntent(getActivity(), userType), 11);
	}

	private void toggleExternalAdvisor() {
		// Recomputes the type from the current role and the new checkbox state. With role id
		// "-12", checking gives 3 and unchecking gives 2. Any other role, or none, gives 1, and
		// showInternalRoleLayout then unchecks the box again.
		setRoleType(getRoleType(selectedRole));
	}

	private void openRoleSelection() {
		// A cached list avoids a second request; otherwise the fetch opens the dialog when it
		// completes.
		if (roleDataList != null) {
			showRoleSelectionDialog(roleDataList);
		} else {
			fetchRoles(true);
		}
	}

	private void setSelectedRole(EcellRoleListModel.EcellRole role) {
		selectedRole = role;
	}

	private void showSelectedRole(EcellRoleListModel.EcellRole role) {
		TextView roleTitle = rootView.findViewById(R.id.role_select_text);
		// Shows the template name and hides any role error left by a failed submit.
		roleTitle.setText(role.getRoleTempName());
		rootView.findViewById(R.id.tv_role_error_txt).setVisibility(View.GONE);
	}

	private void showSelectedUser(User selectedUser) {
		// A null user leaves the name text unchanged.
		if (selectedUser != null) {
			TextView nameTitle = rootView.findViewById(R.id.role_name_txt);
			nameTitle.setText(selectedUser.getmFullName());
			rootView.findViewById(R.id.tv_name_error_txt).setVisibility(View.GONE);
		}
	}

	private void setSelectedUser(User user) {
		selectedUser = user;
	}

	private void showRoleSelectionDialog(final EcellLeaderRolesNetworkModel.EcellRoleDataList ecellRoleDataList) {
		// A click on a role stores it, shows it, applies its layout type and dismisses the dialog.
		// A null view is ignored and the dialog stays open.
		final EcellRolesDialogFragment dialog = EcellRolesDialogFragment.newInstance(ecellRoleDataList);
		dialog.setRoleSelectionListener(new EcellRoleAdapter.RoleClickListener() {
			@Override
			public void onRoleClicked(EcellRoleView ecellRoleView) {
				if (ecellRoleView != null) {
					setSelectedRole(ecellRoleView.getEcellRole());
					showSelectedRole(ecellRoleView.getEcellRole());
					setRoleType(getRoleType(ecellRoleView.getEcellRole()));
					dialog.dismiss();
				}
			}
		});
		dialog.show(getChildFragmentManager(), "Ecell_Leader_Selection_tag");
	}

	/**
	 * Returns 1 unless the role id is "-12". For that role it returns 3 when the external advisor
	 * box is checked and 2 otherwise; for example, an unchecked box gives 2.
	 */
	private int getRoleType(EcellRoleListModel.EcellRole role) {
		int type = 1;

		if (role != null && ("-12".equals(role.getRoleId()))) {
			type = (((CheckBox) rootView.findViewById(R.id.external_advisor_check)).isChecked()) ? 3 : 2;
		}

		return type;
	}

	private void resetUserIfRoleChanged(final int selectedRoleType) {
		// Runs only when the type changes. It clears the shown name and selectedUser, so a user
		// picked under one type is not submitted under another, since types 1 and 2 search
		// different user kinds.
		if (currentRoleType != selectedRoleType) {
			TextView nameTitle = rootView.findViewById(R.id.role_name_txt);
			nameTitle.setText(getString(R.string.ecell_advisor_nametxt));
			setSelectedUser(null);
		}
	}

	private void setRoleType(int selectedRoleType) {
		// Types 1 to 3 pick the layout; any other value changes no views but is still stored
		// below.
		switch (selectedRoleType) {
			case 1: // Internal Role
				showInternalRoleLayout();
				break;
			case 2: // Advisor Role
				showExternalAdvisorLayout();
				break;
			case 3: // External Advisor Role
				showExternalFormLayout();
				break;
			default:
				break;
		}

		// Assigned after the layout methods run, so resetUserIfRoleChanged compares against the
		// previous type.
		currentRoleType = selectedRoleType;
	}

	private void uncheckExternalAdvisor() {
		CheckBox externalAdvisorCheck = ((CheckBox) rootView.findViewById(R.id.external_advisor_check));
		externalAdvisorCheck.setChecked(false);
	}

	private void showInternalRoleLayout() {
		rootView.findViewById(R.id.rel_external_advisor_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.rel_ext_advisor_main_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.rel_name_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rel_permission_layout).setVisibility(View.VISIBLE);
		// Keeps the checkbox matching type 1, so returning later to role "-12" starts in type 2.
		uncheckExternalAdvisor();
		resetUserIfRoleChanged(1);
	}

	private void showExternalAdvisorLayout() {
		rootView.findViewById(R.id.rel_external_advisor_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rel_ext_advisor_main_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.rel_name_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rel_permission_layout).setVisibility(View.GONE);
		resetUserIfRoleChanged(2);
	}

	private void showExternalFormLayout() {
		rootView.findViewById(R.id.rel_external_advisor_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rel_ext_advisor_main_layout).setVisibility(View.VISIBLE);
		// Only the typed form is shown here. selectedUser is not reset, because the type 3 submit
		// reads the text fields, not the selected user.
		rootView.findViewById(R.id.rel_name_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.rel_permission_layout).setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// User Search Activity
		if (requestCode == 11) {
			Activity activity = getActivity();
			// Needs an OK result and a User extra stored under the User class name; anything else
			// leaves the current selection unchanged.
			if (resultCode == activity.RESULT_OK && data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				if (extras != null && extras.containsKey(User.class.getName())) {
					User selectedUser = (User) extras.get(User.class.getName());
					setSelectedUser(selectedUser);
					showSelectedUser(selectedUser);
					// Each new selection refetches that user's roles and permissions for this
					// e-cell to redraw the chips and checkboxes.
					fetchPermissions(selectedUser);
				}
			}
		}
	}

	private void fetchPermissions(final User user) {
		// The URL combines the e-cell id and the user id, so ecell must have been read from the
		// arguments first.
		Log.w("getRoleequest: ", ApiEndpoints.ecellRolesPermissionsUrl(ecell.getId(), user.getmId()));
		showProgressDialog(getString(R.string.loading_msg));
		ApiRequest roleRequest = new ApiRequest();
		roleRequest.setUrl(ApiEndpoints.ecellRolesPermissionsUrl(ecell.getId(), user.getmId()));
		roleRequest.setMethod(0);
		roleRequest.setResult(new RolesAndPermissionsNetworkModel());
		roleRequest.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				handlePermissionsResponse(request);
			}
		});
		new NetworkManager().execute(roleRequest);
	}

	private void handlePermissionsResponse(final ApiRequest request) {
		AppUtils2.log(request.getErrorMessage());
		if (!isAdded()) {
			return;
		}
		// Hidden before parsing here, whereas handleRolesResponse hides it at the end.
		hideProgressDialog();
		RolesAndPermissionsNetworkModel response = (RolesAndPermissionsNetworkModel) request.getResult();

		if (request.getTimeout() == 0
				&& response.getmStatus().ismIsSuccess()) {
			showRoleChips(response);
			showPermissions(response);
		} else {
			// Starts from the request's own error message and is replaced by the server message
			// when one exists.
			String errorMsg = request.getErrorMessage();
			if (response != null && response.getmErrorObj() != null) {
				errorMsg = response.getmErrorObj().getmErrorMsg();
			}
			showSnackbar(errorMsg, getString(R.string.retry));
		}
	}

	private void showPermissions(final RolesAndPermissionsNetworkModel response) {
		editProfileCheck = rootView.findViewById(R.id.check_edit_profile);
		editEventCheck = rootView.findViewById(R.id.check_edit_event);

		// A user holding role "102" gets both boxes checked and locked, with the not-allowed
		// notice shown. Otherwise both boxes are enabled and set from the server's permission
		// list.
		if (!hasRestrictedRole(response)) {
			final List<UserPermissionModel> permissionsModelList = response.getmEcellRoleAndPermisionList().getUserPermissionModelList();
			editProfileCheck.setEnabled(true);
			editEventCheck.setEnabled(true);
			rootView.findViewById(R.id.not_allowed_to_edit).setVisibility(View.GONE);
			if(permissionsModelList.isEmpty()){
				editProfileCheck.setChecked(false);
				editEventCheck.setChecked(false);
			} else {
				// Both boxes are cleared first, so only ids present in the list end up checked:
				// "1" maps to edit profile and "2" to edit event. Other ids are ignored and
				// duplicates are harmless.
				editProfileCheck.setChecked(false);
				editEventCheck.setChecked(false);
				for (int i = 0; i < permissionsModelList.size(); i++) {
					switch (permissionsModelList.get(i).getPermissionId()) {
						case "1":
							editProfileCheck.setChecked(true);
							break;
						case "2":
							editEventCheck.setChecked(true);
							break;
					}
				}
			}
		} else {
			editProfileCheck.setChecked(true);
			editEventCheck.setChecked(true);
			editProfileCheck.setEnabled(false);
			editEventCheck.setEnabled(false);
			rootView.findViewById(R.id.not_allowed_to_edit).setVisibility(View.VISIBLE);
		}
	}

	private boolean hasRestrictedRole(final RolesAndPermissionsNetworkModel response) {
		boolean hasChapterLeader = false;

		// Stops at the first role with id "102"; an empty role list gives false.
		for (int i = 0; i < response.getmEcellRoleAndPermisionList().getUserRolesList().size(); i++) {
			if ("102".equals(response.getmEcellRoleAndPermisionList().getUserRolesList().get(i).getRoleId())) {
				hasChapterLeader = true;
				break;
			}
		}

		return hasChapterLeader;
	}

	private void showRoleChips(final RolesAndPermissionsNetworkModel response) {
		// Clears the previous user's chips and names so repeated selections do not stack rows.
		roleNames.clear();
		roleLayout.removeAllViews();

		populateRoleNames(response);
		setupLayoutParams();
		renderRoleChips(roleNames, roleLayout);
	}

	private void submit() {
		// The type is recomputed at submit time from the role and the checkbox, so the branch
		// always matches the layout on screen.
		final int roleType = getRoleType(selectedRole);
		if (roleType == 1) { // Internal role
			if (validateLeaderSelection(selectedUser, selectedRole)) {
				// The tag is passed as the request path for this submission type.
				postEcellLeader(buildLeaderParams(selectedUser, ecell, selectedRole), getSubmitUrl(), "EcellLeaderTag");
			}
		} else if (roleType == 3) { // External Advisor
			final String firstName = ((EditText) rootView.findViewById(R.id.ed_first_name)).getText().toString();
			final String lastName = ((EditText) rootView.findViewById(R.id.ed_last_name)).getText().toString();
			final String email = ((EditText) rootView.findViewById(R.id.ed_email_address)).getText().toString();
			final String emailConfirmation = ((EditText) rootView.findViewById(R.id.ed_reenter_email_address_txt)).getText().toString();
			if (validateExternalAdvisor(firstName, lastName, email, emailConfirmation)) {
				postEcellLeader(buildExternalAdvisorParams(ecell, firstName, lastName, email), getSubmitUrl(), "ExternalAdvisorTag");
			}
		} else if (roleType == 2) { // Advisor Role
			if (validateLeaderSelection(selectedUser, selectedRole)) {
				postEcellLeader(buildInternalAdvisorParams(selectedUser, ecell), getSubmitUrl(), "InternalAdvisorTag");
			}
		}
	}

	private String getAdvisorRoleId() {
		// Defaults to "2" when no advisory list is loaded. The loop keeps the role id of the last
		// role whose template id is "2". For example, entries (template "2", id "40") then
		// (template "2", id "41") give "41".
		String advisorRoleId = "2";
		if (roleDataList != null && roleDataList.getAdvisoryRoleListModel() != null &&
				roleDataList.getAdvisoryRoleListModel().getEcellRoleList() != null) {
			for (EcellRoleListModel.EcellRole role : roleDataList.getAdvisoryRoleListModel().getEcellRoleList()) {
				advisorRoleId = (role.getTemplateRoleId().equals("2")) ? role.getRoleId() : advisorRoleId;
			}
		}
		return advisorRoleId;
	}

	private Map<String, String> buildInternalAdvisorParams(final User user, final EcellDataModel.Ecell ecell) {
		final Map<String, String> postParams = new HashMap<>();
		postParams.put("ecell_id", ecell.getId());
		postParams.put("user_id", user.getmId());
		// Advisors are always posted with an empty permission list, whatever the checkboxes show.
		postParams.put("permissions", "[]");
		postParams.put("role_id", getAdvisorRoleId());
		return postParams;
	}

	private Map<String, String> buildLeaderParams(final User user, final EcellDataModel.Ecell ecell, final EcellRoleListModel.EcellRole role) {
		final Map<String, String> postParams = new HashMap<>();
		postParams.put("ecell_id", ecell.getId());
		postParams.put("user_id", user.getmId());
		postParams.put("role_id", role.getRoleId());
		// Permissions come from the current checkbox state, which showPermissions may have locked
		// for role "102".
		postParams.put("permissions", bindViews());
		Log.w("getPostParamsder: ", String.valueOf(postParams));
		return postParams;
	}

	private Map<String, String> buildExternalAdvisorParams(final EcellDataModel.Ecell ecell, final String firstName, final String lastName, final String email) {
		final Map<String, String> postParams = new HashMap<>();
		postParams.put("ecell_id", ecell.getId());
		postParams.put("first_name", firstName);
		postParams.put("last_name", lastName);
		postParams.put("email", email);
		return postParams;
	}

	/**
	 * Types 1 and 2 share the leader endpoint and type 3 uses the external adviser endpoint. Any
	 * other value yields an empty URL.
	 */
	private String getSubmitUrl() {
		String submitUrl = "";
		int roleType = getRoleType(selectedRole);
		switch (roleType) {
			case 1: // Internal Role
				submitUrl = ApiEndpoints.ecellLeaderUrl();
				break;
			case 2: // Advisor Role
				submitUrl = ApiEndpoints.ecellLeaderUrl();
				break;
			case 3: // External Advisor Role
				submitUrl = ApiEndpoints.ecellExternalAdviserUrl();
				break;
			default:
				break;
		}

		return submitUrl;
	}

	private boolean validateLeaderSelection(final User user, final EcellRoleListModel.EcellRole role) {
		// Every collected error is shown at once rather than stopping at the first one.
		Boolean isDataValid = false;

		List<MenuEntry> errorCodes = collectLeaderErrors(user, role);
		if (errorCodes.isEmpty()) {
			isDataValid = true;
		} else {
			for (MenuEntry errorLabel : errorCodes) {
				showValidationError(errorLabel);
			}
		}

		return isDataValid;
	}

	private boolean validateExternalAdvisor(final String firstName, final String lastName, final String emailId, final String emailConfirmation) {
		Boolean isDataValid = false;

		List<MenuEntry> errorCodes = collectExternalErrors(firstName, lastName, emailId, emailConfirmation);
		if (errorCodes.isEmpty()) {
			isDataValid = true;
		} else {
			for (MenuEntry errorLabel : errorCodes) {
				showValidationError(errorLabel);
			}
		}
		return isDataValid;
	}

	private void showValidationError(MenuEntry entry) {
		// getPosition is used as the id of the error label view, which is made visible and given
		// the entry's label text.
		rootView.findViewById(entry.getPosition()).setVisibility(View.VISIBLE);
		TextView errorText = (TextView) (rootView.findViewById(entry.getPosition()));
		errorText.setText(entry.getLabel());
	}

	private List<MenuEntry> collectLeaderErrors(final User user, final EcellRoleListModel.EcellRole role) {

		final List<MenuEntry> errorCodes = new ArrayList<MenuEntry>();

		// Role and user are checked independently, so both errors can show together.
		if (role == null) {
			MenuEntry obj = new MenuEntry(R.id.role_select_text, R.id.tv_role_error_txt, getString(R.string.role_select_err_txt));
			errorCodes.add(obj);
		}

		if (user == null) {
			MenuEntry obj = new MenuEntry(R.id.role_name_txt, R.id.tv_name_error_txt, getString(R.string.name_err_txt));
			errorCodes.add(obj);
		}

		return errorCodes;
	}

	// validtions for external advisors
	private List<MenuEntry> collectExternalErrors(final String firstName, final String lastName, final String emailId, final String emailConfirmation) {

		final List<MenuEntry> errorCodes = new ArrayList<MenuEntry>();

		// Trimming makes whitespace-only input count as empty, although the untrimmed values are
		// what gets posted.
		if (firstName.trim().isEmpty()) {
			MenuEntry firstname = new MenuEntry(R.id.ed_first_name, R.id.tv_first_name_error_txt, getString(R.string.enter_first_name));
			errorCodes.add(firstname);
		}
		if (lastName.trim().isEmpty()) {
			MenuEntry lastname = new MenuEntry(R.id.ed_last_name, R.id.tv_lastname_error_txt, getString(R.string.enter_last_name));
			errorCodes.add(lastname);
		}
		if (emailId.trim().isEmpty()) {
			MenuEntry emailid = new MenuEntry(R.id.ed_email_address, R.id.tv_email_error_txt, getString(R.string.enter_emailid));
			errorCodes.add(emailid);
		} else if (!AppUtils2.isValidEmail(emailId)) {
			MenuEntry emailid = new MenuEntry(R.id.ed_email_address, R.id.tv_email_error_txt, getString(R.string.enter_valid_emailid));
			errorCodes.add(emailid);
		}
		if (emailConfirmation.trim().isEmpty()) {
			MenuEntry emailid = new MenuEntry(R.id.ed_reenter_email_address_txt, R.id.tv_reenter_email_error_txt, getString(R.string.enter_emailid));
			errorCodes.add(emailid);
		} else if (!AppUtils2.isValidEmail(emailConfirmation)) {
			MenuEntry emailid = new MenuEntry(R.id.ed_reenter_email_address_txt, R.id.tv_reenter_email_error_txt, getString(R.string.enter_valid_emailid));
			errorCodes.add(emailid);
		} else if (!emailId.equals(emailConfirmation)) {
			MenuEntry emailid = new MenuEntry(R.id.ed_reenter_email_address_txt, R.id.tv_reenter_email_error_txt, getString(R.string.emailid_not_matching_error));
			errorCodes.add(emailid);
		}
		return errorCodes;
	}

	private void addClearErrorOnTextChange(final int elementId, final int errorTextId) {
		final TextView field = (TextView) (rootView.findViewById(elementId));
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text hides the label; clearing the field does not show the error
				// again.
				String text = field.getText().toString();
				if (text.length() > 0) {
					rootView.findViewById(errorTextId).setVisibility(View.GONE);
					// The confirmation field also drives the match tick mark while the user types.
					if (field.getId() == R.id.ed_reenter_email_address_txt) {
						updateEmailMatchIndicator(s.toString());
					}
				}
			}
		});
	}

	private void updateEmailMatchIndicator(final String emailConfirmation) {
		String email = ((EditText) rootView.findViewById(R.id.ed_email_address)).getText().toString();
		// An invalid main email shows its error and leaves the tick mark unchanged; a valid one
		// shows the tick only on an exact match.
		if (emailConfirmation != null && email != null) {
			if (!AppUtils2.isValidEmail(email)) {
				showValidationError(new MenuEntry(R.id.ed_email_address, R.id.tv_email_error_txt, getString(R.string.enter_valid_emailid)));
			} else {
				if (email.equals(emailConfirmation)) {
					rootView.findViewById(R.id.img_valid_rightmark).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.img_valid_rightmark).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The progress dialog is hidden in the callback before the attached check in
	 * handleSubmitResponse. The tag becomes the request path and method 1 marks a submission.
	 */
	private void postEcellLeader(final Map<String, String> postParam, final String url, final String tag) {
		showProgressDialog(getString(R.string.loading_msg));
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl(url);
		apiRequest.setPath(tag);
		apiRequest.setMethod(1);
		apiRequest.setResult(new EcellLeaderNetworkModel());
		apiRequest.setParams(postParam);
		apiRequest.setCallback(new NetworkManager.ResponseCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				hideProgressDialog();
				handleSubmitResponse(request);
			}
		});

		(new NetworkManager()).execute(apiRequest);

	}

	private void handleSubmitResponse(final ApiRequest request) {
		AppUtils2.log(request.getErrorMessage());
		if (!isAdded()) {
			return;
		}
		EcellLeaderNetworkModel response = (EcellLeaderNetworkModel) request.getResult();

		// Null checks cover the result and its status before the success flag is read.
		if (request.getTimeout() == 0 && response != null && response.getmStatus() != null && response.getmStatus().ismIsSuccess()) {
			if (response != null && response.getmStatus() != null) {
				AppUtils2.showToast(getActivity(), response.getmStatus().getmServerMessage());

				if (selectedRole != null) {
					// The analytics label records the role name and id, and only when a role is
					// set.
					LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(getActivity()), "E-leader adding", "E-leader Added", selectedRole.getRoleName() + "( Id -" + selectedRole.getRoleId() + ")");
				}
			}
			(((EcellLeadershipAssignActivity) getActivity())).finishWithResult();
		} else {
			// The request error is the fallback when the response has no error object.
			String errorMsg = request.getErrorMessage();
			if (response != null) {
				if (response.getmErrorObj() != null) {
					errorMsg = response.getmErrorObj().getmErrorMsg();
				}
			}
			// An empty button title is passed.
			showSnackbar(errorMsg, "");
		}
	}


	//permisson changes(multiselect)
	private int[] permissionCheckIds = new int[]{
			R.id.check_edit_profile,
			R.id.check_edit_event
	};

	/**
	 * Builds a bracketed, comma-separated list of the checked permission values. Both boxes
	 * checked gives "[" + first + "," + second + "]", only the second gives "[" + second + "]",
	 * and none gives "[]".
	 */
	public String bindViews() {

		String selected = "";
		for (int i = 0; i < this.permissionCheckIds.length; i++) {
			CheckBox permissionCheck = rootView.findViewById(this.permissionCheckIds[i]);
			if (permissionCheck.isChecked()) {
				selected = selected + this.permissionTypes[i] + ",";
			}
		}
		// selected is either empty or ends with a comma, so substring drops that trailing comma
		// before bracketing.
		String responseStr = (!selected.trim().toString().isEmpty() ? "[" + selected.substring(0, selected.length() - 1) + "]" : null);

		// No permission selected: send an empty list
		if (responseStr == null) {
			responseStr = "[]";
		}
		Log.w("result of permission", responseStr);
		return responseStr;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, KeyEvent event) {
		// Returning false lets the system still apply its default Done handling after submitting.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submit();
		}
		return false;
	}

	private void populateRoleNames(final RolesAndPermissionsNetworkModel response) {
		// Chip names follow the server's role order and use each role's template name.
		for (int i = 0; i < response.getmEcellRoleAndPermisionList().getUserRolesList().size(); i++) {
			roleNames.add(response.getmEcellRoleAndPermisionList().getUserRolesList().get(i).getRoleTempName());
		}
	}

	private void setupLayoutParams() {
		// We are building multiple layouts to accommodate the list of roles.
		// Each inner layout is full width. The child layout is set to wrap content size.
		fullWidthParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		wrapParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		fullRowParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		chipParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The 30 px top margin spaces later rows, and the 30 px right margin spaces chips,
		// matching the 30 added per chip in renderRoleChips.
		fullRowParams.setMargins(0, 30, 0, 0);
		chipParams.setMargins(0, 0, 30, 0);
	}

	private void renderRoleChips(ArrayList<String> appliedFiltersList,
								 LinearLayout outerLayout) {
		int count = 1;
		int totalLength = 0;
		// outerLayout is roleLayout in the only call, so the container shown here is the one being
		// filled.
		roleLayout.setVisibility(View.VISIBLE);
		LinearLayout chipLayout = new LinearLayout(getActivity());

		// Calculate pixel value for 88dp
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The usable row width is the display width minus 88dp converted to pixels.
		float densityMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getResources().getDisplayMetrics());
		int length = (int) (display.getWidth() - densityMargin);

		roleChips = new TextView[appliedFiltersList.size()];
		// A horizontal Linear layout is taken. All the chips equal to the parent's width are accommodated in this layout
		// We calculate the chip size and include factor for margin between chips.
		// If the size exceeds parent width, we move on to the next and repeat the process.

		for (int i = 0; i < appliedFiltersList.size(); i++) {
			roleChips[i] = new TextView(getActivity());
			// Three spaces on each side pad the text inside the chip background.
			roleChips[i].setText("   " + appliedFiltersList.get(i) + "   ");
			roleChips[i].setBackgroundResource(R.drawable.selected_role_background);
			roleChips[i].setTextColor(getResources().getColor(R.color.black_54_percent));
			// Measuring with unspecified constraints gives the chip's natural width, which is
			// needed before it is attached.
			roleChips[i].measure(0, 0);
			totalLength += (roleChips[i]).getMeasuredWidth() + 30;

			Log.d("total", totalLength + " length: " + length);

			// A chip joins the row while the running width stays under the limit, or when the row
			// is empty, so an oversized chip still gets a row of its own. For example, with a
			// limit of 900 and chips 300 wide, the totals run 330, 660, 990, so the third chip
			// starts a new row.
			if (totalLength < length || chipLayout.getChildCount() == 0) {
				chipLayout.addView((roleChips[i]), wrapParams);
				roleChips[i].setLayoutParams(chipParams);
			} else { // When filled, move on to the next set
				// The first finished row uses full width with no top margin; later rows get the 30
				// px top margin.
				if (count == 1) { // First set of chips set to fill width
					outerLayout.addView(chipLayout, fullWidthParams);
					count++;
				} else {
					outerLayout.addView(chipLayout, fullRowParams);
				}
				chipLayout = new LinearLayout(getActivity());
				totalLength = 0;
				// Resets the total and steps the index back, so the chip that did not fit is
				// retried as the first chip of the new row.
				i--;
			}
		}
		// The last row is always added with the top margin, including when it is the only row or,
		// for an empty list, an empty one.
		outerLayout.addView(chipLayout, fullRowParams);
	}

}
