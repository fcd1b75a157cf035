/*
 * Robolectric tests that drive AuthenticationActivity screen by screen, typing into fields and
 * clicking buttons, then check what reached the test backend's store, the saved preferences and
 * the activities started. The private steps build on one another: launchAtEmailStep opens the
 * email step, facultyAtPasswordSetup enters the faculty email, facultyAtProfileSetup fills and
 * submits the password form once its documents have loaded, and socialUserAtInstituteCode takes
 * the social sign-in route to the institute code. Tests that change the store, such as emptying
 * the privacy policies or setting an outage code, do it just before the step it should affect, so
 * the earlier steps still succeed. Robolectric removes a started activity from its queue when it
 * is read, so each check consumes what it inspects.
 */
package org.belrenex.learnwise.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Store;
import org.belrenex.learnwise.android.ecell.InstituteCodeFragment;
import org.belrenex.learnwise.android.ecell.RetryDialogFragment;
import org.belrenex.learnwise.android.fragments.FacultyPasswordSetupFragment;
import org.belrenex.learnwise.android.fragments.FacultyProfileSetupFragment;
import org.belrenex.learnwise.android.fragments.LanguageFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.ServerMaintenanceFragment;
import org.belrenex.learnwise.android.fragments.StudentSetProfileFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.socialchannels.SocialLoginManager;
import org.belrenex.learnwise.android.socialchannels.SocialSignInInfo;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replacing a temporary password, the institute code (with and without the program's branding
 * slider), faculty and student profile setup, and the maintenance, retry and upgrade dialogs.
 */
public class ProfileSetupTest extends AppTestBase {

    /**
     * The faculty account driven through password setup; its stored password stays "Temp1234"
     * until a valid submit replaces it, as the mismatch test asserts.
     */
    private static final String FACULTY = "faculty@harbor-tech.example";

    @Test
    public void facultyReplacesTemporaryPassword() {
        AuthenticationActivity activity = launchAtEmailStep();
        // Runs the whole temporary-password job, so the assertions below see the store after a
        // successful submit.
        FacultyProfileSetupFragment profile = facultyAtProfileSetup(activity);

        JsonObject faculty = backend.store().userByEmail(FACULTY);
        // The new password replaces the temporary one, the first-login flag is cleared and
        // acceptance of the terms is recorded.
        assertTrue(Store.passwordMatches(faculty, "Faculty2025"));
        assertFalse(Store.flag(faculty, "is_first_login"));
        assertTrue(Store.flag(faculty, "is_term_condition_accepted"));
        // The token saved in preferences must resolve to this same user, which ties the session to
        // the account that was changed.
        assertEquals(faculty, backend.store().userByToken(pref("user_token")));
        assertEquals("Budi", text(profile.getView(), R.id.faculty_name));
    }

    @Test
    public void passwordMismatchShowsErrorAndKeepsTemporaryPassword() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = facultyAtPasswordSetup(activity).getView();
        type(root, R.id.password_edittext, "Temp1234");
        type(root, R.id.new_password_edittext, "Faculty2025");
        // The confirmation differs from the new password by one digit, so with the terms ticked
        // the submit can fail on the mismatch alone.
        type(root, R.id.confirm_password_edittext, "Faculty2026");
        click(root, R.id.faculty_check_terms_and_conditions);
        click(root, R.id.submit);

