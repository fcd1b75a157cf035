/*
 * Robolectric tests of the account screens, run against the test backend's store. Each test opens
 * the home screen as one student and moves to the profile, edit or language screen. It then acts
 * there and checks both what the views show and what the store saved. Shared helpers open the edit
 * screen from the account fragment, wait until its language spinner and phone code have loaded,
 * and answer single-choice dialogs. As a result, most tests follow the same order: open, wait,
 * act, wait, assert.
 */
package org.belrenex.learnwise.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.EditProfileActivity;
import org.belrenex.learnwise.android.activities.PreferredLanguageActivity;
import org.belrenex.learnwise.android.fragments.ViewProfileFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account: the profile screen (with email verification), editing the profile, changing the
 * password and the preferred language.
 */
public class AccountTest extends AppTestBase {

    /**
     * Email that openHome signs in with and that student() looks up in the backend store.
     */
    private static final String STUDENT = "student@harbor-tech.example";

    /**
     * Returns the store's record for STUDENT; tests add fields to it before the app loads it and
     * read saved fields from it afterwards.
     */
    private JsonObject student() {
        return backend.store().userByEmail(STUDENT);
    }

    /** Account → edit button → the edit screen, once the user, languages and lists have loaded. */
    private EditProfileActivity openEditProfile() {
        HomeActivity home = openHome(STUDENT);
        ViewProfileFragment account = tapAndWait(home, DrawerItemType.ACCOUNT, ViewProfileFragment.class);
        click(account.getView(), R.id.edit);
        // The edit button starts an activity instead of showing it, so the started intent is
        // checked and then built by hand; setup takes that activity through create and resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    private static void waitForLoaded(EditProfileActivity edit) {
        final Spinner languages = (Spinner) edit.findViewById(R.id.sp_language_selector);
        // The screen counts as loaded once the language spinner has at least one entry and the
        // phone code view shows +62, the student's code.
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0
                && "+62".equals(text(edit.getWindow().getDecorView(), R.id.phone_code)));
    }

    /** Picks a row of the latest single-choice dialog and presses OK. */
    private static void choose(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row and also marks it checked, so the list's checked position equals row
        // before OK is pressed.
        dialog.getListView().performItemClick(null, row, row);
        dialog.getListView().setItemChecked(row, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the OK press posted, so the chosen value is on screen before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountShowsProfileAndSendsVerificationLink() {
        // These fields are set before the app loads the user: not_verified shows the verify
        // button, and pause id 2 is shown as "3 hours" below.
        student().addProperty("user_status", "not_verified");
        student().addProperty("notificationDisableDuration", "2");
        ViewProfileFragment account = tapAndWait(openHome(STUDENT), DrawerItemType.ACCOUNT, ViewProfileFragment.class);
        View root = account.getView();

        assertEquals("Siti Rahma", text(root, R.id.name));
        assertEquals("Harbor Technical Institute", text(root, R.id.tv_college_name));
        assertEquals(STUDENT, text(root, R.id.tv_college_mail));
        // Country code and number are shown apart, the code with a trailing dash.
        assertEquals("+62-", text(root, R.id.tv_country_code));
        assertEquals("8123456789", text(root, R.id.tv_number));
        assertEquals("2026", text(root, R.id.tv_year_of_passout));
        assertEquals("Engineering", text(root, R.id.stream));
        // The pause label is polled with waitFor, unlike the profile fields above, which are
        // asserted at once.
        waitFor(() -> "3 hours".equals(text(root, R.id.notifications_duration)));

        assertEquals(View.VISIBLE, root.findViewById(R.id.verify).getVisibility());
        click(root, R.id.verify);
        waitFor(() -> root.findViewById(R.id.ll_resend_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.verify).getVisibility());
        assertEquals(account.getString(R.string.verify_email_toast_msg), ShadowToast.getTextOfLatestToast());
        // The mail sent to the student must end with the verify-email path plus the code the
        // backend saved in _verify_code.
        String code = Store.text(student(), "_verify_code");
        assertTrue(backend.store().lastMailTo(STUDENT).body.endsWith("users/verify-email/" + code));
    }

    @Test
    public void editProfileSavesNamesPhoneStreamAndPause() {
        EditProfileActivity edit = openEditProfile();
        waitForLoaded(edit);
        View root = edit.getWindow().getDecorView();
        assertEquals("Siti Rahma", text(root, R.id.first_name));

        // first_name holds the full name; saving must split it at the space into first_name Siti
        // and last_name Rahmawati, as checked below.
        type(root, R.id.first_name, "Siti Rahmawati");
        type(root, R.id.ed_number, "8129999999");
        click(root, R.id.edt_add_stream);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Row 1 of the stream list is Business, as the next assert confirms.
        choose(1);
        assertEquals("Business", text(root, R.id.edt_add_stream));
        click(root, R.id.edt_notification_frequency);
        // Row 2 of the pause choices shows "1 day", and that choice is saved as duration id 3, as
        // the store check below confirms.
        choose(2);
        assertEquals("1 day", text(root, R.id.edt_notification_frequency));

        click(root, R.id.btn_save_changes);
        // Waits until saving finishes the activity before the toast and the store are read.
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        JsonObject stored = student();
        assertEquals("Siti", Store.text(stored, "first_name"));
        assertEquals("Rahmawati", Store.text(stored, "last_name"));
        // The phone is stored as code, dash, number: +62 and 8129999999 become +62-8129999999.
        assertEquals("+62-8129999999", Store.text(stored, "phone"));
        assertEquals("Business", Store.text(stored, "stream"));
        // The pause duration is polled instead of asserted at once like the fields above.
        waitFor(() -> "3".equals(Store.text(student(), "notificationDisableDuration")));
        assertEquals("Rahmawati", pref("user_seccond_name_tag"));
        // After saving, the edit screen starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileRefusesPassingYearOutsideAccountYears() {
        EditProfileActivity edit = openEditProfile();
        waitForLoaded(edit);
        View root = edit.getWindow().getDecorView();
        // 2031 lies past the allowed range of 2024 to 2029, so saving is refused with an error on
        // the year field.
        type(root, R.id.student_graduation_year, "2031");
        click(root, R.id.btn_save_changes);
        android.support.design.widget.TextInputLayout year =
                (android.support.design.widget.TextInputLayout) root.findViewById(R.id.year_text_input_layout);
        assertEquals("Year must be between 2024 and 2029", String.valueOf(year.getError()));
        assertFalse(edit.isFinishing());
        // The refused save leaves the stored passing year at 2026.
        assertEquals("2026", Store.text(student(), "passing_year"));
    }

    @Test
    public void photoIsPickedCroppedAndSavedWithTheProfile() throws Exception {
        // install is called before the screen opens; pickAndCrop then answers the photo tap with a
        // 300 by 400 green image.
        PickedImages.install();
        EditProfileActivity edit = openEditProfile();
        waitForLoaded(edit);
        click(edit.getWindow().getDecorView(), R.id.img_profile);
        PickedImages.pickAndCrop(edit, Color.GREEN, 300, 400);

        click(edit.getWindow().getDecorView(), R.id.btn_save_changes);
        waitFor(edit::isFinishing);
        String photo = Store.text(student(), "profile_pic");
        // The upload is stored under files/profile-1-, and the stored file must look like a 200 by
        // 200 green image, so the 300 by 400 pick comes out 200 square.
        assertTrue(photo, photo.startsWith(Store.BASE + "files/profile-1-"));
        // Cutting BASE plus "files/" from the stored URL gives the key of the uploaded bytes in
        // the store's files map.
        assertTrue(PickedImages.looksLike(backend.store().files.get(photo.substring((Store.BASE + "files/").length())),
                200, 200, Color.GREEN));
    }

    /** Edit screen → Change password → the dialog with the two passwords typed and sent. */
    private DialogFragment changePassword(EditProfileActivity edit, String current, String next) {
        click(edit.getWindow().getDecorView(), R.id.account_change_password);
        // Looks the dialog up by the fragment tag the app shows it under.
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("paasword_update_dialog");
        View root = dialog.getView();
        // edt_institute_one takes the current password and edt_institute_two takes the new one.
        type(root, R.id.edt_institute_one, current);
        type(root, R.id.edt_institute_two, next);
        click(root, R.id.btn_right_btn);
        return dialog;
    }

    @Test
    public void changePasswordStoresTheNewPassword() {
        EditProfileActivity edit = openEditProfile();
        waitForLoaded(edit);
        DialogFragment dialog = changePassword(edit, "Student123", "Newpass456");
        // Success closes the dialog; only after that are the toast and the stored password
        // checked.
        waitFor(() -> !dialog.isAdded());
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.passwordMatches(student(), "Newpass456"));
    }

    @Test
    public void wrongCurrentPasswordShowsTheBackendsError() {
        EditProfileActivity edit = openEditProfile();
        waitForLoaded(edit);
        DialogFragment dialog = changePassword(edit, "Wrong1234", "Newpass456");
        View error = dialog.getView().findViewById(R.id.current_password_error_text);
        // With a wrong current password, the backend's message appears in the dialog's error text,
        // the dialog stays open and the stored password stays Student123.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Error: The current password is incorrect.", ((TextView) error).getText().toString());
        assertTrue(dialog.isAdded());
        assertTrue(Store.passwordMatches(student(), "Student123"));
    }

    @Test
    public void preferredLanguageIsSavedOnTheBackend() {
        EditProfileActivity edit = openEditProfile();
        // The "Preferred language" label shows until the institute's own languages arrive.
        click(edit.getWindow().getDecorView(), R.id.tv_preferred_language);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreferredLanguageActivity.class.getName(), intent.getComponent().getClassName());
        PreferredLanguageActivity languages = Robolectric.buildActivity(PreferredLanguageActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) languages.findViewById(R.id.expand_language);
        // All four country groups must load before the child below can be tapped.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);

        // Countries come sorted: Brazil, India, Indonesia, Mexico; Mexico's first language is Spanish.
        list.getExpandableListAdapter().getChildView(3, 0, false, null, list).performClick();
        // update_language saves the chosen language and closes the screen, which waitFor then
        // detects.
        click(languages.getWindow().getDecorView(), R.id.update_language);
        waitFor(languages::isFinishing);
        // The backend keeps the code "es", while the local "language" preference keeps the name
        // "Español".
        assertEquals("es", Store.text(student(), "user_language"));
        assertEquals("Español", pref("language"));
    }
}
