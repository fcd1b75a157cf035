/*
 * Drives HomeActivity after sign-in: each test seeds or edits records through backend.store(),
 * opens home with openHome, and checks the shown fragment, the toolbar title, drawer rows and
 * started intents. Drawer taps go through tap and tapAndWait, keyed by DrawerItemType. row finds
 * the drawer row for a type. Store edits made before openHome shape what home loads at start.
 * Edits made afterwards show only after a later server call, such as the one a drawer tap makes.
 * Several tests remove the session token from the store to see how home handles a session the
 * server no longer accepts.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.adapters.MenuAdapter;
import org.belrenex.learnwise.android.ecell.ComingSoonFragment;
import org.belrenex.learnwise.android.ecell.EcellActivationFragment;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellHomeFragment;
import org.belrenex.learnwise.android.ecell.NotificationSettingsFragment;
import org.belrenex.learnwise.android.fragments.CourseContainerFragment;
import org.belrenex.learnwise.android.fragments.CourseFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.QuizCourseListFragment;
import org.belrenex.learnwise.android.fragments.ViewProfileFragment;
import org.belrenex.learnwise.android.fragments.WebViewFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home jobs: entering home after login, the drawer and its sections, version check, log out. */
public class HomeTest extends AppTestBase {

    /**
     * Account that signs in as a student; tests read and edit its record through userByEmail, so
     * the record must exist in the store.
     */
    private static final String STUDENT = "student@harbor-tech.example";
    /**
     * Account that signs in as faculty; its home starts on batches instead of the course
     * container.
     */
    private static final String FACULTY = "faculty@harbor-tech.example";

    @Test
    public void studentLoginOpensMyCoursesWithUserInDrawer() {
        // Set before openHome so the user record home loads already carries a picture URL,
        // pointing at a file served under files/ of the same base URL.
        backend.store().userByEmail(STUDENT).addProperty("profile_pic", backend.baseUrl() + "files/program-1.png");
        HomeActivity home = openHome(STUDENT);

        assertTrue(current(home) instanceof CourseContainerFragment);
        assertEquals("My courses", home.getSupportActionBar().getTitle());
        View header = row(home, DrawerItemType.HEADER);
        assertEquals(STUDENT, ((TextView) header.findViewById(R.id.tv_user_email)).getText().toString());
        ImageView photo = header.findViewById(R.id.img_profile_pic);
        // The picture loads after the screen is up; waiting for a BitmapDrawable shows the image
        // was actually fetched and decoded, not just that a placeholder is set.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Quizzes", title(row(home, DrawerItemType.QUIZ)));
        // The app is the newest version the server knows: no upgrade dialog.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("upgradeDialog"));
    }

    @Test
    public void facultyLoginOpensBatchesWithoutToolbarShadow() {
        HomeActivity home = openHome(FACULTY);

        CourseFragment courses = waitForScreen(home, CourseFragment.class);
        assertEquals("Batches", home.getSupportActionBar().getTitle());
        // Zero tolerance: the faculty batches screen must show the toolbar with no elevation at
        // all.
        assertEquals(0f, ViewCompat.getElevation(home.findViewById(R.id.toolbar)), 0f);
        // A plain start carries no caller extra, so the fragment's caller argument is null; the
        // second half of the test checks the opposite case.
        assertNull(courses.getArguments().getString("caller"));
        assertEquals("Batches", title(row(home, DrawerItemType.BATCHES)));

        // Screens that finish a batch flow start home again with their caller.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("caller", "Create Batch"));
        // Waiting for a CourseFragment other than the first instance proves the new intent
        // replaced the screen, instead of passing because the old fragment is still there.
        waitFor(() -> current(home) != courses && current(home) instanceof CourseFragment);
        assertEquals("Create Batch", current(home).getArguments().getString("caller"));
    }

