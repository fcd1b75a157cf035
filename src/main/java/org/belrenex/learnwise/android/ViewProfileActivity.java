/*
 * Shows one person's profile in one of three flows, picked by the "screen_type_flow" extra: 1 for
 * a batch participant, 2 for an ecell leader and 3 for an ecell user. onCreate binds the views
 * first and then reads the extras, because every flow handler writes straight into those views.
 * Each flow fills the header and fetches the person's activity list. The leader flow also fetches
 * roles and permissions, draws them as chips, and enables dialogs that remove roles or set two
 * permission flags. Every request shows the single shared progress dialog and hides it in its
 * callback, and a successful role or permission change refetches the roles.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.adapters.ActivityAdapter;
import org.belrenex.learnwise.android.adapters.RoleListAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.customviews.RoundedImageView;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.EcellLeader;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.Participant;
import org.belrenex.learnwise.android.models.PermissionListModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.UserActivityNetworkModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.DeleteRolesNetworkModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.RolesAndPermissionsNetworkModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.UserPermissionModel;
import org.belrenex.learnwise.android.models.rolesandpermissions.UserRoleModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.StatusTypes;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Holds the shared state for all three flows. user is the person on screen, and ecell,
 * ecellLeader, participant and batch are set only by the flow that supplies them.
 * rolesAndPermissions caches the last roles fetch.
 */
public class ViewProfileActivity extends AppCompatActivity {

    LinearLayout positionContainer;
    LinearLayout editPositionsLayout;
    LinearLayout editPermissionsLayout;
    LinearLayout dialogPositionLayout;
    /**
     * Null until loadRolesForUser answers, and replaced on every answer, failed ones included.
     * While it is null, both edit dialogs fetch instead of opening.
     */
    RolesAndPermissionsNetworkModel rolesAndPermissions;
    ViewGroup.LayoutParams matchWrapParams;
    ViewGroup.LayoutParams wrapWrapParams;
    LinearLayout.LayoutParams topMarginParams;
    LinearLayout.LayoutParams rightMarginParams;
    /**
     * One TextView per role name, rebuilt on every addRoleChips call. Index i matches index i of
     * roleNames and of the fetched role list.
     */
    TextView[] roleChips;
    RoleListAdapter roleAdapter;
    CheckBox profileCheckBox;
    CheckBox eventCheckBox;
    TextView editProfileText;
    TextView editEventText;
    /**
     * Ids of the roles taken out in the roles dialog since it opened. It is cleared when the
     * dialog opens and sent in full by submitRolesUpdate.
     */
    List<String> removedRoleIds = new ArrayList<>();
    /**
     * Display names of the current roles, kept index-aligned with the fetched role list so that
     * removeRole and the chip colouring can use one index for both.
     */
    ArrayList<String> roleNames = new ArrayList<>();
    /**
     * Defaults to 1, the participant flow, which is what updatePhoneVisibility and
     * onCreateOptionsMenu assume when the extra is absent.
     */
    private int screenType = 1;
    /**
     * Status chosen in the options menu, stored before the request so that updateLocalStatus can
     * rebuild the participant's status once the server accepts it.
     */
    private int batchStatusId;
    private Participant participant;
    private EcellLeader ecellLeader;
    private EcellDataModel.Ecell ecell;
    private User user;
    private BatchListModel.Batch batch;
    private ProgressDialog progressDialog;
    private RecyclerView activityRecycler;
    private ActivityAdapter activityAdapter;
    private CustomTextView activityTitleText;
    private CustomTextView noActivityText;

    /**
     * Builds the flow 2 intent. The leader and the ecell travel under their class names as keys,
     * which is how loadEcellFromExtras looks them up.
     */
    public static Intent createLeaderIntent(Activity activity, EcellLeader ecellLeader, EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        intent.putExtra(EcellLeader.class.getName(), ecellLeader);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        intent.putExtra("screen_type_flow", 2);
        return intent;
    }

