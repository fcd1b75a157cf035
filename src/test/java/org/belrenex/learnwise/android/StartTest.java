/*
 * Covers the start flow under Robolectric: the splash routing by stored language or session, the
 * language screen filled from the backend, the onboarding pager and the email step's checks and
 * routing. Each test launches the app fresh; emailStep stores a language first so the launch lands
 * on the email step and records the activity for later waits.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import org.belrenex.learnwise.android.ecell.SplashFragment;
import org.belrenex.learnwise.android.fragments.LanguageFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.StudentRegistrationFragment;
import org.belrenex.learnwise.android.fragments.UserLoginFragment;
import org.belrenex.learnwise.android.fragments.WelcomeFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.models.newmodels.Countries;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.LanguageUtils;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs: splash routing, choosing a language, the onboarding slides and the email step. */
public class StartTest extends AppTestBase {

    @Test
    public void languageChosenFromBackendListIsSavedAndAppliedThenSlidesShow() {
        AuthenticationActivity activity = launch();
        LanguageFragment screen = waitForScreen(activity, LanguageFragment.class);
        final ExpandableListView list = screen.getView().findViewById(R.id.rv_language);
        // The backend's list yields four groups; the search below filters that same adapter.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);

        // Searching "ind" leaves two groups, India then Indonesia, in the adapter's order.
        type(screen.getView(), R.id.searchView, "ind");
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("India", groupName(list, 0));
        assertEquals("Indonesia", groupName(list, 1));

        // Expanding Indonesia and clicking its first child chooses that language. Skip then saves
        // "Bahasa" as the language preference and applies the locale code "id".
        list.expandGroup(1);
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).performClick();
        click(screen.getView(), R.id.btn_skip);

        waitForScreen(activity, WelcomeFragment.class);
        assertEquals("Bahasa", pref("language"));
        assertEquals("id", LanguageUtils.getLanguage(activity));
    }

    @Test
    public void onboardingHasThreeSlidesAndSkipLeadsToEmailStep() {
        AuthenticationActivity activity = launch();
        LanguageFragment language = waitForScreen(activity, LanguageFragment.class);
        // Skipping without a choice saves "English".
        click(language.getView(), R.id.skip);
        assertEquals("English", pref("language"));

        WelcomeFragment welcome = waitForScreen(activity, WelcomeFragment.class);
        ViewPager pager = welcome.getView().findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        click(welcome.getView(), R.id.btn_skip);
        waitForScreen(activity, LoginStepOneFragment.class);
    }

    @Test
    public void splashWithChosenLanguageOpensEmailStep() {
        // With a stored language, the splash shows first and then routes to the email step rather
        // than the language list.
        putPref("language", "English");
        AuthenticationActivity activity = launch();
        assertTrue(current(activity) instanceof SplashFragment);
        waitForScreen(activity, LoginStepOneFragment.class);
    }

    @Test
    public void splashWithStoredSessionStartsHome() {
        JsonObject record = backend.store().userByEmail("student@harbor-tech.example");
        // A session counts as stored when a token issued by the backend sits in user_token and a
        // saved user exists; the login type set here is 5.
        putPref("user_token", backend.store().issueToken(record));
        User user = new Gson().fromJson(backend.store().userView(record), User.class);
        user.setmLoginType(5);
        AppUtils.saveUser(RuntimeEnvironment.getApplication(), user);

        AuthenticationActivity activity = launch();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("student@harbor-tech.example", ((User) home.getParcelableExtra(User.class.getName())).getmEmailId());
    }

    @Test
    public void emailStepRejectsEmptyAndMalformedAddresses() {
        LoginStepOneFragment screen = emailStep();
        TextInputLayout field = screen.getView().findViewById(R.id.text_input_email_id);

        // An empty field gets the email_empty error and a malformed one gets email_invalid, both
        // shown on the TextInputLayout.
        click(screen.getView(), R.id.next_button);
        assertEquals(screen.getString(R.string.email_empty), String.valueOf(field.getError()));

        type(screen.getView(), R.id.email_id, "student@harbor");
        click(screen.getView(), R.id.next_button);
        assertEquals(screen.getString(R.string.email_invalid), String.valueOf(field.getError()));
    }

    @Test
    public void unknownEmailGoesToRegistrationWithTheAddress() {
        LoginStepOneFragment screen = emailStep();
        // An unknown address moves to registration with the address in the "email" argument; no
        // account is created at this step.
        type(screen.getView(), R.id.email_id, "someone.new@harbor-tech.example");
        click(screen.getView(), R.id.next_button);

        StudentRegistrationFragment registration = waitForScreen(activity, StudentRegistrationFragment.class);
        assertNull(backend.store().userByEmail("someone.new@harbor-tech.example"));
        assertEquals("someone.new@harbor-tech.example", registration.getArguments().getString("email"));
    }

    @Test
    public void knownEmailGoesToPasswordLogin() {
        LoginStepOneFragment screen = emailStep();
        type(screen.getView(), R.id.email_id, "student@harbor-tech.example");
        click(screen.getView(), R.id.next_button);
        waitForScreen(activity, UserLoginFragment.class);
    }

    /**
     * Set by emailStep so that tests can wait for the next screen on the same activity.
     */
    private AuthenticationActivity activity;

    private LoginStepOneFragment emailStep() {
        putPref("language", "English");
        activity = launch();
        return waitForScreen(activity, LoginStepOneFragment.class);
    }

    private static String groupName(ExpandableListView list, int group) {
        // The adapter's groups must be Countries.CountryData, or this cast fails.
        return ((Countries.CountryData) list.getExpandableListAdapter().getGroup(group)).getName();
    }
}
