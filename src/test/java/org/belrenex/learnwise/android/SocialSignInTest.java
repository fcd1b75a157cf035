/*
 * Exercises social sign-in from the point where a provider has answered. openProvider launches the
 * app, taps a provider button on the email step and keeps the started intent. providerAnswers then
 * hands a SocialSignInInfo to the SocialLoginManager singleton, which the open email step reacts
 * to. linkStudent ties the seeded student to a social id beforehand, so the backend treats the
 * answer as a known account. The tests check where each path ends (home, institute code, profile
 * setup or an error) and whether a session token was stored. The last two tests build the LinkedIn
 * and Google activities themselves from the kept intent.
 */
package org.belrenex.learnwise.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import org.belrenex.learnwise.android.ecell.InstituteCodeFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.StudentSetProfileFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.socialchannels.FacebookActivity;
import org.belrenex.learnwise.android.socialchannels.GoogleplusActivity;
import org.belrenex.learnwise.android.socialchannels.LinkedInActivity;
import org.belrenex.learnwise.android.socialchannels.SocialLoginManager;
import org.belrenex.learnwise.android.socialchannels.SocialSignInInfo;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sign-in, from the provider's answer on: the provider activities are started from the email
 * screen, and their answer (a SocialSignInInfo) is handed to SocialLoginManager as they hand it.
 */
public class SocialSignInTest extends AppTestBase {

    /**
     * The seeded account that linkStudent links; providerAnswers sends its address as the
     * provider's email in the known-account tests.
     */
    private static final String STUDENT = "student@harbor-tech.example";

    /** The provider activity's intent, as the email screen started it. */
    private Intent started;

    /** Opens the email screen and taps a provider button; keeps the provider activity's intent in started. */
    private AuthenticationActivity openProvider(int buttonId, Class<?> providerActivity) {
        // A stored language lets the launch skip the language list and the slides, so
        // waitForScreen can reach the email step directly.
        putPref("language", "en");
        AuthenticationActivity activity = launch();
        LoginStepOneFragment screen = waitForScreen(activity, LoginStepOneFragment.class);
        click(screen.getView(), buttonId);
        // getNextStartedActivity consumes the intent; tests that need the provider activity build
        // it from started, because a later lookup would not find it.
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(providerActivity.getName(), started.getComponent().getClassName());
        return activity;
    }

    /** What a provider activity delivers after its sign-in. */
    private static void providerAnswers(int socialType, String socialId, String email) {
        // Each answer carries the same name and access token; only the social type, social id and
        // email differ between tests, and a null email is passed through unchanged.
        SocialSignInInfo info = new SocialSignInInfo();
        info.setSocialType(socialType);
        info.setSocialId(socialId);
        info.setEmailId(email);
        info.setFirstName("Siti");
        info.setLastName("Rahma");
        info.setAccessToken("provider-token");
        SocialLoginManager.getInstance().deliverSignInResult(info);
    }

    private JsonObject linkStudent(String socialId, String socialType) {
        // Edits the stored record in place, so the backend finds the student by this social id and
        // type on the next sign-in. Tests pair type "1" with social type 1 and "2" with 2.
        JsonObject user = backend.store().userByEmail(STUDENT);
        user.addProperty("_social_network_user_id", socialId);
        user.addProperty("_social_network_type_id", socialType);
        return user;
    }

    @Test
    public void knownAccountWithCompleteProfileGoesHome() {
        JsonObject student = linkStudent("fb-5001", "1");
        AuthenticationActivity activity = openProvider(R.id.facebook_login, FacebookActivity.class);

        // The answer's social id and type match the link, so the backend recognizes the account,
        // and a complete profile leads straight to home.
        providerAnswers(1, "fb-5001", STUDENT);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        User user = home.getParcelableExtra(User.class.getName());
        assertEquals(STUDENT, user.getmEmailId());
        assertEquals(1, user.getmLoginType());
        // The stored user_token must map to the student's id in the store's token table, which
        // shows that the token the backend issued was saved.
        assertEquals(student.get("id").getAsString(), backend.store().tokens.get(pref("user_token")));
    }

    @Test
    public void knownAccountWithIncompleteProfileAsksForInstituteCode() {
        JsonObject student = linkStudent("li-7002", "2");
        // With the profile marked incomplete, sign-in stops at the institute code screen instead
        // of going home.
        student.addProperty("is_profile_completed", false);
        AuthenticationActivity activity = openProvider(R.id.linkedIn_login, LinkedInActivity.class);

        providerAnswers(2, "li-7002", STUDENT);

        InstituteCodeFragment screen = waitForScreen(activity, InstituteCodeFragment.class);
        User user = screen.getArguments().getParcelable("user_info_tag");
        assertEquals(student.get("id").getAsString(), user.getmId());
        assertEquals(2, user.getmLoginType());
        // No session is stored yet; the user travels only as the fragment argument
        // "user_info_tag".
        assertEquals("", pref("user_token"));
    }