    /**
     * Builds the flow 3 intent. loadUserFromExtras requires only the User key, and the ecell is
     * read alongside it.
     */
    public static Intent createUserIntent(Activity activity, User user, EcellDataModel.Ecell ecell) {
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        intent.putExtra(User.class.getName(), user);
        intent.putExtra(EcellDataModel.Ecell.class.getName(), ecell);
        intent.putExtra("screen_type_flow", 3);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LearnWiseApplication.getInstance().logScreenView(AppUtils.isUserTypeFour(this), "Participants activities Screen");
        if (user != null) {
            LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this), "Profile view", AppUtils2.getPreference(this, "user_email-tag") + "Viewed the participant" + user.getmEmailId(), AppUtils2.getPreference(this, "user_email-tag"));
        }
    }

    /**
     * Sets the two edit buttons from the viewer's ecell permissions. Without ADD_MEMBER both are
     * hidden. With it, a leader who created the ecell gets neither, a leader who is the president
     * gets positions only, and anyone else gets both. In flow 3 ecellLeader is null, so both show.
     * A null model or ecell returns early and leaves the visibility unchanged.
     */
    private void applyPermissionVisibility(PermissionListModel model) {
        if (model == null || ecell == null) {
            return;
        }
        if (AppUtils.hasPermission(model, StatusTypes.EcellPermission.ADD_MEMBER.getValue())) {
            if (ecellLeader != null && ecellLeader.getmId().equals(ecell.getmCreatorId())) {
                editPositionsLayout.setVisibility(View.GONE);
                editPermissionsLayout.setVisibility(View.GONE);
            } else if (ecellLeader != null && ecell.getPresident() != null) {
                if (ecellLeader.getmId().equals(ecell.getPresident().getmId())) {
                    editPositionsLayout.setVisibility(View.VISIBLE);
                    editPermissionsLayout.setVisibility(View.GONE);
                } else {
                    editPositionsLayout.setVisibility(View.VISIBLE);
                    editPermissionsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                editPositionsLayout.setVisibility(View.VISIBLE);
                editPermissionsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            editPositionsLayout.setVisibility(View.GONE);
            editPermissionsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the activity list for userId, which is placed into the endpoint path. The params
     * map is empty, and the answer goes to onActivitiesLoaded.
     */
    private void loadUserActivities(String userId) {
        showProgress(getString(R.string.loading_msg));
        Map<String, String> jsonParams = new HashMap<String, String>();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.ACIVITY_LISTING, userId));
        apiRequest.setMethod(0);
        apiRequest.setResult(new UserActivityNetworkModel());
        apiRequest.setParams(jsonParams);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                onActivitiesLoaded(response);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Counts a non-zero timeout or a status that is not a success as failure and hands such a
     * response to AppUtils.handleResponseError. On success the list is drawn only when the
     * activities model is present. The progress dialog is hidden in both branches.
     */
    private void onActivitiesLoaded(ApiRequest response) {

        UserActivityNetworkModel result = (UserActivityNetworkModel) response.getResult();
        if (response.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            String msg = response.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    msg = result.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
        } else {
            if (result.getmUserActivityData().getmUserActivitiesModel() != null) showActivities(result);
        }
        hideProgress();
    }

    /**
     * An empty list hides the section title and shows the no-activity text. Otherwise a fresh
     * adapter is built from the whole result and set on the recycler.
     */
    private void showActivities(UserActivityNetworkModel result) {

        if (result.getmUserActivityData().getmUserActivitiesModel().getmUserActivityDataList().size() == 0) {
            activityTitleText.setVisibility(View.GONE);
            noActivityText.setVisibility(View.VISIBLE);
        } else {
            activityTitleText.setVisibility(View.VISIBLE);
            noActivityText.setVisibility(View.GONE);
            activityAdapter = new ActivityAdapter(this, result);
            activityRecycler.setAdapter(activityAdapter);
            activityAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Looks up the views and attaches the two edit click listeners. The recycler is a one-column
     * vertical grid, so it lays out as a plain list.
     */
    private void initViews() {
        activityTitleText = findViewById(R.id.tv_activity_title);
        noActivityText= findViewById(R.id.no_activity_text);
        positionContainer = findViewById(R.id.position);
        editPositionsLayout = findViewById(R.id.edit_positions);
        editPositionsLayout.setOnClickListener(createEditPositionsListener());
        editPermissionsLayout = findViewById(R.id.edit_permissions);
        editPermissionsLayout.setOnClickListener(createEditPermissionsListener());
        editEventText = findViewById(R.id.edit_event);
        editProfileText = findViewById(R.id.edit_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.anim_toolbar));
        // The toolbar has just been set as the action bar, so getSupportActionBar does not return
        // null here. The up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityRecycler = findViewById(R.id.participant_activity_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false);
        activityRecycler.setLayoutManager(gridLayoutManager);

    }

    /**
     * Checks connectivity at click time. Offline it shows a toast and makes no request.
     */
    private View.OnClickListener createEditPermissionsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext()))
                    Toast.makeText(LearnWiseApplication.getAppContext(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                else
                    showEditPermissionDialog();
            }
        };
    }

    /**
     * Opens the permissions dialog only when a role list is cached. Otherwise it starts a fetch,
     * which refreshes the screen but does not open the dialog, so the dialog appears on the next
     * tap.
     */
    private void showEditPermissionDialog() {
        if (rolesAndPermissions == null || rolesAndPermissions.getmEcellRoleAndPermisionList() == null) {
            loadRolesForUser(user);
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_permission);
        RoundedImageView leaderImage = dialog.findViewById(R.id.user_pic);
        loadImageInto(user.getmProfilePic(), leaderImage);
        TextView leaderName = dialog.findViewById(R.id.leader_name);
        leaderName.setText(user.getmFullName());
        profileCheckBox = dialog.findViewById(R.id.edit_profile_check_box);
        eventCheckBox = dialog.findViewById(R.id.edit_event_check_box);
        // Must run after both checkboxes are bound, because it writes their checked state.
        checkPermissionBoxes();
        dialogPositionLayout = dialog.findViewById(R.id.position);
        // roleNames is shared with the on-screen chips, so it is emptied before being refilled
        // from the cache. Without this the names would appear twice.
        roleNames.clear();
        loadRoleNames(rolesAndPermissions);
        // Rebuilds the layout params that addRoleChips reads. Calling addRoleChips before this on
        // a first run would leave those fields null.
        initLayoutParams();
        addRoleChips(roleNames, dialogPositionLayout);
        Button submitButton = dialog.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are read when submit is tapped, so the request carries whatever the
                // user left checked.
                submitPermissionsUpdate();
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sets the window size after show, making the dialog full width and as tall as its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Ticks profile for permission id "1" and event for "2". Other ids are ignored. An empty or
     * null list unticks both. A non-empty list never unticks, so a box missing from the list keeps
     * the state it had in the layout.
     */
    private void checkPermissionBoxes() {
        List<UserPermissionModel> permissions = rolesAndPermissions.getmEcellRoleAndPermisionList().getUserPermissionModelList();
        if (permissions == null || permissions.isEmpty()) {
            profileCheckBox.setChecked(false);
            eventCheckBox.setChecked(false);
        } else {
            for (int i = 0; i < permissions.size(); i++) {
                switch (permissions.get(i).getPermissionId()) {
                    case "1":
                        profileCheckBox.setChecked(true);
                        break;
                    case "2":
                        eventCheckBox.setChecked(true);
                    default:
                        break;
                }
            }
        }
    }

    private View.OnClickListener createEditPositionsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext()))
                    Toast.makeText(LearnWiseApplication.getAppContext(), R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
                else
                    showEditRolesDialog();
            }
        };
    }

    /**
     * Opens the roles dialog once a fetch has happened. If none has, it fetches, and the dialog
     * opens on the next tap.
     */
    private void showEditRolesDialog() {
        if (rolesAndPermissions == null) {
            loadRolesForUser(user);
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_role);
        // Starts a new removal batch, so ids removed in a dialog that was closed without
        // submitting are not sent later.
        removedRoleIds.clear();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = dialog.findViewById(R.id.roles_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter, and therefore roleAdapter, is set only when the cached model has a role
        // list, which removeRole relies on when it notifies.
        if (rolesAndPermissions.getmEcellRoleAndPermisionList() != null) {
            roleAdapter = new RoleListAdapter(rolesAndPermissions, this);
            recyclerView.setAdapter(roleAdapter);
        }
        RoundedImageView leaderImage = dialog.findViewById(R.id.user_pic);
        loadImageInto(user.getmProfilePic(), leaderImage);
        TextView leaderName = dialog.findViewById(R.id.leader_name);
        leaderName.setText(user.getmFullName());
        Button submitButton = dialog.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the ids collected by removeRole while the dialog was open, then closes
                // the dialog without waiting for the answer.
                submitRolesUpdate();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the removed ids as the list's string form, so ids 5 and 7 go as "[5, 7]" and an empty
     * batch as "[]". With no user id, nothing is sent and no progress is shown.
     */
    private void submitRolesUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("roleIds", String.valueOf(removedRoleIds));
        if (user.getmId() != null) {
            showProgress(getString(R.string.loading_msg));

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUrl(ApiEndpoints.ecellDeleteRolesUrl(ecell.getId(), user.getmId()));
            apiRequest.setMethod(1);
            apiRequest.setResult(new DeleteRolesNetworkModel());
            apiRequest.setParams(map);
            apiRequest.setCallback(new NetworkManager.ResponseCallback() {

                @Override
                public void onResponse(ApiRequest response) {
                    onRoleRemovalResponse(response);
                }
            });
            new NetworkManager().execute(apiRequest);
        }
    }

    /**
     * Hides the progress dialog before checking the result. The error text prefers the server's
     * error message over the transport message. On success the roles are refetched, which redraws
     * the chips and permission sections.
     */
    private void onRoleRemovalResponse(ApiRequest response) {
        String msg = response.getErrorMessage();
        AppUtils2.log(msg);
        hideProgress();
        DeleteRolesNetworkModel result = (DeleteRolesNetworkModel) response.getResult();
        if (response.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            msg = response.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    msg = result.getmErrorObj().getmErrorMsg();
                }
            }
            showError(msg, getString(R.string.retry));
        } else {
            loadRolesForUser(user);
        }
    }

    /**
     * Posts the checkbox state as "permissionIds" for this ecell and user. The answer is read with
     * the same model class that the role removal uses.
     */
    private void submitPermissionsUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("permissionIds", buildPermissionIds());
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellUpdatePermissionsUrl(ecell.getId(), user.getmId()));
        apiRequest.setMethod(1);
        apiRequest.setResult(new DeleteRolesNetworkModel());
        apiRequest.setParams(map);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest response) {
                onPermissionUpdateResponse(response);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Maps the two boxes to one of four literal arrays: both ticked gives "[1,2]", profile only
     * "[1]", event only "[2]", neither "[]". The ids match those read in checkPermissionBoxes.
     */
    private String buildPermissionIds() {
        String permissionIds = "[]";
        if (profileCheckBox.isChecked() && eventCheckBox.isChecked()) {
            permissionIds = "[1,2]";
        } else if (!profileCheckBox.isChecked() && !eventCheckBox.isChecked()) {
            permissionIds = "[]";
        } else if (profileCheckBox.isChecked() && !eventCheckBox.isChecked()) {
            permissionIds = "[1]";
        } else if (!profileCheckBox.isChecked() && eventCheckBox.isChecked()) {
            permissionIds = "[2]";
        }
        return permissionIds;
    }

    /**
     * Handled like a role removal: the server error text is preferred, and success refetches roles
     * so the screen shows the new permission labels.
     */
    private void onPermissionUpdateResponse(ApiRequest response) {
        String msg = response.getErrorMessage();
        AppUtils2.log(msg);
        hideProgress();
        DeleteRolesNetworkModel result = (DeleteRolesNetworkModel) response.getResult();
        if (response.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            msg = response.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    msg = result.getmErrorObj().getmErrorMsg();
                }
            }
            showError(msg, getString(R.string.retry));
        } else {
            loadRolesForUser(user);
        }
    }

    /**
     * Skips a null or empty URL, leaving the image view as it already was.
     */
    private void loadImageInto(String profilePicUrl, ImageView imageView) {
        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            Picasso.with(this)
                    .load(Uri.parse(profilePicUrl))
                    .into(imageView);
        }
    }

    private void setCollapsingTitle(String title) {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(title);
    }

    /**
     * True only when the ecell and its permission model exist and that model grants LEADER_ECELL.
     */
    private boolean isLeaderEcell() {
        return ecell != null && ecell.getPermissionListModel() != null && AppUtils.hasPermission
                (ecell.getPermissionListModel(), StatusTypes.EcellPermission.LEADER_ECELL.getValue());
    }

    private void setPhone(String phone) {
        TextView phoneNumber = findViewById(R.id.tv_phone);
        phoneNumber.setText(phone);
    }

    /**
     * Flow 1 follows the viewer's user type, and flows 2 and 3 follow the ecell permission. Any
     * other value leaves the phone row's visibility unchanged.
     */
    private void updatePhoneVisibility() {
        switch (screenType) {
            case 1:
                setPhoneVisibilityForProfile();
                break;
            case 2:
            case 3:
                setPhoneVisibilityForEcell();
                break;
        }
    }

    /**
     * Shows the phone row only to viewers whose ecell permissions include LEADER_ECELL.
     */
    private void setPhoneVisibilityForEcell() {
        if (isLeaderEcell())
            findViewById(R.id.rel_phone_number_container).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.rel_phone_number_container).setVisibility(View.GONE);
    }

    /**
     * Hides the phone row from type-four users and shows it to everyone else.
     */
    private void setPhoneVisibilityForProfile() {
        if (AppUtils.isUserTypeFour(this)) {
            findViewById(R.id.rel_phone_number_container).setVisibility(View.GONE);
        } else
            findViewById(R.id.rel_phone_number_container).setVisibility(View.VISIBLE);
    }

    private void setEmail(String email) {
        TextView emailIdTv = findViewById(R.id.tv_user_email);
        emailIdTv.setText(email);
    }

    /**
     * Unlike loadImageInto, this shows a placeholder drawable while the header picture loads. A
     * null or empty URL leaves the header image untouched.
     */
    private void loadHeaderPic(String url) {
        if (url != null && !url.isEmpty()) {
            Picasso.with(this)
                    .load(Uri.parse(url))
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.menu_icon_account))
                    .into((ImageView) findViewById(R.id.user_pic));
        }
    }

    /**
     * Does nothing when the flow extra is missing, so screenType stays 1 and no person is loaded.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("screen_type_flow")) {
                screenType = bundle.getInt("screen_type_flow");
                loadFromExtras(bundle, screenType);
            }
        }
    }

    /**
     * Values other than 1, 2 and 3 match no case and load nothing.
     */
    private void loadFromExtras(Bundle bundle, int screenType) {
        switch (screenType) {
            case 1:
                loadParticipantFromExtras(bundle);
                break;
            case 2:
                loadEcellFromExtras(bundle);
                break;
            case 3:
                loadUserFromExtras(bundle);
                break;
        }
    }

    /**
     * Reads the ecell next to the user, because later role requests build their URL from its id.
     * This flow does not fetch roles up front; they are fetched when an edit button is tapped.
     */
    private void loadUserFromExtras(Bundle bundle) {
        if (bundle.containsKey(User.class.getName())) {
            User user = (User) bundle.getParcelable(User.class.getName());
            ecell = bundle.getParcelable(EcellDataModel.Ecell.class.getName());
            setUser(user);
            // Passes this.user rather than the local variable, because showUser checks the field,
            // so setUser has to run first.
            showUser(this.user);
        }
    }

    /**
     * Requires ecell and user to be set, since both ids go into the URL. The callback replaces the
     * cached rolesAndPermissions.
     */
    private void loadRolesForUser(User user) {
        showProgress(getString(R.string.loading_msg));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(ApiEndpoints.ecellRolesPermissionsUrl(ecell.getId(), user.getmId()));
        apiRequest.setMethod(0);
        apiRequest.setResult(new RolesAndPermissionsNetworkModel());
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest response) {
                onRolesAndPermissionsFetched(response);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * Stores the result in the cache before checking it, so a failed answer still replaces the
     * previous model. Only success redraws the role chips and permission sections.
     */
    private void onRolesAndPermissionsFetched(ApiRequest response) {
        String msg = response.getErrorMessage();
        AppUtils2.log(msg);
        hideProgress();
        rolesAndPermissions = (RolesAndPermissionsNetworkModel) response.getResult();

        if (response.getTimeout() != 0 || !rolesAndPermissions.getmStatus().ismIsSuccess()) {
            msg = response.getErrorMessage();
            if (rolesAndPermissions != null) {
                if (rolesAndPermissions.getmErrorObj() != null) {
                    msg = rolesAndPermissions.getmErrorObj().getmErrorMsg();
                }
            }
            showError(msg, getString(R.string.retry));
        } else {
            showRoles(rolesAndPermissions);
            showPermissionSections();
        }
    }

    /**
     * Starts by hiding both permission labels and showing the permission row. It then shows the
     * profile label for id "1" and the event label for "2". An empty list swaps the row for the
     * no-permission text.
     */
    private void showPermissionSections() {
        List<UserPermissionModel> permissions = rolesAndPermissions.getmEcellRoleAndPermisionList().getUserPermissionModelList();
        editEventText.setVisibility(View.GONE);
        editProfileText.setVisibility(View.GONE);
        findViewById(R.id.edit_permissions_ll).setVisibility(View.VISIBLE);
        if (permissions.isEmpty()) {
            editEventText.setVisibility(View.GONE);
            editProfileText.setVisibility(View.GONE);
            findViewById(R.id.edit_permissions_ll).setVisibility(View.GONE);
            findViewById(R.id.noPermission).setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < permissions.size(); i++) {
                switch (permissions.get(i).getPermissionId()) {
                    case "1":
                        editProfileText.setVisibility(View.VISIBLE);
                        findViewById(R.id.noPermission).setVisibility(View.GONE);
                        break;
                    case "2":
                        editEventText.setVisibility(View.VISIBLE);
                        findViewById(R.id.noPermission).setVisibility(View.GONE);
                    default:
                        break;
                }
            }
        }
        // For a role with id "102" editing is locked and a notice is shown. Otherwise the button
        // is shown and then passed through applyPermissionVisibility, which may hide it again, so
        // that call must stay last.
        if (hasCeoRole(rolesAndPermissions)) {
            editPermissionsLayout.setVisibility(View.GONE);
            findViewById(R.id.not_allowed_to_edit).setVisibility(View.VISIBLE);
        } else {
            editPermissionsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.not_allowed_to_edit).setVisibility(View.GONE);
            applyPermissionVisibility(ecell.getPermissionListModel());
        }

    }

    /**
     * Walks the cached role list and stops at the first role whose id equals "102". An empty list
     * yields false.
     */
    private boolean hasCeoRole(RolesAndPermissionsNetworkModel rolesAndPermissions) {
        boolean isCEO = false;
        for (int i = 0; i < rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().size(); i++) {
            if ("102".equals(rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().get(i).getRoleId())) {
                isCEO = true;
                break;
            }
        }
        return isCEO;
    }

    /**
     * Needs both the leader and the ecell extras. It fills the header, fetches activities and
     * roles, reveals the detailed section, and sets the edit buttons from the ecell's permission
     * model.
     */
    private void loadEcellFromExtras(Bundle bundle) {
        if (bundle.containsKey(EcellLeader.class.getName()) && bundle.containsKey(EcellDataModel.Ecell.class.getName())) {
            ecellLeader = bundle.getParcelable(EcellLeader.class.getName());
            ecell = bundle.getParcelable(EcellDataModel.Ecell.class.getName());
            setUser(ecellLeader);
            showUser(this.user);
            loadRolesForUser(user);
            findViewById(R.id.view_profile_detailed).setVisibility(View.VISIBLE);
            if (ecell != null) applyPermissionVisibility(ecell.getPermissionListModel());
        }
    }

    /**
     * Reads the participant and its batch under fixed string keys. It does nothing unless both
     * keys are present.
     */
    private void loadParticipantFromExtras(Bundle bundle) {
        if (bundle.containsKey("participants_model_tag") && bundle.containsKey("batch_info_tag")) {
            participant = bundle.getParcelable("participants_model_tag");
            batch = bundle.getParcelable("batch_info_tag");
            setUser(participant);
            showParticipant(participant, batch);
        }
    }

    private void setUser(User participant) {
        this.user = participant;
    }

    /**
     * Status "4" takes the blocked path, which greys the header. Any other status uses the batch
     * colour. A missing participant or status returns early.
     */
    private void showParticipant(Participant participant, BatchListModel.Batch batch) {
        if (participant == null || participant.getmUserStatus() == null) {
            return;
        }
        if (participant.getmUserStatus().getmStatusId().equals("4")) {
            showBlockedParticipant(participant);

        } else {

            showBatchParticipant(participant, batch);

        }

    }

    /**
     * Paints the toolbar, its collapsed scrim and a darker status bar with one colour. The code
     * must be a string that Color.parseColor accepts, such as "#888888".
     */
    private void applyBatchColor(String batchColorCode) {

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setBackgroundColor(Color.parseColor(batchColorCode));
        collapsingToolbar.setContentScrimColor(Color.parseColor(batchColorCode));
        AppUtils2.setStatusBarColor(this, AppUtils2.darkenColor(batchColorCode));
    }

    /**
     * Fills the title, phone, email and header picture from the argument, then fetches activities
     * for the user field. Callers pass the same object as the field, through setUser or the flow
     * that set it.
     */
    private void showUser(User participants) {
        if (this.user != null) {
            setCollapsingTitle(participants.getmFullName());
            setPhone(participants.getmPhone());
            updatePhoneVisibility();
            setEmail(participants.getmEmailId());
            loadHeaderPic(participants.getmProfilePic());
            loadUserActivities(this.user.getmId());
        }
    }

    /**
     * Clears both the names and the old chips before rebuilding, so a refetch replaces the chips
     * rather than adding to them.
     */
    private void showRoles(RolesAndPermissionsNetworkModel rolesAndPermissions) {
        roleNames.clear();
        positionContainer.removeAllViews();
        loadRoleNames(rolesAndPermissions);
        initLayoutParams();
        addRoleChips(roleNames, positionContainer);
        positionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Also needs the batch, whose colour code tints the header and the activity title before the
     * profile is filled.
     */
    private void showBatchParticipant(Participant participant, BatchListModel.Batch batch) {
        if (participant == null || participant.getmUserStatus() == null || batch == null) {
            return;
        }
        applyBatchColor(batch.getmBatchColorCode());
        setTitleColor(batch.getmBatchColorCode());
        showUser(participant);

    }

    /**
     * Repeats the status "4" check, so a direct call for a participant who is not blocked returns
     * without changing anything.
     */
    private void showBlockedParticipant(Participant participant) {
        if (participant == null || participant.getmUserStatus() == null || !participant.getmUserStatus().getmStatusId().equals("4")) {
            return;
        }

        // Marks the title with " (Blocked)" and uses the grey "#888888" in place of the batch
        // colour.
        setCollapsingTitle(participant.getmFullName() + " (Blocked)");
        applyBatchColor("#888888");
        setTitleColor("#888888");
        setPhone(participant.getmPhone());
        updatePhoneVisibility();
        setEmail(participant.getmEmailId());
        loadHeaderPic(participant.getmProfilePic());
        loadUserActivities(participant.getmId());
    }

    private void setTitleColor(String color) {
        activityTitleText.setTextColor(Color.parseColor(color));
    }

    /**
     * Builds the menu from the flow. In flow 1 a viewer who is not type four gets the unmute menu
     * unless the status is "2", and then gets the plain profile menu. In flow 2 the ecell menu
     * appears only with ADD_MEMBER, for a leader whose template role id is not "1", who is not the
     * current user and who did not create the ecell. The method always returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (screenType == 1) {

            if (!AppUtils.isUserTypeFour(this) && !participant.getmUserStatus().getmStatusId().equals("2")) {
                // Add menu items to the App Bar.
                getMenuInflater().inflate(R.menu.view_profile_unmute_menu, menu);
            } else if (!AppUtils.isUserTypeFour(this)) {
                getMenuInflater().inflate(R.menu.view_profile_menu, menu);
            }
        } else if (screenType == 2) {
            if (ecell != null) {
                if (AppUtils.hasPermission(ecell.getPermissionListModel(), StatusTypes.EcellPermission.ADD_MEMBER.getValue())) {
                    if (ecellLeader.getEcellRole() != null && !ecellLeader.getEcellRole().getTemplateRoleId().equals("1") && !AppUtils.getUserId().equals(ecellLeader.getmId())) {
                        if (!ecellLeader.getmId().equals(ecell.getmCreatorId())) {
                            getMenuInflater().inflate(R.menu.ecell_user_details_menu, menu);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_remove_ecell:
                if (ecellLeader != null && ecellLeader.getEcellRole() != null && ecell != null) {
                    removeFromEcell(ecellLeader.getmId(), ecell.getId());
                }
                return true;
            case R.id.block_from_batch:
                // Stored before the request because updateLocalStatus reads this field when the
                // answer arrives, not the string sent.
                batchStatusId = 4;
                changeParticipantStatus("4", participant.getmId(), batch.getmId());
                return true;
            case R.id.release_from_batch:
                batchStatusId = 3;
                changeParticipantStatus("3", participant.getmId(), batch.getmId());
                return true;
            case R.id.unblock_from_batch:
                batchStatusId = 2;
                changeParticipantStatus("2", participant.getmId(), batch.getmId());
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the new status and the student's id to the status-change endpoint, which is built with
     * the batch id. The params travel in the request, so the callback can read them back for the
     * analytics event.
     */
    private void changeParticipantStatus(String statusId, String studentUserId, String batchId) {
        showProgress(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("batch_student_status_id", statusId);
        jsonParams.put("student_user_id", studentUserId);
        apiRequest.setUrl(ApiEndpoints.endpointWithCode(ApiEndpoint.PARTICIPANTS_STATUS_CHANGE, batchId));
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(jsonParams);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest response) {
                onBatchStatusChanged(response);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * On failure, the server error text replaces the transport message and is shown in a snackbar.
     * On success the status is updated locally rather than refetched, the header is redrawn, and
     * the menu is rebuilt so that its items match the new status.
     */
    private void onBatchStatusChanged(ApiRequest response) {
        String msg = response.getErrorMessage();
        AppUtils2.log(msg);
        NetworkModel result = (NetworkModel) response.getResult();

        if (response.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            msg = response.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    msg = result.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
            showError(msg, "");
        } else {
            updateLocalStatus();
            showParticipant(participant, batch);
            //add event and action:
            if (participant != null && batch != null) {
                if (response.getParams().containsKey("batch_student_status_id")) {
                    LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this), "Batch participant Status Change", AppUtils2.getPreference(this, "user_email-tag") + " has Changed the status to type :" + response.getParams().get("batch_student_status_id") + " for the student " + participant.getmEmailId() + "in batch " + batch.getmBatchName(), AppUtils2.getPreference(this, "user_email-tag"));
                }
            }
            // Makes Android call onCreateOptionsMenu again, which picks the menu from the status
            // that updateLocalStatus just set.
            invalidateOptionsMenu();
            AppUtils2.showToast(this, result.getmStatus().getmServerMessage());
        }

        hideProgress();
    }

    /**
     * Rebuilds the participant's status from batchStatusId. For example, 4 becomes id "4" named
     * "Blocked", which sends showParticipant down the blocked path, while 3 and 2 get an empty
     * name.
     */
    private void updateLocalStatus() {
        Participant.UserStatus status = new Participant.UserStatus();
        status.setmStatusId("" + batchStatusId);
        status.setmStatusName(batchStatusId == 4 ? "Blocked" : "");
        participant.setmUserStatus(status);
    }

    /**
     * Posts the user and ecell ids to the removal endpoint, whose URL takes no ids. The answer
     * goes to onEcellRemoved.
     */
    private void removeFromEcell(String userId, String ecellId) {
        showProgress(getString(R.string.loading_msg));

        ApiRequest apiRequest = new ApiRequest();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id", userId);
        jsonParams.put("ecell_id", ecellId);
        apiRequest.setUrl(ApiEndpoints.removeEcellUserUrl());
        apiRequest.setMethod(1);
        apiRequest.setResult(new NetworkModel());
        apiRequest.setParams(jsonParams);
        apiRequest.setCallback(new NetworkManager.ResponseCallback() {

            @Override
            public void onResponse(ApiRequest response) {
                onEcellRemoved(response);
            }
        });
        new NetworkManager().execute(apiRequest);
    }

    /**
     * A successful removal logs the event, shows the server's message and finishes with RESULT_OK.
     * The progress dialog is hidden last in both branches.
     */
    private void onEcellRemoved(ApiRequest response) {
        String msg = response.getErrorMessage();
        AppUtils2.log(msg);
        NetworkModel result = (NetworkModel) response.getResult();

        if (response.getTimeout() != 0 || !result.getmStatus().ismIsSuccess()) {
            msg = response.getErrorMessage();
            if (result != null) {
                if (result.getmErrorObj() != null) {
                    msg = result.getmErrorObj().getmErrorMsg();
                }
                AppUtils.handleResponseError(response, this);
            }
            showError(msg, "");
        } else {
            //add analytics.
            if (user != null) {
                LearnWiseApplication.getInstance().logEvent(AppUtils.isUserTypeFour(this), "Ecell Leader Remove", AppUtils2.getPreference(this, "user_email-tag") + " has successfully Removed user " + user.getmEmailId() + " From Ecell ", AppUtils2.getPreference(this, "user_email-tag"));
            }
            AppUtils2.showToast(this, result.getmStatus().getmServerMessage());
            finishWithResult();

        }

        hideProgress();
    }

    /**
     * Reuses one dialog for every request and only changes its message. Because it is shared, the
     * first callback to arrive hides it, even if another request started in the same flow is still
     * running.
     */
    protected void showProgress(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog before the activity is destroyed, so its window is not left
        // attached, then drops the reference.
        hideProgress();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Shows the error in a snackbar on the coordinator container, using "Error" when the message
     * is null. A duration of 0 is Snackbar's long length.
     */
    protected void showError(String errorMessage, String retryMessage) {
        Snackbar.make(findViewById(R.id.co_container), errorMessage == null ? "Error" : errorMessage, 0)
                .show();
    }

    /**
     * Every exit path, including back and up, reports RESULT_OK to the caller.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Appends the template name of each fetched role to roleNames, so callers clear it first. If
     * the list ends up empty, the activity finishes.
     */
    private void loadRoleNames(RolesAndPermissionsNetworkModel rolesAndPermissions) {
        if (rolesAndPermissions == null || rolesAndPermissions.getmEcellRoleAndPermisionList() == null || rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList() == null) {
            return;
        }
        for (int i = 0; i < rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().size(); i++) {
            roleNames.add(rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().get(i).getRoleTempName());
        }
        if (roleNames.isEmpty()) {
            finish();
        }
    }

    /**
     * Builds fresh params on each call. The 30 px margins are raw pixels, not dp, and the right
     * margin equals the 30 that addRoleChips adds to each chip's width.
     */
    private void initLayoutParams() {
        matchWrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapWrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topMarginParams.setMargins(0, 30, 0, 0);
        rightMarginParams.setMargins(0, 0, 30, 0);
    }

    /**
     * Lays role names out as chips in rows that wrap at 200dp. A chip's width plus its 30 px right
     * margin is added to a running row width, and the chip stays on the row only while that sum is
     * below the limit or the row is still empty. For example, at density 2.0 the limit is 400 px, so three 110 px chips sum
     * to 140, 280 and 420, and the third goes to a new row.
     */
    private void addRoleChips(ArrayList<String> roleNames, LinearLayout linearLayout) {
        // The first row starts empty, and each full row is attached to the target layout before a
        // new one is started.
        LinearLayout chipContainer = new LinearLayout(this);
        Resources r = getResources();
        int chipContainerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics()
        );
        int topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics()
        );
        int bottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics()
        );
        roleChips = new TextView[roleNames.size()];
        int rowWidth = 0;
        boolean isFirstRow = true;
        for (int i = 0; i < roleNames.size(); i++) {
            // Shortens names longer than 17 characters to 16 characters plus "...". For example, a
            // 20-character name becomes 19 characters. It also writes the shortened name back into
            // roleNames.
            if (roleNames.get(i).length() > 17) {
                roleNames.set(i, roleNames.get(i).substring(0, 16) + "...");
            }
            roleChips[i] = new TextView(this);
            roleChips[i].setText("   " + roleNames.get(i) + "   ");
            roleChips[i].setPadding(0, topMargin, 0, bottomMargin);
            // Looks up the role at the same index in the cached list, so roleNames and that list
            // must stay aligned. A role whose name matches the chief executive officer string is
            // drawn blue with white text.
            if (getString(R.string.chief_executive_officer).equals(rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().get(i).getRoleName())) {
                roleChips[i].setBackgroundResource(R.drawable.selected_role_background_blue);
                roleChips[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                roleChips[i].setBackgroundResource(R.drawable.selected_role_background);
                roleChips[i].setTextColor(getResources().getColor(R.color.black_54_percent));
            }
            // Measures with unspecified sizes to get the chip's natural width before it is
            // attached.
            roleChips[i].measure(0, 0);
            rowWidth += roleChips[i].getMeasuredWidth() + 30;

            // The child-count check keeps a single chip wider than the limit from being retried
            // for ever, because a fresh row always accepts its first chip.
            if (rowWidth < chipContainerWidth || chipContainer.getChildCount() == 0) {
                chipContainer.addView(roleChips[i], wrapWrapParams);
                // Replaces the params just passed to addView, so every chip ends with the 30 px
                // right margin.
                roleChips[i].setLayoutParams(rightMarginParams);
            } else {
                // Row is full: attach it and retry the current chip on a new row
                if (isFirstRow)
                    linearLayout.addView(chipContainer, matchWrapParams);
                else
                    linearLayout.addView(chipContainer, topMarginParams);
                chipContainer = new LinearLayout(this);
                rowWidth = 0;
                // Steps back one index so the loop places the same chip on the new, empty row.
                i--;
                isFirstRow = false;
            }
        }
        // The last row is always attached with the top margin, even when it is the only row.
        linearLayout.addView(chipContainer, topMarginParams);
    }

    /**
     * Keeps three lists in step. The id is read at index before the entry is removed from the role
     * list, so these two lines cannot swap. removedRoleIds grows here, is cleared when the roles
     * dialog opens, and is sent by submitRolesUpdate.
     */
    public void removeRole(int index) {
        roleNames.remove(index);
        removedRoleIds.add(rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().get(index).getRoleId());
        rolesAndPermissions.getmEcellRoleAndPermisionList().getUserRolesList().remove(index);
        // roleAdapter is set only when showEditRolesDialog found a role list, and it redraws from
        // that same list.
        roleAdapter.notifyDataSetChanged();
    }

}
