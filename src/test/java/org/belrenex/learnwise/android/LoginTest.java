/*
 * Each test starts AuthenticationActivity through enterEmail, which types an email on the first
 * step; the account the store holds for that email decides whether the password, registration or
 * verification screen follows. The shared activity field is set by enterEmail and read by the
 * other helpers and assertions, so passwordScreen, registrationScreen or verifyScreen must run
 * before them. Tests edit store records before signing in to steer the flow. They then check
 * screens, dialogs, toasts and preferences, and read records back through Store.text, Store.flag
 * and Store.passwordMatches to see what the app sent.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Store;
import org.belrenex.learnwise.android.activities.PrivacyPolicyActivity;
import org.belrenex.learnwise.android.activities.TermsAndConditionsActivity;
import org.belrenex.learnwise.android.fragments.FacultyPasswordSetupFragment;
import org.belrenex.learnwise.android.fragments.ForgotPasswordFragment;
import org.belrenex.learnwise.android.fragments.LoginStepOneFragment;
import org.belrenex.learnwise.android.fragments.StudentRegistrationFragment;
import org.belrenex.learnwise.android.fragments.StudentSetProfileFragment;
import org.belrenex.learnwise.android.fragments.UserLoginFragment;
import org.belrenex.learnwise.android.fragments.VerifyEmailFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with a password, student registration, email verification, forgotten passwords and the
 * terms and privacy documents, from the email step against the backend stand-in.
 */
public class LoginTest extends AppTestBase {

    /**
     * Existing account whose password, as signIn calls use it, is Student123.
     */
    private static final String STUDENT = "student@harbor-tech.example";
    /**
     * Account the store holds as not yet verified, so its email step leads to VerifyEmailFragment
     * instead of a password screen.
     */
    private static final String UNVERIFIED = "newstudent@valley-college.example";

    /**
     * Set by enterEmail; null until one of the screen helpers has run.
     */
    private AuthenticationActivity activity;

