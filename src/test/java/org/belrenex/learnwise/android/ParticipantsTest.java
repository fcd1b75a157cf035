/*
 * Checks the screens that list a batch's people. As faculty the tests block, unblock and release
 * an enrolled student, and add, edit, block and delete a student entered by hand. They also check
 * the add form's validation and an unknown batch. As a student they check the participant list, a
 * refused batch, a participant's read-only details and the profile screen. Screens are built
 * directly from intents shaped like the ones the app's own adapters create. Each action is then
 * confirmed twice: in the rebuilt list and in the batch or user record in backend.store().
 */
package org.belrenex.learnwise.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.StudentDetailsActivity;
import org.belrenex.learnwise.android.activities.StudentListActivity;
import org.belrenex.learnwise.android.activities.StudentParticipantsActivity;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.User;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A batch's students (faculty), its participants (student), a participant's details and profile,
 * and a user's profile.
 */
public class ParticipantsTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    private JsonObject batchRecord(String id) {
        return Store.find(backend.store().batches, "id", id);
    }

    /** Faculty home → My batches → the batch's students button (FacultyBatchesAdapter's intent). */
    private StudentListActivity openStudentList(String batchId) {
        // Opening home as faculty signs that user in; the home activity then serves only as the
        // Context for the intent.
        HomeActivity home = openHome(FACULTY);
        Intent intent = new Intent(home, StudentListActivity.class);
        intent.putExtra("batchId", batchId);
        return Robolectric.buildActivity(StudentListActivity.class, intent).setup().get();
    }

    /** Student home → My courses card → students button (MyCoursesFragment's intent). */
    private StudentParticipantsActivity openParticipants(String batchId) {
        HomeActivity home = openHome(STUDENT);
        Intent intent = new Intent(home, StudentParticipantsActivity.class);
        // The batch reaches the screen as a BatchListModel.Batch extra, built by Gson from
        // Store.publicCopy of the stored record.
        intent.putExtra("batchDetails", new Gson().fromJson(Store.publicCopy(batchRecord(batchId)), BatchListModel.Batch.class));
        return Robolectric.buildActivity(StudentParticipantsActivity.class, intent).setup().get();
    }

    /** Waits until the list has a new adapter showing this many rows. */
    private static RecyclerView waitForRows(final RecyclerView list, final RecyclerView.Adapter old, final int count) {
        // The screen installs a fresh adapter after each reload. Passing the current adapter as
        // old makes this wait for the next reload; passing null accepts the first adapter. Unless
        // the list is empty, the last row must be bound too, so rowAt can read every position.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        return list;
    }

    /** Picks the item from the row's more menu and confirms the dialog that follows. */
    private static String chooseAndConfirm(RecyclerView list, int position, int itemId) {
        // Opens the row's more menu and asserts the item is offered, since which items appear
        // depends on the student's current status.
        rowAt(list, position).findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu.getMenu().findItem(itemId));
        // Robolectric cannot tap a popup item, so the menu's own listener is called with the
        // chosen item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question is read before confirming, because the yes button closes the dialog.
        String question = text(dialog.getWindow().getDecorView(), R.id.reopen_text);
        dialog.findViewById(R.id.btn_reopen_batch_yes).performClick();
        return question;
    }

    private static JsonArray manualStudents(JsonObject batch) {
        // Returns a new empty array when the batch has no such field, so size checks work before
        // the first add; that array is not stored on the batch.
        return batch.has("_manual_students") ? batch.getAsJsonArray("_manual_students") : new JsonArray();
    }

    @Test
    public void facultyBlocksUnblocksAndReleasesAStudent() {
        StudentListActivity screen = openStudentList("1");
        // Batch 1 holds exactly one enrolled student, and the title carries that count.
        RecyclerView list = waitForRows(screen.findViewById(R.id.student_recycler_view), null, 1);
        assertEquals("Students (1)", screen.getSupportActionBar().getTitle());
        assertEquals("Siti", text(rowAt(list, 0), R.id.name));
        assertEquals(STUDENT, text(rowAt(list, 0), R.id.email_id));

        // Block is expected to store status 4 under the student's user id 1 in the batch's
        // _students map, and the question names the student.
        assertTrue(chooseAndConfirm(list, 0, R.id.block).contains("Siti"));
        // list.getAdapter() is read now, so this waits for the reload that follows the action.
        waitForRows(list, list.getAdapter(), 1);
        assertEquals("4", Store.text(batchRecord("1").getAsJsonObject("_students"), "1"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // A blocked student's menu offers unblock (enrolled again) and release.
        chooseAndConfirm(list, 0, R.id.unblock);
        waitForRows(list, list.getAdapter(), 1);
        // Unblocking stores status 2, the enrolled status a manual student also gets.
        assertEquals("2", Store.text(batchRecord("1").getAsJsonObject("_students"), "1"));

        // Release stores status 6, which the list leaves out.
        chooseAndConfirm(list, 0, R.id.release);
        waitFor(() -> screen.findViewById(R.id.ll_empty_participants_screen).getVisibility() == View.VISIBLE);
        // With the only student left out, the empty layout shows and the title drops its count.
        assertEquals("6", Store.text(batchRecord("1").getAsJsonObject("_students"), "1"));
        assertEquals("Students", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void facultyAddsEditsBlocksAndDeletesAManualStudent() {
        StudentListActivity screen = openStudentList("2");
        // Batch 2 starts with no students, so the empty layout shows first.
        waitFor(() -> screen.findViewById(R.id.ll_empty_participants_screen).getVisibility() == View.VISIBLE);
        RecyclerView list = screen.findViewById(R.id.student_recycler_view);

        click(screen.getWindow().getDecorView(), R.id.add_student);
        Dialog form = ShadowDialog.getLatestDialog();
        type(form.getWindow().getDecorView(), R.id.first_name, "Rina Putri");
        type(form.getWindow().getDecorView(), R.id.email, "rina@example.com");
        form.findViewById(R.id.submit_button).performClick();
        waitForRows(list, null, 1);
        assertEquals("Rina Putri", text(rowAt(list, 0), R.id.name));
        JsonObject stored = manualStudents(batchRecord("2")).get(0).getAsJsonObject();
        assertEquals("Rina Putri", Store.text(stored, "name"));
        assertEquals("rina@example.com", Store.text(stored, "email"));
        // A student added by hand is stored in _manual_students as enrolled, status 2, with type
        // Student.
        assertEquals("2", Store.text(stored, "batch_student_status_id"));
        assertEquals("Student", Store.text(stored, "type"));

        // Edit opens the form filled in.
        rowAt(list, 0).findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        // Edit reopens the same form filled with the stored name; submitting replaces the name in
        // place rather than adding a second entry.
        assertEquals("Rina Putri", text(edit.getWindow().getDecorView(), R.id.first_name));
        type(edit.getWindow().getDecorView(), R.id.first_name, "Rina Santoso");
        edit.findViewById(R.id.submit_button).performClick();
        waitForRows(list, list.getAdapter(), 1);
        assertEquals("Rina Santoso", text(rowAt(list, 0), R.id.name));
        assertEquals("Rina Santoso", Store.text(manualStudents(batchRecord("2")).get(0).getAsJsonObject(), "name"));

        chooseAndConfirm(list, 0, R.id.block);
        waitForRows(list, list.getAdapter(), 1);
        assertEquals("4", Store.text(manualStudents(batchRecord("2")).get(0).getAsJsonObject(), "batch_student_status_id"));

        chooseAndConfirm(list, 0, R.id.delete);
        // Delete removes the entry from the batch record itself, not just from the list.
        waitFor(() -> manualStudents(batchRecord("2")).size() == 0);
        waitFor(() -> screen.findViewById(R.id.ll_empty_participants_screen).getVisibility() == View.VISIBLE);
    }

    @Test
    public void studentFormChecksAndAnUnknownBatchAreRefused() {
        StudentListActivity screen = openStudentList("99");
        // Batch 99 is not in the store; the server's error shows inside the screen's container,
        // not as a toast.
        waitFor(() -> hasText(screen.findViewById(R.id.coordintor_container), "Error: Batch 99 not found"));

        click(screen.getWindow().getDecorView(), R.id.add_student);
        Dialog form = ShadowDialog.getLatestDialog();
        // An empty submit is expected to flag the name field; the name is then filled so the
        // second submit reaches the email check.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter your name",
                ((TextInputLayout) form.findViewById(R.id.first_name_text_input_layout)).getError().toString());
        type(form.getWindow().getDecorView(), R.id.first_name, "Rina Putri");
        type(form.getWindow().getDecorView(), R.id.email, "rina@");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals(screen.getString(R.string.forgot_password_invalid_email),
                ((TextInputLayout) form.findViewById(R.id.email_input_layout)).getError().toString());
        // Neither invalid submit closes the form.
        assertTrue(form.isShowing());
    }

    @Test
    public void studentSeesTheBatchParticipants() {
        StudentParticipantsActivity screen = openParticipants("1");
        // The student sees one participant, shown by full name, and the empty screen stays hidden.
        RecyclerView list = waitForRows(screen.findViewById(R.id.student_batch_recycler_view), null, 1);
        assertEquals("Siti Rahma", text(rowAt(list, 0), R.id.txt_student_name));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_screen).getVisibility());
    }

    @Test
    public void participantsOfABatchTheStudentIsNotInAreRefused() {
        // Batch 3: the student has only asked to join.
        openParticipants("3");
        waitFor(() -> "Error: You are not a participant of this batch.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void participantRowOpensReadOnlyDetails() {
        StudentParticipantsActivity screen = openParticipants("1");
        RecyclerView list = waitForRows(screen.findViewById(R.id.student_batch_recycler_view), null, 1);
        // A row click only records the intent; the details screen is built from it to check what a
        // student may see.
        rowAt(list, 0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentDetailsActivity.class.getName(), intent.getComponent().getClassName());

        StudentDetailsActivity details = Robolectric.buildActivity(StudentDetailsActivity.class, intent).setup().get();
        assertEquals("Siti Rahma", text(details.getWindow().getDecorView(), R.id.tv_student_name));
        assertEquals("+62-8123456789", text(details.getWindow().getDecorView(), R.id.tv_student_phone_number));
        assertEquals(STUDENT, text(details.getWindow().getDecorView(), R.id.tv_student_email_id));
        // A student viewer gets neither the block nor the release button.
        assertEquals(View.GONE, details.findViewById(R.id.btn_block_student).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_release_student).getVisibility());
    }

    @Test
    public void participantPictureOpensTheProfileWithActivities() {
        StudentParticipantsActivity screen = openParticipants("1");
        RecyclerView list = waitForRows(screen.findViewById(R.id.student_batch_recycler_view), null, 1);
        // The profile picture opens the profile screen instead of the details screen.
        rowAt(list, 0).findViewById(R.id.im_student_profile).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), intent.getComponent().getClassName());

        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        // The user has no activities, so the empty text shows; the wait covers the profile's
        // asynchronous load.
        waitFor(() -> profile.findViewById(R.id.no_activity_text).getVisibility() == View.VISIBLE);
        assertEquals("Siti Rahma", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals(STUDENT, text(profile.getWindow().getDecorView(), R.id.tv_user_email));
        // A student sees no phone number and no faculty menu.
        assertEquals(View.GONE, profile.findViewById(R.id.rel_phone_number_container).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_activity_title).getVisibility());
    }

    @Test
    public void userProfileFromTheInstituteSearch() {
        HomeActivity home = openHome(FACULTY);
        // Builds the User model from the store's userView of the student, the shape a search
        // result is expected to carry, and opens it as the signed-in faculty.
        User student = new Gson().fromJson(backend.store().userView(backend.store().userByEmail(STUDENT)), User.class);
        Intent intent = ViewProfileActivity.createUserIntent(home, student, null);

        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        waitFor(() -> profile.findViewById(R.id.no_activity_text).getVisibility() == View.VISIBLE);
        assertEquals("Siti Rahma", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals(STUDENT, text(profile.getWindow().getDecorView(), R.id.tv_user_email));
    }
}