        // The error is read from the layout wrapping the confirmation field, and String.valueOf
        // turns a null error into "null", so a missing error fails the comparison instead of
        // throwing.
        assertEquals(activity.getString(R.string.faculty_setup_password_no_match),
                String.valueOf(((TextInputLayout) root.findViewById(R.id.confirm_password_text_input_layout)).getError()));
        assertTrue(Store.passwordMatches(backend.store().userByEmail(FACULTY), "Temp1234"));
    }

    @Test
    public void submitBeforeThePrivacyPolicyLoadsKeepsTheTemporaryPasswordUntilItLoads() {
        // Copies the policies before clearing, because clear empties the very list the store
        // serves and they are added back later.
        List<JsonObject> policies = new ArrayList<>(backend.store().privacyPolicies);
        backend.store().privacyPolicies.clear();
        AuthenticationActivity activity = launchAtEmailStep();
        View root = facultyAtPasswordSetup(activity).getView();
        fillPasswords(root, "Faculty2025");
        // The terms link still opens because only the policies were removed, so waiting on it
        // means the load that can succeed has finished.
        waitFor(() -> opensScreen(activity, root, R.id.txt_faculty_terms_conditions));
        click(root, R.id.submit);

        // With no policy to load, submit shows the generic error text instead of sending the new
        // password.
        waitFor(() -> hasText(activity.getWindow().getDecorView(), activity.getString(R.string.error)));
        assertTrue(Store.passwordMatches(backend.store().userByEmail(FACULTY), "Temp1234"));
        // The next submit asks for the policy again.
        backend.store().privacyPolicies.addAll(policies);
        // This submit triggers the reload; the wait after it confirms that the policy link now
        // opens before a final submit goes through.
        click(root, R.id.submit);
        waitFor(() -> opensScreen(activity, root, R.id.txt_faculty_privacy_policy));
        click(root, R.id.submit);
        waitForScreen(activity, FacultyProfileSetupFragment.class);
    }

    @Test
    public void facultyCompletesProfileAndGoesHome() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = facultyAtProfileSetup(activity).getView();
        // The country comes from the institute's address once the phone codes load.
        waitFor(() -> "+62".equals(text(root, R.id.phone_code)));
        assertEquals("Indonesia", text(root, R.id.faculty_country_code));
        type(root, R.id.faculty_last_name, "Santoso Putra");
        type(root, R.id.faculty_mobile_number, "8123456789");
        click(root, R.id.submit_button);

        Intent home = waitForStarted(activity, HomeActivity.class);
        JsonObject faculty = backend.store().userByEmail(FACULTY);
        assertEquals("Santoso Putra", Store.text(faculty, "last_name"));
        // The phone is stored as the selected code and the typed number joined by a hyphen: "+62"
        // and "8123456789" give "+62-8123456789".
        assertEquals("+62-8123456789", Store.text(faculty, "phone"));
        assertTrue(Store.flag(faculty, "is_profile_completed"));
        // The email is kept in preferences, and the home intent carries the user as a parcelable
        // extra keyed by the User class name.
        assertEquals(FACULTY, pref("user_email-tag"));
        assertNotNull(home.getParcelableExtra(User.class.getName()));
    }

    @Test
    public void instituteWithSplashScreensShowsBrandingSliderThenStudentProfile() {
        // The language is set here because this test builds its own controller instead of using
        // launchAtEmailStep, so that it keeps the controller for newIntent later.
        putPref("language", "English");
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        View root = socialUserAtInstituteCode(auth.get(), "harbor-1").getView();
        type(root, R.id.edt_institute_code, "HARB2024");
        click(root, R.id.rel_institute_code_verification_btn);

        // Robolectric only records the slider's start, so the test builds the slider itself from
        // the recorded intent.
        Intent sliderIntent = waitForStarted(auth.get(), ProgramBrandingSliderActivity.class);
        ProgramBrandingSliderActivity slider = Robolectric.buildActivity(ProgramBrandingSliderActivity.class, sliderIntent).setup().get();
        // Only the two type-"1" splash screens of the program are shown.
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.viewpager_branding)).getAdapter().getCount());
        click(slider.getWindow().getDecorView(), R.id.btn_skip);

        // AuthenticationActivity is singleTask: the slider's intent reaches the running one.
        Intent back = waitForStarted(slider, AuthenticationActivity.class);
        auth.newIntent(back);
        View profile = waitForScreen(auth.get(), StudentSetProfileFragment.class).getView();
        assertEquals("Harbor Technical Institute", text(profile, R.id.txt_institute));
    }

    @Test
    public void instituteWithoutSplashScreensGoesStraightToStudentProfile() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = socialUserAtInstituteCode(activity, "valley-1").getView();
        type(root, R.id.edt_institute_code, "VALL1234");
        click(root, R.id.rel_institute_code_verification_btn);

        View profile = waitForScreen(activity, StudentSetProfileFragment.class).getView();
        assertEquals("Valley Community College", text(profile, R.id.txt_institute));
        // The email comes from the social sign-in info, since the student never types one.
        assertEquals("ana.social@valley-college.example", text(profile, R.id.student_email_id));
    }

    @Test
    public void badInstituteCodeShowsServerError() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = socialUserAtInstituteCode(activity, "bad-1").getView();
        // With the field empty, the click shows the prompt to enter a code.
        click(root, R.id.rel_institute_code_verification_btn);
        assertEquals(activity.getString(R.string.enter_institute_code), text(root, R.id.tv_code_error_txt));

        type(root, R.id.edt_institute_code, "NOPE0000");
        click(root, R.id.rel_institute_code_verification_btn);
        // A wrong code shows the server's message, and the institute code screen stays the current
        // one.
        waitFor(() -> hasText(activity.getWindow().getDecorView(), "The institute code is not valid."));
        assertTrue(current(activity) instanceof InstituteCodeFragment);
    }

    @Test
    public void studentCompletesProfileAndGoesHome() {
        AuthenticationActivity activity = launchAtEmailStep();
        View code = socialUserAtInstituteCode(activity, "valley-2").getView();
        type(code, R.id.edt_institute_code, "VALL1234");
        click(code, R.id.rel_institute_code_verification_btn);
        View root = waitForScreen(activity, StudentSetProfileFragment.class).getView();
        // Waits for the phone code so that the submit carries "+52" rather than an empty code.
        waitFor(() -> "+52".equals(text(root, R.id.phone_code)));

        type(root, R.id.student_name, "Ana Social");
        type(root, R.id.student_mobile_no, "5512345678");
        // Computed at run time as the current year plus two; the same string is checked against
        // passing_year below.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);
        type(root, R.id.student_graduation_year, year);
        click(root, R.id.radio_female);
        click(root, R.id.edt_add_stream);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog streams = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the row at index 1, the second stream, which the field is then expected to show
        // as "Business".
        streams.getListView().setItemChecked(1, true);
        streams.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Business".equals(text(root, R.id.edt_add_stream)));
        click(root, R.id.btn_submit);

        waitForStarted(activity, HomeActivity.class);
        JsonObject student = backend.store().userByEmail("ana.social@valley-college.example");
        // The first name "Ana" comes from the social sign-in info; the typed name is not what is
        // asserted here.
        assertEquals("Ana", Store.text(student, "first_name"));
        assertEquals("+52-5512345678", Store.text(student, "phone"));
        assertEquals(year, Store.text(student, "passing_year"));
        assertEquals("Business", Store.text(student, "stream"));
        assertTrue(Store.flag(student, "is_profile_completed"));
        assertEquals(student, backend.store().userByToken(pref("user_token")));
    }

    @Test
    public void serverMaintenanceShowsMaintenanceScreen() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = facultyAtPasswordSetup(activity).getView();
        // The documents load before the outage is set, so only the password submit meets the 503.
        waitForDocuments(activity, root);
        backend.store().outage = 503;
        fillPasswords(root, "Faculty2025");
        click(root, R.id.submit);

        // The maintenance screen is a dialog fragment found by its tag, and its dialog must be
        // showing, not merely added.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("maintenance") instanceof ServerMaintenanceFragment);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("maintenance")).getDialog().isShowing());
    }

    @Test
    public void serverErrorOffersRetry() {
        AuthenticationActivity activity = launchAtEmailStep();
        View root = facultyAtProfileSetup(activity).getView();
        // As in the profile test, the phone codes finish loading before the outage is set.
        waitFor(() -> "+62".equals(text(root, R.id.phone_code)));
        type(root, R.id.faculty_mobile_number, "8123456789");
        // With status 500 the submit is expected to offer a retry rather than the maintenance
        // screen.
        backend.store().outage = 500;
        click(root, R.id.submit_button);

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("retry") instanceof RetryDialogFragment);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("retry")).getDialog().isShowing());
        // The failed submit leaves the profile marked incomplete in the store.
        assertFalse(Store.flag(backend.store().userByEmail(FACULTY), "is_profile_completed"));
    }

    // ----- steps -----

    /** The launcher, for a user who chose a language before: it opens on the email step. */
    private static AuthenticationActivity launchAtEmailStep() {
        putPref("language", "English");
        return launch();
    }

    /** Launcher → email step → the faculty's email → password setup. */
    private static FacultyPasswordSetupFragment facultyAtPasswordSetup(AuthenticationActivity activity) {
        // Each step first waits for its starting screen, so it can follow another step whose
        // transition is still pending.
        View email = waitForScreen(activity, LoginStepOneFragment.class).getView();
        type(email, R.id.email_id, FACULTY);
        click(email, R.id.next_button);
        return waitForScreen(activity, FacultyPasswordSetupFragment.class);
    }

    /**
     * Types "Temp1234" as the current password, puts the same new value into both new and confirm,
     * and ticks the terms; submit is left to the caller so that tests can act between filling and
     * submitting.
     */
    private static void fillPasswords(View root, String newPassword) {
        type(root, R.id.password_edittext, "Temp1234");
        type(root, R.id.new_password_edittext, newPassword);
        type(root, R.id.confirm_password_edittext, newPassword);
        click(root, R.id.faculty_check_terms_and_conditions);
    }

    /** The temporary-password job: ends on the faculty profile setup. */
    private static FacultyProfileSetupFragment facultyAtProfileSetup(AuthenticationActivity activity) {
        View root = facultyAtPasswordSetup(activity).getView();
        fillPasswords(root, "Faculty2025");
        waitForDocuments(activity, root);
        click(root, R.id.submit);
        return waitForScreen(activity, FacultyProfileSetupFragment.class);
    }

    /** Submit needs the terms and privacy documents the screen loads; their links open once loaded. */
    private static void waitForDocuments(AuthenticationActivity activity, View root) {
        waitFor(() -> opensScreen(activity, root, R.id.txt_faculty_terms_conditions));
        waitFor(() -> opensScreen(activity, root, R.id.txt_faculty_privacy_policy));
    }

    /**
     * Clicks a document link and reports whether that started an activity; getNextStartedActivity
     * also removes the start from the queue, so repeated polling never sees the same start twice.
     */
    private static boolean opensScreen(AuthenticationActivity activity, View root, int link) {
        click(root, link);
        return shadowOf(activity).getNextStartedActivity() != null;
    }

    /**
     * Email step → Facebook sign-in of an account the server does not know → institute code. The
     * provider's answer (an outside service) is handed to the app the way its sign-in activity does.
     */
    private static InstituteCodeFragment socialUserAtInstituteCode(AuthenticationActivity activity, String socialId) {
        View email = waitForScreen(activity, LoginStepOneFragment.class).getView();
        // The Facebook button starts its flow; the provider's result is then delivered directly
        // through SocialLoginManager.
        click(email, R.id.facebook_login);
        SocialSignInInfo info = new SocialSignInInfo();
        // Each test passes its own social id, such as "valley-1" or "bad-1", with the same name
        // and email.
        info.setSocialType(1);
        info.setSocialId(socialId);
        info.setFirstName("Ana");
        info.setLastName("Social");
        info.setEmailId("ana.social@valley-college.example");
        SocialLoginManager.getInstance().deliverSignInResult(info);
        return waitForScreen(activity, InstituteCodeFragment.class);
    }

    // ----- looking at the screen -----

    private static Intent waitForStarted(android.app.Activity activity, Class<?> type) {
        // A one-element array serves as a holder, since the lambda can only capture effectively
        // final locals yet must hand the matched intent out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll consumes the next started activity; starts whose component is null or of
            // another class are dropped, so anything queued before the wanted start is discarded.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