    @Test
    public void passwordLoginStoresTokenAndStartsHome() {
        signIn(passwordScreen(STUDENT), "Student123");

        // Home is a new activity and not a fragment, so the test waits for a started intent
        // instead of a screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The user travels to home as a Parcelable extra keyed by the User class name.
        assertEquals(STUDENT, ((User) home.getParcelableExtra(User.class.getName())).getmEmailId());
        // After one successful sign-in the token map holds a single entry, so its first key is the
        // issued token, and the preference must hold that same value.
        assertEquals(backend.store().tokens.keySet().iterator().next(), pref("user_token"));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStoresNoToken() {
        UserLoginFragment screen = passwordScreen(STUDENT);
        signIn(screen, "not-my-password");

        // The server's message shows in a view inside the window, such as a Snackbar, not as a
        // toast, so shows walks the whole decor tree.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Error: The email or password is incorrect."));
        assertEquals("", pref("user_token"));
        // No token in the preference and none in the store: a failed login leaves nothing behind
        // on either side.
        assertTrue(backend.store().tokens.isEmpty());
        assertTrue(current(activity) instanceof UserLoginFragment);
    }

    @Test
    public void loginWithoutLanguageConsentOffersInstituteLanguagesAndStoresChoice() {
        JsonObject record = backend.store().userByEmail(STUDENT);
        // Consent is switched off before signing in, so the login response leads to the language
        // dialog before home.
        record.addProperty("is_language_consent_accepted", false);
        signIn(passwordScreen(STUDENT), "Student123");

        Dialog dialog = waitForDialog(R.id.btn_change_language);
        Spinner languages = dialog.findViewById(R.id.sp_language_selector);
        // The spinner lists the two languages of the institute's country; English is preselected,
        // which is also what enterEmail stores under language.
        assertEquals(2, languages.getCount());
        assertEquals("English", languages.getSelectedItem());
        dialog.findViewById(R.id.btn_change_language).performClick();

        // The wait needs both the started home and the consent flag on the record, so the record
        // is not checked before the consent request has reached the store.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && Store.flag(record, "is_language_consent_accepted"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The choice is stored on the record as the language code, "en", not as the shown name.
        assertEquals("en", Store.text(record, "user_language"));
    }

    @Test
    public void apiSettingWithoutItsTrailingSlashStillReachesTheServer() {
        String base = backend.baseUrl();
        // baseUrl ends in a slash, as the files/ URLs built from it show, so this substring
        // removes just that slash before the app reads the learnwise.api property.
        System.setProperty("learnwise.api", base.substring(0, base.length() - 1));
        signIn(passwordScreen(STUDENT), "Student123");

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instituteLanguageWithAnUnknownNameStillSignsIn() {
        JsonObject record = backend.store().userByEmail(STUDENT);
        record.addProperty("is_language_consent_accepted", false);
        // The country's languages are replaced by two whose names are not in English, with no
        // English entry; sign-in must still complete.
        Store.find(backend.store().countries, "id", "1").add("languages", new JsonParser().parse(
                "[{\"code\": \"fr\", \"language\": \"Français\"}, {\"code\": \"de\", \"language\": \"Deutsch\"}]"));
        signIn(passwordScreen(STUDENT), "Student123");

        // The dialog is accepted with whatever the spinner preselects.
        waitForDialog(R.id.btn_change_language).findViewById(R.id.btn_change_language).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && Store.flag(record, "is_language_consent_accepted"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instituteCodeTheLanguageLookupDoesNotKnowShowsTheErrorAndAllowsSigningInAgain() {
        // The app drops the hyphen before the lookup, so the stand-in no longer knows the code.
        Store.find(backend.store().institutes, "institute_code", "HARB2024").addProperty("institute_code", "HARB-2024");
        UserLoginFragment screen = passwordScreen(STUDENT);
        signIn(screen, "Student123");

        // The failed lookup shows a toast and hands the sign-in button back enabled, so the user
        // can try again; no activity is started.
        waitFor(() -> "The institute code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> screen.getView().findViewById(R.id.signin_button).isEnabled());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void loginWithIncompleteStudentProfileOpensProfileSetup() {
        // An incomplete profile keeps the user on the authentication activity after login.
        backend.store().userByEmail(STUDENT).addProperty("is_profile_completed", false);
        signIn(passwordScreen(STUDENT), "Student123");

        waitForScreen(activity, StudentSetProfileFragment.class);
        // The token is already saved even though home has not started, so profile setup runs with
        // a signed-in session.
        assertFalse(pref("user_token").isEmpty());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void loginOfUserWithoutAcceptedTermsAcceptsTermsThenPrivacyThenStartsHome() {
        JsonObject record = backend.store().userByEmail(STUDENT);
        record.addProperty("is_term_condition_accepted", false);
        record.addProperty("is_privacy_policy_accepted", false);
        signIn(passwordScreen(STUDENT), "Student123");

        // Terms come first; the privacy dialog appears only after the terms are accepted in
        // acceptIn.
        Dialog terms = waitForDialog(R.id.terms_webview);
        // The document number in the loaded URL is the same id later recorded on the user as the
        // accepted one.
        assertEquals(backend.baseUrl() + "documents/terms/1",
                shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl());
        acceptIn(terms);

        Dialog privacy = waitForDialog(R.id.privacy_policy_webview);
        assertEquals(backend.baseUrl() + "documents/privacy/1",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
        acceptIn(privacy);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Store.text(record, "_accepted_tc_id"));
        assertEquals("1", Store.text(record, "_accepted_privacy_policy_id"));
        assertTrue(Store.flag(record, "is_term_condition_accepted") && Store.flag(record, "is_privacy_policy_accepted"));
    }

    @Test
    public void studentRegistersWithInstituteCodeAndSeesVerifyScreen() {
        // No record exists for this email, so the email step leads to registration.
        String email = "new.learner@harbor-tech.example";
        View screen = registrationScreen(email).getView();
        // Typing the code starts an institute lookup. The language spinner fills with the
        // institute's two languages only when it succeeds, and the wait makes sure that happened
        // before the form is submitted.
        type(screen, R.id.edt_institute_code, "HARB2024");
        Spinner languages = screen.findViewById(R.id.sp_language_selector);
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 2);

        type(screen, R.id.student_new_password, "Secret123");
        type(screen, R.id.student_confirm_password, "Secret123");
        // Terms must be ticked and both passwords must match for submit to work, as the
        // unknown-code test below relies on.
        click(screen, R.id.check_terms_and_conditions);
        click(screen, R.id.submit_button);

        VerifyEmailFragment verify = waitForScreen(activity, VerifyEmailFragment.class);
        assertTrue(((TextView) verify.getView().findViewById(R.id.verify_description)).getText().toString().contains(email));
        JsonObject record = backend.store().userByEmail(email);
        assertNotNull(record);
        // The new record starts as not_verified, is tied to the looked-up institute, records the
        // accepted document ids and holds the chosen password.
        assertEquals("not_verified", Store.text(record, "user_status"));
        assertEquals("1", Store.text(record, "_institute_id"));
        assertEquals("1", Store.text(record, "_accepted_tc_id"));
        assertEquals("1", Store.text(record, "_accepted_privacy_policy_id"));
        assertTrue(Store.passwordMatches(record, "Secret123"));
        // A mail to the new address shows the server sent the verification mail.
        assertNotNull(backend.store().lastMailTo(email));
    }

    @Test
    public void unknownInstituteCodeShowsServerErrorAndKeepsRegisterDisabled() {
        View screen = registrationScreen("new.learner@harbor-tech.example").getView();
        // An unknown code leaves the spinner with no adapter, and submit stays disabled even with
        // matching passwords and the terms ticked.
        type(screen, R.id.edt_institute_code, "NOPE0000");

        waitFor(() -> "The institute code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((Spinner) screen.findViewById(R.id.sp_language_selector)).getAdapter());
        type(screen, R.id.student_new_password, "Secret123");
        type(screen, R.id.student_confirm_password, "Secret123");
        click(screen, R.id.check_terms_and_conditions);
        assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void registrationScreenOpensTermsAndPrivacyDocuments() {
        View screen = registrationScreen("new.learner@harbor-tech.example").getView();

        // tapUntilStarted retries because the links do nothing until their documents have loaded.
        Intent termsIntent = tapUntilStarted(screen, R.id.txt_terms_conditions);
        assertEquals(TermsAndConditionsActivity.class.getName(), termsIntent.getComponent().getClassName());
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get();
        WebView termsView = terms.findViewById(R.id.terms_and_conditions_webView);
        waitFor(() -> (backend.baseUrl() + "documents/terms/1").equals(shadowOf(termsView).getLastLoadedUrl()));
        // The language link makes the same screen load terms document 2 in place of document 1.
        terms.findViewById(R.id.bahasa_text).performClick();
        waitFor(() -> (backend.baseUrl() + "documents/terms/2").equals(shadowOf(termsView).getLastLoadedUrl()));

        // tapUntilStarted consumed the terms intent, so the next started activity is the privacy
        // screen's.
        Intent privacyIntent = tapUntilStarted(screen, R.id.txt_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacyIntent).setup().get();
        WebView privacyView = privacy.findViewById(R.id.privacy_policy_webView);
        waitFor(() -> (backend.baseUrl() + "documents/privacy/1").equals(shadowOf(privacyView).getLastLoadedUrl()));
    }

    @Test
    public void unverifiedUserResendsVerificationMail() {
        View screen = verifyScreen(UNVERIFIED).getView();
        // The resend row is visible and no mail has been sent yet, so the mail found later can
        // only come from the resend.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_resend_layout).getVisibility());
        assertNull(backend.store().lastMailTo(UNVERIFIED));

        click(screen, R.id.txt_resend);
        waitFor(() -> activity.getString(R.string.resent_message).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.store().lastMailTo(UNVERIFIED));
        // After a successful resend the link is disabled, so repeated taps can't send more mails.
        assertFalse(screen.findViewById(R.id.txt_resend).isEnabled());
    }

    @Test
    public void resendForAnAlreadyVerifiedEmailIsRefusedAndLeadsBack() {
        View screen = verifyScreen(UNVERIFIED).getView();
        // The record is marked verified after the screen is up, so the server refuses the resend.
        backend.store().userByEmail(UNVERIFIED).addProperty("user_status", "verified");

        click(screen, R.id.txt_resend);
        waitFor(() -> "This email is already verified.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leads back to the email step with the address already filled in, and no mail
        // goes out.
        LoginStepOneFragment emailStep = waitForScreen(activity, LoginStepOneFragment.class);
        assertEquals(UNVERIFIED, ((TextView) emailStep.getView().findViewById(R.id.email_id)).getText().toString());
        assertNull(backend.store().lastMailTo(UNVERIFIED));
    }

    @Test
    public void bouncedUserChangesEmailAfterLogin() {
        JsonObject record = backend.store().userByEmail(STUDENT);
        // A bounced address still signs in, but lands on the verification screen with a
        // change-email option.
        record.addProperty("user_status", "bounced");
        signIn(passwordScreen(STUDENT), "Student123");

        View bounced = waitForScreen(activity, VerifyEmailFragment.class).getView();
        // The latest dialog, opened during login, must be closed once the verification screen
        // shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, bounced.findViewById(R.id.verify).getVisibility());
        click(bounced, R.id.change_email);
        type(bounced, R.id.new_email, "siti.rahma@harbor-tech.example");
        click(bounced, R.id.change_email_submit);

        // The screen is replaced by another VerifyEmailFragment for the new address, so the wait
        // checks getEmail and not just the class.
        waitFor(() -> current(activity) instanceof VerifyEmailFragment
                && "siti.rahma@harbor-tech.example".equals(((VerifyEmailFragment) current(activity)).getEmail()));
        // The new address is held in temp_email and not yet in email, and the verification mail
        // goes to it.
        assertEquals("siti.rahma@harbor-tech.example", Store.text(record, "temp_email"));
        assertNotNull(backend.store().lastMailTo("siti.rahma@harbor-tech.example"));
    }

    @Test
    public void forgotPasswordShowsServerMessageAndMailsTemporaryPassword() {
        // The forgot-password link is on the password screen, and the next screen arrives with the
        // email already filled in.
        click(passwordScreen(STUDENT).getView(), R.id.forgot_my_password_textview);
        ForgotPasswordFragment forgot = waitForScreen(activity, ForgotPasswordFragment.class);
        assertEquals(STUDENT, ((TextView) forgot.getView().findViewById(R.id.edit_email)).getText().toString());

        click(forgot.getView(), R.id.password_send_button);
        waitFor(() -> "A temporary password has been sent to your email.".equals(ShadowToast.getTextOfLatestToast()));
        waitForScreen(activity, FacultyPasswordSetupFragment.class);
        // The mailed body starts with the temporary password text, and the old password no longer
        // matches the record, so the server replaced it.
        assertTrue(backend.store().lastMailTo(STUDENT).body.startsWith("Your temporary password is: "));
        assertFalse(Store.passwordMatches(backend.store().userByEmail(STUDENT), "Student123"));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutCallingTheServer() {
        UserLoginFragment screen = passwordScreen(STUDENT);
        // A password of only spaces counts as empty: the field shows the password_empty error, and
        // no token is issued.
        signIn(screen, "   ");
        TextInputLayout field = screen.getView().findViewById(R.id.password_text_input_layout);
        assertEquals(screen.getString(R.string.password_empty), String.valueOf(field.getError()));
        assertTrue(backend.store().tokens.isEmpty());
    }

    // ----- helpers -----

    /** The email step, with the email entered: the screen the next step opens. */
    private void enterEmail(String email) {
        // The language preference is set before launch so the activity starts with it.
        putPref("language", "English");
        activity = launch();
        View step = waitForScreen(activity, LoginStepOneFragment.class).getView();
        type(step, R.id.email_id, email);
        click(step, R.id.next_button);
    }

    /**
     * Each screen helper runs enterEmail and then waits for the screen that email leads to; a
     * wrong account makes the wait fail.
     */
    private UserLoginFragment passwordScreen(String email) {
        enterEmail(email);
        return waitForScreen(activity, UserLoginFragment.class);
    }

    private StudentRegistrationFragment registrationScreen(String email) {
        enterEmail(email);
        return waitForScreen(activity, StudentRegistrationFragment.class);
    }

    private VerifyEmailFragment verifyScreen(String email) {
        enterEmail(email);
        return waitForScreen(activity, VerifyEmailFragment.class);
    }

    /** Types the password and taps sign-in; the screen drops taps in its first second (clock from boot). */
    private static void signIn(UserLoginFragment screen, String password) {
        type(screen.getView(), R.id.password_edittext, password);
        // Moving the main looper clock forward one second gets past the window in which sign-in
        // taps are ignored; without it the click below is dropped and no request is made.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(screen.getView(), R.id.signin_button);
    }

    /** Taps the link until it starts an activity (it does nothing until its document has loaded). */
    private Intent tapUntilStarted(View screen, int linkId) {
        // The click sits inside the condition, so each check taps again until one tap starts an
        // activity.
        waitFor(() -> {
            click(screen, linkId);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity also removes the intent, so a later call sees only activities
        // started afterwards.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the newest dialog is showing and holds the view. */
    private static Dialog waitForDialog(int viewId) {
        // Requiring the view id skips an older dialog still reported as latest, such as the terms
        // dialog while waiting for privacy.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Ticks the dialog's check box and submits. */
    private static void acceptIn(Dialog dialog) {
        dialog.findViewById(R.id.check_box).performClick();
        dialog.findViewById(R.id.submit).performClick();
    }

    /** Whether a visible TextView under the view shows the text (Snackbars included). */
    private static boolean shows(View view, String text) {
        // A view that is not visible is skipped along with everything under it; otherwise the tree
        // is searched depth-first for an exact text match.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