    @Test
    public void unknownAccountIsCreatedAndLinkedOnProfileSetup() {
        // Counted first to show that no account exists until the profile form is submitted.
        int usersBefore = backend.store().users.size();
        AuthenticationActivity activity = openProvider(R.id.facebook_login, FacebookActivity.class);

        providerAnswers(1, "fb-9009", "new.social@valley-college.example");

        InstituteCodeFragment screen = waitForScreen(activity, InstituteCodeFragment.class);
        User user = screen.getArguments().getParcelable("user_info_tag");
        // The new user arrives with type id "4" and the provider's social id and type, while the
        // store's user count is still the same.
        assertEquals("4", user.getmUserTypeId());
        assertEquals("fb-9009", user.getmSocialId());
        assertEquals(1, user.getmSocialType());
        assertEquals(usersBefore, backend.store().users.size());

        type(screen.getView(), R.id.edt_institute_code, "VALL1234");
        click(screen.getView(), R.id.rel_institute_code_verification_btn);
        StudentSetProfileFragment profile = waitForScreen(activity, StudentSetProfileFragment.class);
        View form = profile.getView();
        // The country code field being filled is the sign that the profile form's data has loaded,
        // so the stream picker can be opened.
        waitFor(() -> ((TextView) form.findViewById(R.id.faculty_country_code)).getText().length() > 0);
        click(form, R.id.edt_add_stream);
        // The stream picker is a multi-choice AlertDialog; the first stream is checked and
        // confirmed, and the wait for dismissal ensures the choice was applied before the other
        // fields are typed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog streams = (AlertDialog) ShadowDialog.getLatestDialog();
        streams.getListView().setItemChecked(0, true);
        streams.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !streams.isShowing());
        type(form, R.id.student_name, "Siti Rahma");
        type(form, R.id.student_mobile_no, "5550123456");
        // Next year's graduation year, worked out from the clock so the value stays in the future
        // whenever the test runs.
        type(form, R.id.student_graduation_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        click(form, R.id.btn_submit);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The account is created only at submit, and it carries the social link from the
        // provider's answer, a completed profile and the stored session token.
        JsonObject created = backend.store().userByEmail("new.social@valley-college.example");
        assertEquals("fb-9009", created.get("_social_network_user_id").getAsString());
        assertEquals("1", created.get("_social_network_type_id").getAsString());
        assertTrue(created.get("is_profile_completed").getAsBoolean());
        assertEquals(created.get("id").getAsString(), backend.store().tokens.get(pref("user_token")));
    }

    @Test
    public void answerWithoutEmailIsRefused() {
        linkStudent("fb-5001", "1");
        AuthenticationActivity activity = openProvider(R.id.facebook_login, FacebookActivity.class);

        // With no email in the answer, the email step shows the unable_to_retrieve_emailid text,
        // stays on screen and no token is issued.
        providerAnswers(1, "fb-5001", null);

        waitFor(() -> hasText(activity.getWindow().getDecorView(), activity.getString(R.string.unable_to_retrieve_emailid)));
        assertTrue(current(activity) instanceof LoginStepOneFragment);
        assertEquals("", pref("user_token"));
        assertTrue(backend.store().tokens.isEmpty());
    }

    @Test
    public void linkedInWebPageReportsTheRedirectAndACancelClosesWithoutSigningIn() {
        AuthenticationActivity auth = openProvider(R.id.linkedIn_login, LinkedInActivity.class);
        // Building the LinkedIn activity from the kept intent shows a DialogFragment tagged
        // "webViewFragment" that holds the sign-in WebView.
        LinkedInActivity linkedIn = Robolectric.buildActivity(LinkedInActivity.class, started).setup().get();
        DialogFragment dialog = (DialogFragment) linkedIn.getSupportFragmentManager().findFragmentByTag("webViewFragment");
        WebView web = dialog.getView().findViewById(R.id.linked_in_web_view);
        String authUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(authUrl, authUrl.startsWith("https://www.linkedin.com/uas/oauth2/authorization?response_type=code&"));
        // The regex matches the whole URL and keeps only the state value: "...?a=1&state=abc&b=2"
        // becomes "abc". If no state parameter is present, replaceAll leaves the URL unchanged.
        String state = authUrl.replaceAll(".*[?&]state=([^&]*).*", "$1");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A page still on LinkedIn's own login flow does not end the activity.
        client.onPageStarted(web, "https://www.linkedin.com/uas/login?session_redirect=x", null);
        assertFalse(linkedIn.isFinishing());

        // A redirect carrying an error and the same state ends the activity; the email step stays,
        // nothing is started and no token is issued.
        client.onPageStarted(web, "https://www.gmail.com/?error=user_cancelled_login&state=" + state, null);
        assertTrue(linkedIn.isFinishing());
        assertTrue(current(auth) instanceof LoginStepOneFragment);
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertTrue(backend.store().tokens.isEmpty());
    }

    @Test
    public void googleSignInWithoutGooglePlayServicesShowsTheErrorAndEndsWithoutSigningIn() {
        AuthenticationActivity auth = openProvider(R.id.google_login, GoogleplusActivity.class);
        GoogleplusActivity google = Robolectric.buildActivity(GoogleplusActivity.class, started).setup().get();

        // ProgressDialog is an AlertDialog subclass, so the wait skips it and holds out for the
        // error dialog about Google Play services, which Robolectric does not provide.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(error).getMessage()).contains("Google Play services"));
        assertFalse(google.isFinishing());

        // Cancelling the error dialog, rather than the test finishing the activity, is what must
        // end the Google activity without signing in.
        error.cancel();
        waitFor(google::isFinishing);
        assertTrue(current(auth) instanceof LoginStepOneFragment);
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertTrue(backend.store().tokens.isEmpty());
    }
}