    @Test
    public void tappedNotificationOpensNotificationListOverCourses() {
        // Home gets the intent the authentication screen builds for a tapped notification; it
        // still shows courses underneath and then starts NotificationActivity on top.
        HomeActivity home = openHome(STUDENT, AuthenticationActivity.getNotificationIntent(RuntimeEnvironment.getApplication(), 3));

        assertTrue(current(home) instanceof CourseContainerFragment);
        assertEquals(NotificationActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirSections() {
        HomeActivity home = openHome(STUDENT);

        // Each step waits for its own fragment class, so the sequence also checks moving from one
        // section to the next, ending back on courses.
        tapAndWait(home, DrawerItemType.QUIZ, QuizCourseListFragment.class);
        tapAndWait(home, DrawerItemType.ACCOUNT, ViewProfileFragment.class);
        tapAndWait(home, DrawerItemType.SETTINGS, NotificationSettingsFragment.class);
        tapAndWait(home, DrawerItemType.COURSES, CourseContainerFragment.class);
        assertEquals("My courses", home.getSupportActionBar().getTitle());
        // The selected drawer row is marked by the accent color on its title; this is checked
        // after moving away and back, so a stale highlight would fail it.
        assertEquals(home.getResources().getColor(R.color.orange_theme_colorAccent),
                ((TextView) row(home, DrawerItemType.COURSES).findViewById(R.id.tv_navmenu_title)).getCurrentTextColor());
    }

    @Test
    public void contactAndConnectOpenTheirWebPages() {
        HomeActivity home = openHome(STUDENT);

        // Contact uses the fragments package's WebViewFragment; Connect below uses the e-cell
        // package's class of the same simple name, hence its fully qualified name.
        WebViewFragment contact = tapAndWait(home, DrawerItemType.CONTACT, WebViewFragment.class);
        assertEquals("Contact us", home.getSupportActionBar().getTitle());
        assertEquals(home.getString(R.string.contact_us_url),
                shadowOf((WebView) contact.getView().findViewById(R.id.webview_page)).getLastLoadedUrl());

        // Each page's loaded URL must equal a string resource, so the address lives in resources
        // and not in the fragment.
        org.belrenex.learnwise.android.ecell.WebViewFragment connect = tapAndWait(home, DrawerItemType.CONNECT,
                org.belrenex.learnwise.android.ecell.WebViewFragment.class);
        assertEquals("Connect", home.getSupportActionBar().getTitle());
        assertEquals(home.getString(R.string.connect_url),
                shadowOf((WebView) connect.getView().findViewById(R.id.webview_page)).getLastLoadedUrl());
    }

    @Test
    public void venturesAndEcellOfInstituteWithoutEcellAreComingSoon() {
        // The flag is the string "0" and is set before home opens, so both Ventures and E-cell
        // fall back to ComingSoonFragment.
        backend.store().institutes.get(0).addProperty("has_ecell", "0");
        HomeActivity home = openHome(STUDENT);

        tapAndWait(home, DrawerItemType.VENTURES, ComingSoonFragment.class);
        assertEquals("Ventures", home.getSupportActionBar().getTitle());
        Fragment ventures = current(home);

        tap(home, DrawerItemType.ECELL);
        // Both screens are ComingSoonFragment, so the wait compares against the ventures instance
        // to see the replacement; the is_ecell_tag argument then tells the E-cell copy apart.
        waitFor(() -> current(home) != ventures && current(home) instanceof ComingSoonFragment);
        assertEquals("E-cell", home.getSupportActionBar().getTitle());
        assertTrue(current(home).getArguments().getBoolean("is_ecell_tag"));
    }

    @Test
    public void ecellOfInstituteWithoutEcellOffersFacultyToNominateCeo() {
        // With no e-cell records, the institute has no e-cell. A faculty user then gets the
        // activation screen, nested as a child of EcellFragment.
        backend.store().ecells.clear();
        HomeActivity home = openHome(FACULTY);

        EcellFragment ecell = tapAndWait(home, DrawerItemType.ECELL, EcellFragment.class);
        EcellActivationFragment activation = waitForChild(ecell, EcellActivationFragment.class);
        assertEquals("E-cell", home.getSupportActionBar().getTitle());
        // The message names the institute from the store record, so it comes from server data and
        // not from a fixed string.
        assertEquals("Set up the e-cell of Harbor Technical Institute by nominating a student as its CEO.",
                ((TextView) activation.getView().findViewById(R.id.tv_ecell_activation_message)).getText().toString());
    }

    @Test
    public void ecellOfInstituteWithActivatedEcellOpensItsHome() {
        HomeActivity home = openHome(STUDENT);

        EcellFragment ecell = tapAndWait(home, DrawerItemType.ECELL, EcellFragment.class);
        EcellHomeFragment ecellHome = waitForChild(ecell, EcellHomeFragment.class);
        // The e-cell reaches the home fragment as a Parcelable argument keyed by the model class's
        // name.
        EcellDataModel.Ecell shown = ecellHome.getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        assertEquals("Harbor E-Cell", shown.getName());
        // The tabs come once the team list has loaded.
        TabLayout tabs = ecellHome.getView().findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        // Only tabs 0 and 2 are checked here; tab 3 is the practicum tab opened elsewhere.
        assertEquals("Page", tabs.getTabAt(0).getText().toString());
        assertEquals("Team", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void finalAssessmentOpensInCustomTab() {
        HomeActivity home = openHome(STUDENT);

        // Final assessment opens no fragment. The tap starts an ACTION_VIEW intent, and the Custom
        // Tabs session extra shows the intent was built as a custom tab.
        tap(home, DrawerItemType.FINAL_ASSESSMENT);
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(home.getString(R.string.final_assessment_url), tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void drawerTapReloadsUserIntoDrawerHeader() {
        HomeActivity home = openHome(STUDENT);
        // The email changes after home has loaded, so the header can only show it once a drawer
        // tap fetches the user again.
        backend.store().userByEmail(STUDENT).addProperty("email", "siti.rahma@harbor-tech.example");

        tap(home, DrawerItemType.CONTACT);
        // The new email reaching the "user_email-tag" preference marks the reload as finished, so
        // the header check after it is not racing the request.
        waitFor(() -> "siti.rahma@harbor-tech.example".equals(pref("user_email-tag")));
        assertEquals("siti.rahma@harbor-tech.example",
                ((TextView) row(home, DrawerItemType.HEADER).findViewById(R.id.tv_user_email)).getText().toString());
        // The login type, which the server does not send, is kept for the next start.
        assertEquals("5", pref("login_type"));
    }

    @Test
    public void drawerTapWithExpiredSessionReturnsToLogin() {
        HomeActivity home = openHome(STUDENT);
        // Dropping the current token from the store makes the server reject the session on the
        // next call, here the one a drawer tap makes.
        backend.store().tokens.remove(pref("user_token"));

        tap(home, DrawerItemType.CONTACT);
        waitFor(home::isFinishing);
        // An expired session clears the saved token to an empty string, finishes home and starts
        // AuthenticationActivity.
        assertEquals("", pref("user_token"));
        assertEquals(AuthenticationActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }

    @Test
    public void newerVersionOnServerShowsUpgradeDialog() {
        // A version record added before openHome lets the version check made as home starts see a
        // release other than the one the first test relies on for no dialog.
        JsonObject version = new JsonObject();
        version.addProperty("version_id", 13);
        version.addProperty("version", "2.4.0");
        backend.store().versions.add(version);
        HomeActivity home = openHome(STUDENT);

        // The dialog appears only after the version request returns, so the test waits for the
        // "upgradeDialog" tag before reading its text.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("upgradeDialog") != null);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        assertEquals(home.getString(R.string.update_suggestion),
                ((TextView) dialog.getView().findViewById(R.id.tv_upgrade_suggestion)).getText().toString());
    }

    @Test
    public void logoutEndsSessionOnServerAndReturnsToEmailStep() {
        HomeActivity home = openHome(STUDENT);
        // The token is read before logout because logout empties the preference; the saved value
        // is needed to check the server dropped it.
        String token = pref("user_token");

        tap(home, DrawerItemType.LOGOUT);
        // Home finishes and clears the token as soon as the tap is handled; the server-side logout
        // is awaited separately, through the store's token map.
        assertTrue(home.isFinishing());
        assertEquals("", pref("user_token"));
        waitFor(() -> !backend.store().tokens.containsKey(token));

        // The started intent is used to build the authentication activity, to check it opens on
        // the email step and not on a later one.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, lastStarted(home)).setup().get();
        waitForScreen(auth, LoginStepOneFragment.class);
    }

    @Test
    public void logoutRefusedByServerStillSignsOutHere() {
        HomeActivity home = openHome(STUDENT);
        // Removing the token first makes the server refuse the logout call.
        backend.store().tokens.remove(pref("user_token"));

        tap(home, DrawerItemType.LOGOUT);
        // Local sign-out does not wait for the server: home still finishes, clears the token and
        // returns to authentication.
        assertTrue(home.isFinishing());
        assertEquals("", pref("user_token"));
        assertEquals(AuthenticationActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }
}
