package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.adapters.MenuAdapter;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.ecell.ComingSoonFragment;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellPageInfoFragment;
import org.belrenex.learnwise.android.ecell.NotificationSettingsFragment;
import org.belrenex.learnwise.android.fcm.FcmRegistrationIntentService;
import org.belrenex.learnwise.android.fragments.CourseContainerFragment;
import org.belrenex.learnwise.android.fragments.CourseFragment;
import org.belrenex.learnwise.android.fragments.QuizCourseListFragment;
import org.belrenex.learnwise.android.fragments.ViewProfileFragment;
import org.belrenex.learnwise.android.fragments.WebViewFragment;
import org.belrenex.learnwise.android.models.MenuItem;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.UserDetailsNetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Home screen shown after login: a toolbar, the current section in frame_container and the drawer
 * menu. Its intents clear the task, because AuthenticationActivity is never finished.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * True while the screen is in the foreground.
     */
    public boolean isResumed;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private MenuAdapter menuAdapter;
    private List<MenuItem> menuItems;
    /**
     * Section last highlighted through selectMenuItem; kept across menu rebuilds.
     */
    private DrawerItemType selectedItem;
    private User user;

    /**
     * @param context Context
     * @param user logged in {@link User}
     * @param isSilentLogin true when the login happened without the user's input
     * @return intent that opens home for the user in a fresh task
     */
    public static Intent createLoginIntent(Context context, User user, boolean isSilentLogin) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(User.class.getName(), user);
        intent.putExtra("is_silent_login", isSilentLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * @param context Context
     * @param user logged in {@link User}
     * @param notificationType type of the tapped notification
     * @return intent that opens home for the user and the notification in a fresh task
     */
    public static Intent createUserNotificationIntent(Context context, User user, int notificationType) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(User.class.getName(), user);
        intent.putExtra("notification_type_tag", notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * @param context Context
     * @param isSilentLogin true when the login happened without the user's input
     * @param notificationType type of the tapped notification, 0 for none
     * @return intent that opens home for the stored user in a fresh task
     */
    public static Intent createNotificationIntent(Context context, boolean isSilentLogin, int notificationType) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("is_silent_login", isSilentLogin);
        intent.putExtra("notification_type_tag", notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        RecyclerView menuList = findViewById(R.id.rv_drawer_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        refreshMenu();

        // Intents without a user (createNotificationIntent, the plain ones of other screens) use
        // the stored one.
        user = getIntent().getParcelableExtra(User.class.getName());
        if (user == null) {
            user = AppUtils.loadUser(this);
        }
        if (savedInstanceState == null) {
            openCoursesFragment();
            // The signed-in user's push token goes to the server.
            startService(new Intent(this, FcmRegistrationIntentService.class));
            // A tapped notification opens the notification list over the courses.
            if (getIntent().getIntExtra("notification_type_tag", 0) != 0) {
                startActivity(new Intent(this, NotificationActivity.class));
            }
        }
    }

    /**
     * The manifest keeps one home per task (singleTask), so screens that start it again with a
     * "caller" land here and get the courses section anew.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openCoursesFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first: the upgrade dialog shows only while this is true.
        isResumed = true;
        AppUtils.checkVersionUpdate(this);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * Rebuilds the drawer rows from the stored user. The list keeps the same length for a user
     * type, as MenuAdapter keeps its selected index, and the highlight is put back.
     */
    public void refreshMenu() {
        boolean isStudent = AppUtils.isUserTypeFour(this);
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(DrawerItemType.HEADER, AppUtils2.getPreference(this, "user_email-tag"), null, 11));
        menuItems.add(new MenuItem(DrawerItemType.DIVIDER, "", null, 13));
        menuItems.add(new MenuItem(DrawerItemType.DIVIDER_INVISIBLE, "", null, 14));
        // Index 3 is the courses entry, where MenuAdapter.indexOf falls back.
        if (isStudent) {
            addEntry(DrawerItemType.COURSES, R.string.drawer_my_courses);
            addEntry(DrawerItemType.QUIZ, R.string.drawer_quiz);
            addEntry(DrawerItemType.FINAL_ASSESSMENT, R.string.drawer_final_assessment);
        } else {
            addEntry(DrawerItemType.BATCHES, R.string.drawer_batches);
        }
        addEntry(DrawerItemType.ECELL, R.string.drawer_ecell);
        addEntry(DrawerItemType.VENTURES, R.string.drawer_ventures);
        menuItems.add(new MenuItem(DrawerItemType.DIVIDER, "", null, 13));
        addEntry(DrawerItemType.ACCOUNT, R.string.drawer_account);
        addEntry(DrawerItemType.SETTINGS, R.string.drawer_settings);
        menuItems.add(new MenuItem(DrawerItemType.DIVIDER, "", null, 13));
        addEntry(DrawerItemType.CONTACT, R.string.drawer_contact);
        addEntry(DrawerItemType.CONNECT, R.string.drawer_connect);
        addEntry(DrawerItemType.LOGOUT, R.string.drawer_logout);
        menuAdapter.setMenuItems(menuItems);
        if (selectedItem != null) {
            menuAdapter.selectById(selectedItem);
        }
    }

    /**
     * Each entry gets its own Drawable, since MenuAdapter tints it in place.
     */
    private void addEntry(DrawerItemType type, int titleId) {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_drawer_item).mutate();
        menuItems.add(new MenuItem(type, getString(titleId), icon, 12));
    }

    /**
     * Highlights the section's drawer entry and shows its title in the toolbar.
     */
    public void selectMenuItem(DrawerItemType type) {
        selectedItem = type;
        int position = menuAdapter.indexOf(type);
        menuAdapter.selectById(type);
        getSupportActionBar().setTitle(menuItems.get(position).getmMenuTitle());
    }

    /**
     * Called by a section when it shows: title, highlight, and the toolbar shadow, which is off for
     * the faculty courses section as it has tabs of its own under the toolbar.
     */
    public void updateScreenLayout(DrawerItemType type) {
        selectMenuItem(type);
        setToolbarShadowVisible(type != DrawerItemType.COURSES || AppUtils.isUserTypeFour(this));
    }

    public void setToolbarShadowVisible(boolean visible) {
        ViewCompat.setElevation(toolbar, visible ? getResources().getDimension(R.dimen.home_toolbar_elevation) : 0);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * True when storage can be written; otherwise asks for it and returns false. The answer comes
     * to onRequestPermissionsResult with the same request code.
     */
    public boolean requestStoragePermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /**
     * Storage granted for the e-cell page's cover (1) or logo (2) pick: the pick goes on in the
     * page fragment nested in the e-cell section.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == 1 || requestCode == 2) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EcellPageInfoFragment pageFragment = findPageInfoFragment(getSupportFragmentManager());
            if (pageFragment != null) {
                pageFragment.pickImage(requestCode);
            }
        }
    }

    private EcellPageInfoFragment findPageInfoFragment(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof EcellPageInfoFragment && fragment.isAdded()) {
                return (EcellPageInfoFragment) fragment;
            }
            if (fragment != null && fragment.isAdded()) {
                EcellPageInfoFragment nested = findPageInfoFragment(fragment.getChildFragmentManager());
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    private void showSection(Fragment fragment) {
        // Sections that need no shadow turn it off again when they show.
        setToolbarShadowVisible(true);
        AppUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 1);
    }

    /**
     * Students get their courses, faculty their batches (with the "caller" of the intent, e.g.
     * "Create Batch").
     */
    public void openCoursesFragment() {
        if (AppUtils.isUserTypeFour(this)) {
            showSection(CourseContainerFragment.newInstance(user));
        } else {
            showSection(CourseFragment.newInstance(user, getIntent().getStringExtra("caller")));
        }
    }

    public void openQuizFragment() {
        showSection(QuizCourseListFragment.newInstance());
    }

    public void openAccountFragment() {
        showSection(ViewProfileFragment.newInstance(DrawerItemType.ACCOUNT.name()));
    }

    public void openSettingsFragment() {
        showSection(NotificationSettingsFragment.newInstance());
    }

    public void openContactFragment() {
        showSection(WebViewFragment.newInstance(getString(R.string.contact_us_url), getString(R.string.drawer_contact)));
    }

    public void openConnectFragment() {
        showSection(org.belrenex.learnwise.android.ecell.WebViewFragment.newInstance(
                getString(R.string.connect_url), getString(R.string.drawer_connect)));
    }

    public void openVenturesFragment() {
        showSection(ComingSoonFragment.newInstance(getString(R.string.drawer_ventures), false));
    }

    /**
     * Institutes without an e-cell ("has_ecell" other than "1") see "coming soon". Those with one
     * get the e-cell area.
     */
    public void openEcellFragment() {
        if (!"1".equals(AppUtils2.getPreference(this, "has_ecell"))) {
            showSection(ComingSoonFragment.newInstance(getString(R.string.drawer_ecell), true));
        } else {
            showSection(EcellFragment.newInstance(user));
        }
    }

    /**
     * Opens the final assessment in a Custom Tab.
     */
    public void openFlexiquizLink() {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build();
        customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.final_assessment_url)));
    }

    /**
     * Reloads the user from the server, stores it and rebuilds the drawer header.
     */
    public void fetchUserDetails() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.userUrl());
        request.setMethod(0);
        request.setResult(new UserDetailsNetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleUserDetailsResponse(response);
            }
        });
        new NetworkManager().execute(request);
    }

    private void handleUserDetailsResponse(ApiRequest response) {
        if (isFinishing()) {
            return;
        }
        UserDetailsNetworkModel model = (UserDetailsNetworkModel) response.getResult();
        if (response.getTimeout() == 0 && model.getmStatus().ismIsSuccess()) {
            User fetched = model.getmUserData().getmUserDeatils();
            // The server does not send the login type; the stored one is kept, as the start screen
            // needs it.
            fetched.setmLoginType(AppUtils.loadUser(this).getmLoginType());
            AppUtils.saveUser(this, fetched);
            user = fetched;
            refreshMenu();
        } else {
            AppUtils2.logError("GetUserDetailsApi", response.getErrorMessage());
            AppUtils.handleResponseError(response, this);
        }
    }

    /**
     * Tells the server to end the session, then clears it here and returns to the login screens.
     * The token is put in the headers now, as the request is sent after it has been cleared.
     */
    public void logout() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.learnwise.v2+json");
        headers.put("Authorization", "Bearer " + AppUtils.getUserToken(this));
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.LOGOUT));
        request.setMethod(1);
        request.setHeaders(headers);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                AppUtils2.log("LogoutApi", response.getTimeout() + " " + response.getErrorMessage());
            }
        });
        new NetworkManager().execute(request);
        AppUtils.logout(this);
    }
}
