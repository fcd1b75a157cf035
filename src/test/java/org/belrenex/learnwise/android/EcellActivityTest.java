/*
 * Drives the e-cell screens under Robolectric against a seeded backend, signed in either as the
 * e-cell leader or as a member. Navigation helpers go from the drawer to the e-cell home and its
 * Activities or Page tab; screens inside EcellActivityLevelsContainerActivity replace each other
 * in one frame, so waitForShown waits on whatever fragment that frame holds. Activities the app
 * starts are built from their recorded intents, dialogs are found among the shown ones, and list
 * rows come from rows(), which lays a list out at a fixed size first. The results are checked in
 * the backend's activity, participant and submission records, read through the helpers at the end.
 */
package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityDetailsFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityFormFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityLevelsFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityListFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityParticipantsFragment;
import org.belrenex.learnwise.android.ecell.EcellActivityTemplatesFragment;
import org.belrenex.learnwise.android.ecell.EcellDraftFragment;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellHomeFragment;
import org.belrenex.learnwise.android.ecell.EcellPageInfoFragment;
import org.belrenex.learnwise.android.ecell.EcellTemplateDetailFragment;
import org.belrenex.learnwise.android.ecell.TimePickerFragment;
import org.belrenex.learnwise.android.fragments.AssignmentUploadFragment;
import org.belrenex.learnwise.android.models.EcellActivityListModel;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Function;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-cell activities from the e-cell home: the Activities tab's calendar list, levels and
 * templates, the activity form, the details with their join bar, participants and assignments,
 * the Page tab's day list and ratings, and the drafts. The seed's e-cell has the student Siti as
 * its CEO (all leader permissions) and Dewi as a participant of several activities.
 */
public class EcellActivityTest extends AppTestBase {

    /**
     * The leader account, which can add, edit, publish and delete activities and handle requests.
     */
    private static final String CEO = "student@harbor-tech.example";
    /**
     * The member account, recorded in the store as user "31".
     */
    private static final String MEMBER = "dewi@harbor-tech.example";

    /**
     * Files made here for uploads and downloads live in a folder created for each test and deleted
     * after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ----- tests -----

    @Test
    public void activitiesTabListsTheDayChosenInTheCalendarOrAll() {
        // Today's list holds two activities: Pitch Night and Demo Day Prep.
        EcellActivityListFragment tab = activitiesTab(CEO);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_events);
        assertEquals(2, list.getAdapter().getItemCount());
        rowWith(list, "Pitch Night");
        rowWith(list, "Demo Day Prep");

        // Three days from today only the workshop in Lab 3 is listed; the count and the row's text
        // are awaited together because the list updates after the day is chosen.
        selectDay(tab, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && textInRow(list, "Startup Workshop", R.id.tv_event_location) != null);
        assertEquals("Lab 3", textInRow(list, "Startup Workshop", R.id.tv_event_location));

        selectDay(tab, 2);
        // Two days from today has no activity, so the empty-state layout is shown.
        waitFor(() -> tab.getView().findViewById(R.id.lin_events_empty).getVisibility() == View.VISIBLE);

        // View all lists the four published activities.
        click(tab.getView(), R.id.tv_view_all);
        // All published activities; the drafts stay out.
        waitFor(() -> tab.getView().findViewById(R.id.recycler_events).getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == 4);
        rowWith(list, "Market Research Sprint");
    }

    @Test
    public void leaderChoosesLevelAndTemplateAndPublishesActivityFromIt() {
        // The add button starts the levels screen; every later screen of this flow is a fragment
        // in that one container.
        EcellActivityLevelsContainerActivity container = openLevels(activitiesTab(CEO));
        EcellActivityLevelsFragment levels = waitForShown(container, EcellActivityLevelsFragment.class);
        TabLayout tabs = levels.getView().findViewById(R.id.main_tab);
        // The level tabs are awaited because the levels arrive from the server; the first tab is
        // the basic level.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Basic", tabs.getTabAt(0).getText().toString());

        // The templates list is taken from the page the level pager currently shows, which has two
        // templates.
        RecyclerView templates = templatesOfShownLevel(levels);
        waitFor(() -> templates.getAdapter().getItemCount() == 2);
        rowWith(templates, "Pitch Night").performClick();
        EcellTemplateDetailFragment template = waitForShown(container, EcellTemplateDetailFragment.class);
        // The schedule label names the template's type, here a competition.
        assertEquals("Schedule this Competition", text(template.getView(), R.id.tv_schedule));
        click(template.getView(), R.id.rel_schedule);

        EcellActivityFormFragment form = waitForShown(container, EcellActivityFormFragment.class);
        View view = form.getView();
        // The form is filled from the template: its name and level are already set.
        assertEquals("Pitch Night", text(view, R.id.tv_title));
        assertEquals("Basic", text(view, R.id.tv_level));
        type(view, R.id.tv_title, "Spring Pitch Night");
        // pickStart sets the start to tomorrow at 18:30 and returns the day so the stored date can
        // be checked below.
        Calendar start = pickStart(form, 1, 18, 30);
        type(view, R.id.ed_durattion, "1");
        type(view, R.id.ed_no_seats, "40");
        type(view, R.id.tv_venue, "Main Hall");
        // The publish choice must be set before saving; the draft test below picks the draft
        // choice instead.
        click(view, R.id.lin_publish);
        click(view, R.id.fab_save);

        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals("Spring Pitch Night", text(details.getView(), R.id.tv_title));
        JsonObject stored = activityNamed("Spring Pitch Night");
        // The stored activity keeps the template's id "1", status 1 and the 40 seats typed as its
        // participant limit.
        assertEquals("1", Store.text(stored, "_template_id"));
        assertEquals(1, stored.get("ecell_activity_status").getAsInt());
        assertEquals(40, stored.get("participants").getAsInt());
        assertEquals("Main Hall", Store.text(stored, "venue"));
        // The start is stored as the date in yyyy-MM-dd with Locale.US, then " 18:30:00" from the
        // hour 18 and minute 30 picked.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime()) + " 18:30:00",
                Store.text(stored, "start_date"));
    }

    @Test
    public void leaderSavesCustomActivityOfChosenTypeAsDraft() {
        EcellActivityLevelsContainerActivity container = openLevels(activitiesTab(CEO));
        // customForm opens the form from the custom-activity link, so no template fills it.
        EcellActivityFormFragment form = customForm(container);
        View view = form.getView();
        Spinner types = view.findViewById(R.id.sp_activity_type);
        // The activity type spinner holds three types; selection 1, the second, is stored as group
        // "2" and shown as "Talk".
        assertEquals(3, types.getAdapter().getCount());
        types.setSelection(1);
        type(view, R.id.tv_title, "Ask a Founder");
        type(view, R.id.tv_short_desc, "Questions for a founder");
        pickStart(form, 2, 17, 0);
        ((Spinner) view.findViewById(R.id.sp_duration_type)).setSelection(1);
        type(view, R.id.ed_durattion, "2");
        type(view, R.id.ed_no_seats, "50");
        type(view, R.id.tv_description, "An hour of questions and answers.");
        type(view, R.id.tv_venue, "Cafeteria");
        // The draft choice stores the activity with status 0.
        click(view, R.id.lin_draft);
        click(view, R.id.fab_save);

        // The new draft opens in its details, with the leader's publish and delete actions.
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals("Talk", text(details.getView(), R.id.tv_activity_type));
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.tv_publish).getVisibility());
        // For the leader the join button reads Delete on an activity.
        assertEquals("Delete", text(details.getView(), R.id.tv_join_txt));
        JsonObject stored = activityNamed("Ask a Founder");
        // A custom activity has no template id; it keeps the level id "1" of the first level tab.
        assertFalse(stored.has("_template_id"));
        assertEquals("1", Store.text(stored, "_level_id"));
        assertEquals("2", Store.text(stored, "_group_id"));
        assertEquals(0, stored.get("ecell_activity_status").getAsInt());
        assertEquals("2", Store.text(stored, "duration_hours"));
    }

    @Test
    public void activityFormWithEmptyFieldsShowsItsErrorsAndSendsNothing() {
        EcellActivityLevelsContainerActivity container = openLevels(activitiesTab(CEO));
        EcellActivityFormFragment form = customForm(container);
        // The activity count is taken before saving so the check below can show that nothing
        // reached the store.
        int before = backend.store().ecellActivities.size();

        // Saving an empty form shows an error under each required field instead of sending it.
        click(form.getView(), R.id.fab_save);

        View view = form.getView();
        assertEquals("Enter the activity name", text(view, R.id.tv_event_error_txt));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_short_desc_error_txt).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_start_date_error_txt).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_time_error_txt).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_venue_error_txt).getVisibility());
        assertEquals(before, backend.store().ecellActivities.size());
        // The form stays shown after the failed save.
        assertTrue(shown(container) instanceof EcellActivityFormFragment);
    }

    @Test
    public void memberOpensActivityAttendsAndWithdraws() {
        EcellActivityListFragment tab = activitiesTab(MEMBER);
        // The workshop three days ahead is the activity the member has not joined yet.
        selectDay(tab, 3);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_events);
        // Both the count and the workshop's title row are awaited, as the list changes after the
        // day is chosen.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && textInRow(list, "Startup Workshop", R.id.tv_title) != null);
        rows(list)[0].performClick();
        // Tapping a row starts the container activity from the home activity; it is built from
        // that recorded intent.
        EcellActivityLevelsContainerActivity container = container(lastStarted((HomeActivity) tab.getActivity()));
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals("Startup Workshop", text(details.getView(), R.id.tv_title));
        // All 20 seats are free before the member attends.
        assertEquals("20 of 20 seats left", text(details.getView(), R.id.tv_seats_status));
        // The join button's label is awaited because it depends on the member's participation,
        // loaded after the details.
        waitFor(() -> "Attend".equals(text(details.getView(), R.id.tv_join_txt)));

        click(details.getView(), R.id.tv_join_txt);
        waitFor(() -> "Withdraw".equals(text(details.getView(), R.id.tv_join_txt)));
        // Attending adds the member with status 2 and takes one seat, leaving 19 of 20.
        assertEquals(2, participant("502", "31").get("status").getAsInt());
        assertEquals("19 of 20 seats left", text(details.getView(), R.id.tv_seats_status));

        click(details.getView(), R.id.tv_join_txt);
        // Withdrawing asks for confirmation first; after yes, the member's participant entry is
        // removed.
        confirm(container);
        waitFor(() -> "Attend".equals(text(details.getView(), R.id.tv_join_txt)));
        assertNull(participant("502", "31"));
    }

    @Test
    public void leaderPublishesDraftFromItsDetailsThenDeletesIt() {
        AppCompatActivity drafts = openDrafts();
        RecyclerView list = drafts.findViewById(R.id.recycler_ecell_draft);
        rowWith(list, "Founders' Fireside Chat").performClick();
        // Tapping a custom draft starts the container from the drafts activity, built from that
        // recorded intent.
        EcellActivityLevelsContainerActivity container = container(shadowOf(drafts).getNextStartedActivity());
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        // The publish action is awaited because it shows only once the draft's details have
        // loaded.
        waitFor(() -> details.getView().findViewById(R.id.tv_publish).getVisibility() == View.VISIBLE);

        click(details.getView(), R.id.tv_publish);
        // Publishing sets the stored status to 1 and hides the publish action in the same details
        // screen.
        waitFor(() -> activity("505").get("ecell_activity_status").getAsInt() == 1
                && details.getView().findViewById(R.id.tv_publish).getVisibility() == View.GONE);
        assertEquals("Delete", text(details.getView(), R.id.tv_join_txt));

        click(details.getView(), R.id.tv_join_txt);
        confirm(container);
        // Deleting ends the container activity and returns RESULT_OK to the screen that started
        // it.
        waitFor(container::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
        // Store.find gives null once the draft with id "505" is gone from the store.
        assertNull(Store.find(backend.store().ecellActivities, "id", "505"));
    }

    @Test
    public void leaderEditsCustomActivity() {
        EcellActivityDetailsFragment details = detailsFromAll(CEO, "Startup Workshop");
        EcellActivityLevelsContainerActivity container = (EcellActivityLevelsContainerActivity) details.getActivity();
        // The edit icon is shown to the leader on this custom activity.
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.img_edit_icon).getVisibility());
        click(details.getView(), R.id.img_edit_icon);

        EcellActivityFormFragment form = waitForShown(container, EcellActivityFormFragment.class);
        Spinner types = form.getView().findViewById(R.id.sp_activity_type);
        // The type spinner fills after the form opens, so its three entries are awaited before the
        // selection is read.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // The workshop's own type is the first entry, and its venue is filled in from the record.
        assertEquals(0, types.getSelectedItemPosition());
        assertEquals("Lab 3", text(form.getView(), R.id.tv_venue));
        type(form.getView(), R.id.tv_title, "Startup Workshop: Pricing");
        type(form.getView(), R.id.ed_no_seats, "24");
        click(form.getView(), R.id.fab_save);

        EcellActivityDetailsFragment updated = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals("Startup Workshop: Pricing", text(updated.getView(), R.id.tv_title));
        assertEquals("Activity updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Startup Workshop: Pricing", Store.text(activity("502"), "name"));
        // The stored record with id "502" has the new name and the 24 seats.
        assertEquals(24, activity("502").get("participants").getAsInt());
    }

    @Test
    public void editingActivityThatStartedBeforeTodayIsRefused() {
        // The market research activity with id "503" started before today.
        EcellActivityDetailsFragment details = detailsFromAll(CEO, "Market Research Sprint");
        AppCompatActivity container = (AppCompatActivity) details.getActivity();
        click(details.getView(), R.id.img_edit_icon);
        EcellActivityFormFragment form = waitForShown(container, EcellActivityFormFragment.class);
        type(form.getView(), R.id.tv_title, "Market Research Sprint 2");
        click(form.getView(), R.id.fab_save);

        // The server's refusal is shown inside the form, and the stored name stays as it was.
        waitFor(() -> hasText(form.getView(), "The start date must not be before today."));
        assertEquals("Market Research Sprint", Store.text(activity("503"), "name"));
    }

    @Test
    public void leaderApprovesOneRequestAndDeclinesAnother() {
        // participantsOfPitchNight opens the participant list of activity "501" once it shows four
        // rows.
        RecyclerView list = participantsOfPitchNight();
        View rina = rowWith(list, "Rina Marlina");
        // The accept button appears only on a pending request's row.
        assertEquals(View.VISIBLE, rina.findViewById(R.id.btn_accept).getVisibility());

        rina.findViewById(R.id.btn_accept).performClick();
        // Accepting sets the requester's status to 2; the row stays in the list of four and now
        // shows the evaluate button.
        waitFor(() -> participant("501", "33").get("status").getAsInt() == 2
                && list.getAdapter().getItemCount() == 4 && textInRow(list, "Rina Marlina", R.id.evaluate_btn) != null);

        // Declining sets that requester's status to 3 and removes the row, so three rows remain.
        rowWith(list, "Bayu Nugroho").findViewById(R.id.btn_decline).performClick();
        waitFor(() -> participant("501", "34").get("status").getAsInt() == 3 && list.getAdapter().getItemCount() == 3);
        assertFalse(hasText(list, "Bayu Nugroho"));
    }

    @Test
    public void leaderEvaluatesSubmissionAndAnEmptyMarkIsRefused() {
        RecyclerView list = participantsOfPitchNight();
        View agus = rowWith(list, "Agus Salim");
        // The participant user "32" has a submission, so the row shows its file name and the
        // Evaluate button.
        assertEquals("pitch-deck.pdf", text(agus, R.id.tv_file_name));
        assertEquals("Evaluate", text(agus, R.id.evaluate_btn));
        agus.findViewById(R.id.evaluate_btn).performClick();
        // The marks dialog is found as the showing dialog that contains the marks field.
        Dialog dialog = shownDialogWith(R.id.et_assignment_marks);

        dialog.findViewById(R.id.btn_submit_new).performClick();
        // An empty mark sets an error on the marks TextInputLayout and the dialog stays open.
        assertEquals("Please enter valid marks",
                ((TextInputLayout) dialog.findViewById(R.id.assignment_marks)).getError().toString());
        assertTrue(dialog.isShowing());

        // The dialog's content view is passed because type fills a field found under a root view.
        type(dialog.findViewById(android.R.id.content), R.id.et_assignment_marks, "85");
        type(dialog.findViewById(android.R.id.content), R.id.et_remarks, "Clear problem and market");
        dialog.findViewById(R.id.btn_submit_new).performClick();
        // Once the marks are stored as "85", the row's button reads Re-evaluate.
        waitFor(() -> "85".equals(Store.text(submission("501", "32"), "marks"))
                && "Re-evaluate".equals(textInRow(list, "Agus Salim", R.id.evaluate_btn)));
        assertEquals("Clear problem and market", Store.text(submission("501", "32"), "remarks"));
    }

    @Test
    public void leaderDownloadsAParticipantsSubmission() throws Exception {
        // The storage permission is granted on the shadow application before the download is asked
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = participantsOfPitchNight();
        rowWith(list, "Agus Salim").findViewById(R.id.download_image).performClick();

        // The app hands the file to the system DownloadManager, whose shadow records each queued
        // request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) list.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> downloads.getRequestCount() == 1);
        // Request ids need not start at 0, so the loop scans upward to the one queued request; the
        // count of 1 awaited above makes the loop end.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        // The file is saved under the public Download folder with its original name.
        assertTrue(request.getDestination().getPath().endsWith("/Download/pitch-deck.pdf"));
        File arrived = folder.newFile("pitch-deck.pdf");
        // The queued URI is fetched from the backend and saved in the temporary folder.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, arrived.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The bytes fetched must equal the file the store holds for that submission.
        assertArrayEquals(backend.store().files.get(Store.text(submission("501", "32"), "_file")), Files.readAllBytes(arrived.toPath()));

        // The system's broadcast when the download has finished.
        list.getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The app answers the completion broadcast for its download id with this toast.
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void participantUploadsAssignmentAndRemovesIt() throws Exception {
        AssignmentUploadFragment upload = openMemberUpload();
        EcellActivityLevelsContainerActivity container = (EcellActivityLevelsContainerActivity) upload.getActivity();
        // pickBusinessPlan makes the file, passes it to the upload dialog as a file URI and
        // returns it for the byte check.
        File plan = pickBusinessPlan(upload);
        upload.getDialog().findViewById(R.id.submit_button).performClick();

        // The container's shown fragment is read again each time because the upload may replace
        // it; Resubmit on its button marks the finished upload.
        waitFor(() -> submission("501", "31") != null && shown(container).getView() != null
                && "Resubmit".equals(text(shown(container).getView(), R.id.addDoc)));
        assertEquals("business-plan.pdf", Store.text(submission("501", "31"), "original_filename"));
        assertArrayEquals(Files.readAllBytes(plan.toPath()),
                backend.store().files.get(Store.text(submission("501", "31"), "_file")));
        assertEquals("business-plan.pdf", text(shown(container).getView(), R.id.tv_file_name));

        click(shown(container).getView(), R.id.addDoc);
        // Tapping the document button again opens a new upload dialog for the existing submission.
        AssignmentUploadFragment again = uploadDialog(container);
        // With a submission on file, the dialog's file button reads Remove.
        waitFor(() -> "Remove".equals(text(again.getDialog().findViewById(android.R.id.content), R.id.upload_file)));
        again.getDialog().findViewById(R.id.upload_file).performClick();
        // Removing needs the confirmation; after yes the member's submission is deleted.
        confirm(container);
        waitFor(() -> submission("501", "31") == null);
    }

    @Test
    public void uploadTheServerRefusesClosesTheProgressAndKeepsTheDialog() throws Exception {
        AssignmentUploadFragment upload = openMemberUpload();
        pickBusinessPlan(upload);
        // Meanwhile the organiser declines her, so the server refuses the file.
        participant("501", "31").addProperty("status", 3);

        upload.getDialog().findViewById(R.id.submit_button).performClick();
        // Submitting shows a ProgressDialog first, the latest dialog right after the tap.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog is dismissed on the refusal, while the upload dialog stays for
        // another try.
        waitFor(() -> !progress.isShowing());
        assertTrue(upload.getDialog().isShowing());
        assertNull(submission("501", "31"));
    }

    @Test
    public void uploadGoesOnWhenTheScreenTurnsMidway() throws Exception {
        AssignmentUploadFragment upload = openMemberUpload();
        pickBusinessPlan(upload);
        upload.getDialog().findViewById(R.id.submit_button).performClick();
        // The activity is recreated while the upload is still under way.
        upload.getActivity().recreate();

        // The upload still reaches the store, and the upload fragment from before the recreation
        // is no longer added.
        waitFor(() -> submission("501", "31") != null && !upload.isAdded());
        assertEquals("business-plan.pdf", Store.text(submission("501", "31"), "original_filename"));
    }

    @Test
    public void uploadTakesADownloadsDocumentWhoseIdIsNotANumber() throws Exception {
        AssignmentUploadFragment upload = openMemberUpload();
        // DownloadsDocuments::serve passes a content URI with the non-numeric document id "msf:42"
        // instead of a file URI.
        File plan = pickBusinessPlan(upload, DownloadsDocuments::serve);
        upload.getDialog().findViewById(R.id.submit_button).performClick();

        waitFor(() -> submission("501", "31") != null);
        assertArrayEquals(Files.readAllBytes(plan.toPath()),
                backend.store().files.get(Store.text(submission("501", "31"), "_file")));
    }

    /** The member's "Pitch Night" details, with storage granted, and its upload dialog opened. */
    private AssignmentUploadFragment openMemberUpload() {
        EcellActivityListFragment tab = activitiesTab(MEMBER);
        rowWith(tab.getView().findViewById(R.id.recycler_events), "Pitch Night").performClick();
        EcellActivityLevelsContainerActivity container = container(lastStarted((HomeActivity) tab.getActivity()));
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        // The upload area shows only once the member's place in Pitch Night has loaded.
        waitFor(() -> details.getView().findViewById(R.id.ll_upload_file).getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(details.getView(), R.id.addDoc);
        // uploadDialog waits for the showing upload dialog opened by the document button.
        return uploadDialog(container);
    }

    /** The upload dialog's file button, and the business plan chosen in the picker as a file. */
    private File pickBusinessPlan(AssignmentUploadFragment upload) throws Exception {
        // Uri::fromFile hands the picked file over as a file URI.
        return pickBusinessPlan(upload, Uri::fromFile);
    }

    /** The upload dialog's file button, and the business plan handed by the picker as picked gives it. */
    private File pickBusinessPlan(AssignmentUploadFragment upload, Function<File, Uri> picked) throws Exception {
        Activity container = upload.getActivity();
        // The file button starts a picker, which Robolectric only records as a started intent.
        upload.getDialog().findViewById(R.id.upload_file).performClick();
        File plan = folder.newFile("business-plan.pdf");
        Files.write(plan.toPath(), "%PDF-1.4 our business plan".getBytes(StandardCharsets.UTF_8));
        // receiveResult returns RESULT_OK with the file's URI to the container for the picker it
        // started; getNextStartedActivity must find that picker, so the button is tapped before
        // this.
        shadowOf(container).receiveResult(shadowOf(container).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked.apply(plan)));
        // The dialog shows the picked file's name, read from the URI.
        assertEquals("business-plan.pdf", text(upload.getDialog().findViewById(android.R.id.content), R.id.file_name));
        return plan;
    }

    @Test
    public void pageTabListsTheDayWhereMemberAttendsWithdrawsAndOpensActivity() {
        EcellHomeFragment ecellHome = ecellHome(MEMBER);
        // The Page tab's fragment and view are created after the e-cell home opens, so both are
        // awaited.
        waitFor(() -> ecellHome.getPageFragment() != null && ecellHome.getPageFragment().getView() != null);
        EcellPageInfoFragment page = ecellHome.getPageFragment();
        RecyclerView list = page.getView().findViewById(R.id.recycler_activities);
        // The Page tab lists two activities for the day.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // On Pitch Night, where the member already takes part, the action is View participants; on
        // Demo Day Prep it is Attend.
        assertEquals("View participants", text(rowWith(list, "Pitch Night"), R.id.btn_event_action));
        assertEquals("Attend", text(rowWith(list, "Demo Day Prep"), R.id.btn_event_action));

        rowWith(list, "Demo Day Prep").findViewById(R.id.btn_event_action).performClick();
        waitFor(() -> "Withdraw".equals(textInRow(list, "Demo Day Prep", R.id.btn_event_action)));
        // Attending from the Page tab adds the member to activity "506" with status 2.
        assertEquals(2, participant("506", "31").get("status").getAsInt());

        rowWith(list, "Demo Day Prep").findViewById(R.id.btn_event_action).performClick();
        // Withdrawing asks for the confirmation in the home activity, and after yes the entry is
        // removed.
        confirm((AppCompatActivity) page.getActivity());
        waitFor(() -> "Attend".equals(textInRow(list, "Demo Day Prep", R.id.btn_event_action)));
        assertNull(participant("506", "31"));

        rowWith(list, "Demo Day Prep").performClick();
        // Tapping the row itself starts the container with the activity as a parcelable extra
        // keyed by its class name.
        Intent intent = lastStarted((HomeActivity) page.getActivity());
        assertEquals(EcellActivityLevelsContainerActivity.class.getName(), intent.getComponent().getClassName());
        EcellActivityListModel.Activity opened = intent.getParcelableExtra(EcellActivityListModel.Activity.class.getName());
        assertEquals("506", opened.getId());
    }

    @Test
    public void memberRatesFinishedActivityAndARatingIsRequired() {
        ecellHome(MEMBER);
        // A rating dialog for the finished activity opens on the e-cell home; it is found by its
        // rating bar.
        Dialog rating = shownDialogWith(R.id.activity_rating_bar);
        View view = rating.findViewById(android.R.id.content);
        assertEquals("Market Research Sprint", text(view, R.id.activity_name));

        click(view, R.id.attended);
        // Choosing attended shows the closing section with the rating and comment.
        assertEquals(View.VISIBLE, view.findViewById(R.id.event_configuration_close_event).getVisibility());
        click(view, R.id.submit_button);
        // Submitting without a rating gives this toast and leaves the dialog open.
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());

        ((RatingBar) view.findViewById(R.id.activity_rating_bar)).setRating(4);
        type(view, R.id.close_event_comment, "Useful interviews");
        click(view, R.id.submit_button);
        waitFor(() -> "Submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The member's entry in activity "503" is marked closed with the rating 4 and the comment.
        JsonObject own = participant("503", "31");
        assertTrue(own.get("closed").getAsBoolean());
        assertEquals(4, own.get("rating").getAsInt());
        assertEquals("Useful interviews", Store.text(own, "comments"));
    }

    @Test
    public void draftsListPublishesOneAndOpensAnother() {
        AppCompatActivity drafts = openDrafts();
        RecyclerView list = drafts.findViewById(R.id.recycler_ecell_draft);
        // Standard drafts first, then the custom ones under their header.
        assertTrue(hasText(rows(list)[0], "Prototype Sprint"));
        // Row 2 holds the first custom draft, after the standard draft and the header row.
        assertTrue(hasText(rows(list)[2], "Founders' Fireside Chat"));

        rowWith(list, "Prototype Sprint").findViewById(R.id.btn_activity_publish).performClick();
        // Publishing sets the draft with id "504" to status 1 and takes it off the list, leaving
        // two rows.
        waitFor(() -> activity("504").get("ecell_activity_status").getAsInt() == 1 && list.getAdapter().getItemCount() == 2);

        rowWith(list, "Founders' Fireside Chat").performClick();
        EcellActivityLevelsContainerActivity container = container(shadowOf(drafts).getNextStartedActivity());
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals("Founders' Fireside Chat", text(details.getView(), R.id.tv_title));
        // A custom draft opens in its details with its level shown as Advanced.
        assertEquals("Advanced", text(details.getView(), R.id.tv_level));
    }

    @Test
    public void joiningActivityDeletedMeanwhileShowsServerMessage() {
        EcellActivityDetailsFragment details = detailsFromAll(MEMBER, "Startup Workshop");
        // The Attend label shows the details have loaded before the record is deleted.
        waitFor(() -> "Attend".equals(text(details.getView(), R.id.tv_join_txt)));
        // The activity is removed from the store while the details are on screen, so the join
        // reaches a server that no longer has it.
        backend.store().ecellActivities.remove(activity("502"));

        click(details.getView(), R.id.tv_join_txt);
        // The server's not-found message is shown in the details.
        waitFor(() -> hasText(details.getView(), "Activity 502 not found"));
    }

    // ----- navigation -----

    /** The e-cell home after login. Dewi has joined the e-cell as a member. */
    private EcellHomeFragment ecellHome(String email) {
        if (MEMBER.equals(email)) {
            // The member's user id "31" is added to the first e-cell's members before sign-in, so
            // the app loads her as a member.
            backend.store().ecells.get(0).getAsJsonArray("_member_ids").add("31");
        }
        HomeActivity home = openHome(email);
        // tapAndWait opens the drawer's e-cell item and waits for the EcellFragment.
        EcellFragment ecell = tapAndWait(home, DrawerItemType.ECELL, EcellFragment.class);
        return waitForChild(ecell, EcellHomeFragment.class);
    }

    /** The Activities tab with today's activities. */
    private EcellActivityListFragment activitiesTab(String email) {
        EcellHomeFragment ecellHome = ecellHome(email);
        // The Activities tab is created after the e-cell home, so its fragment and view are
        // awaited before use.
        waitFor(() -> ecellHome.getActivityFragment() != null && ecellHome.getActivityFragment().getView() != null);
        EcellActivityListFragment tab = ecellHome.getActivityFragment();
        RecyclerView list = tab.getView().findViewById(R.id.recycler_events);
        // A non-empty list shows that today's activities have loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return tab;
    }

    /** The calendar's tap on the day so many days from today. */
    private static void selectDay(EcellActivityListFragment tab, int daysFromToday) {
        // The calendar container is opened first so its Caldroid fragment exists in the tab's
        // child manager.
        click(tab.getView(), R.id.rel_calender_expand_container);
        Calendar day = Calendar.getInstance();
        // Calendar.add with DATE rolls over month and year ends, so a day near the end of a month
        // still lands on the right date.
        day.add(Calendar.DATE, daysFromToday);
        com.roomorama.caldroid.CaldroidFragment calendar = (com.roomorama.caldroid.CaldroidFragment)
                tab.getChildFragmentManager().findFragmentById(R.id.lin_calendar_container);
        // The Caldroid listener is called directly with the date and a null view, as a tap on that
        // day's cell would call it.
        calendar.getCaldroidListener().onSelectDate(day.getTime(), null);
    }

    /** The Activities tab's add button → the levels screen the app starts. */
    private EcellActivityLevelsContainerActivity openLevels(EcellActivityListFragment tab) {
        // The add button must be visible, which makes this helper usable only for an account
        // allowed to add activities.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fab_event_add_btn).getVisibility());
        click(tab.getView(), R.id.fab_event_add_btn);
        return container(lastStarted((HomeActivity) tab.getActivity()));
    }

    /** "View all", then the details of the named activity. */
    private EcellActivityDetailsFragment detailsFromAll(String email, String name) {
        EcellActivityListFragment tab = activitiesTab(email);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_events);
        click(tab.getView(), R.id.tv_view_all);
        // View all is awaited until the four published activities are listed, so the named row can
        // be found.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        rowWith(list, name).performClick();
        EcellActivityLevelsContainerActivity container = container(lastStarted((HomeActivity) tab.getActivity()));
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        assertEquals(name, text(details.getView(), R.id.tv_title));
        return details;
    }

    private static EcellActivityFormFragment customForm(EcellActivityLevelsContainerActivity container) {
        EcellActivityLevelsFragment levels = waitForShown(container, EcellActivityLevelsFragment.class);
        // The three level tabs are awaited before the custom link is tapped, so the form opens
        // with the levels loaded.
        waitFor(() -> ((TabLayout) levels.getView().findViewById(R.id.main_tab)).getTabCount() == 3);
        click(levels.getView(), R.id.tv_add_custom_activity);
        return waitForShown(container, EcellActivityFormFragment.class);
    }

    /** Picks the start date (days from today) and time in the form's pickers. */
    private static Calendar pickStart(EcellActivityFormFragment form, int daysFromToday, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Tapping the date field opens a DatePickerFragment under the tag "startDateTag" in the
        // form's child manager.
        click(form.getView(), R.id.rel_start_date);
        ((DatePickerFragment) form.getChildFragmentManager().findFragmentByTag("startDateTag"))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(form.getView(), R.id.rel_time);
        ((TimePickerFragment) form.getChildFragmentManager().findFragmentByTag("timepickerdialog"))
                .onTimeSet(null, hour, minute);
        return day;
    }

    private static RecyclerView templatesOfShownLevel(EcellActivityLevelsFragment levels) {
        // The templates fragment and its view are awaited because the pager creates its pages
        // after the levels load.
        waitFor(() -> templatesFragment(levels) != null && templatesFragment(levels).getView() != null);
        return templatesFragment(levels).getView().findViewById(R.id.recycler_ecell_level);
    }

    private static EcellActivityTemplatesFragment templatesFragment(EcellActivityLevelsFragment levels) {
        for (Fragment fragment : levels.getChildFragmentManager().getFragments()) {
            // The pager keeps more than one templates page; the one with menu visibility set is
            // the page currently shown, since the support pager adapter turns the menu on only for
            // that page.
            if (fragment instanceof EcellActivityTemplatesFragment && fragment.isMenuVisible()) {
                return (EcellActivityTemplatesFragment) fragment;
            }
        }
        // Null tells the caller to keep waiting.
        return null;
    }

    /** Pitch Night's details → its participants, once each row's assignment and team are loaded. */
    private RecyclerView participantsOfPitchNight() {
        EcellActivityListFragment tab = activitiesTab(CEO);
        rowWith(tab.getView().findViewById(R.id.recycler_events), "Pitch Night").performClick();
        EcellActivityLevelsContainerActivity container = container(lastStarted((HomeActivity) tab.getActivity()));
        EcellActivityDetailsFragment details = waitForShown(container, EcellActivityDetailsFragment.class);
        // The participants entry starts a listing activity, which is built from its recorded
        // intent.
        click(details.getView(), R.id.rel_participants_details);
        Intent intent = shadowOf(container).getNextStartedActivity();
        AppCompatActivity listing = Robolectric.buildActivity(EcellActivityParticipantsListingActivity.class, intent).setup().get();
        EcellActivityParticipantsFragment participants = waitForShown(listing, EcellActivityParticipantsFragment.class);
        RecyclerView list = participants.getView().findViewById(R.id.recycler_events_users);
        // Four rows show that the list, with each row's assignment and team, has loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Drawer → e-cell → the home's "more" item → the drafts screen, with its list loaded. */
    private AppCompatActivity openDrafts() {
        EcellHomeFragment ecellHome = ecellHome(CEO);
        HomeActivity home = (HomeActivity) ecellHome.getActivity();
        // clickMenuItem fires the home's "more" menu item, which starts the drafts activity.
        shadowOf(home).clickMenuItem(R.id.menu_more);
        AppCompatActivity drafts = Robolectric.buildActivity(EcellDraftActivity.class, lastStarted(home)).setup().get();
        waitForShown(drafts, EcellDraftFragment.class);
        RecyclerView list = drafts.findViewById(R.id.recycler_ecell_draft);
        // The drafts list has three rows once loaded: two drafts and a header.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return drafts;
    }

    private static EcellActivityLevelsContainerActivity container(Intent intent) {
        // The intent must target the container before it is built; setup() takes the activity
        // through create, start and resume.
        assertEquals(EcellActivityLevelsContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EcellActivityLevelsContainerActivity.class, intent).setup().get();
    }

    private static Fragment shown(AppCompatActivity activity) {
        // The container, the drafts screen and the participants listing all show their current
        // screen in eCell_frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.eCell_frame_container);
    }

    private static <T extends Fragment> T waitForShown(AppCompatActivity activity, Class<T> type) {
        // Both the fragment type and its view are awaited, since a fragment can be in the frame
        // before its view exists.
        waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }

    /** Yes on the confirmation the screen shows. */
    private static void confirm(AppCompatActivity activity) {
        // The confirmation is a DialogFragment tagged "deleteConfirmTag", used for deleting and
        // for withdrawing alike; its view is awaited before the tap.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("deleteConfirmTag") != null
                && activity.getSupportFragmentManager().findFragmentByTag("deleteConfirmTag").getView() != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteConfirmTag");
        // The right-hand button is yes.
        click(dialog.getView(), R.id.btn_right_btn);
    }

    private static AssignmentUploadFragment uploadDialog(AppCompatActivity activity) {
        waitFor(() -> uploadFragment(activity) != null);
        return uploadFragment(activity);
    }

    private static AssignmentUploadFragment uploadFragment(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only an upload fragment whose dialog is showing counts, so a closed or older upload
            // fragment still in the manager is skipped.
            if (fragment instanceof AssignmentUploadFragment && ((AssignmentUploadFragment) fragment).getDialog() != null
                    && ((AssignmentUploadFragment) fragment).getDialog().isShowing()) {
                return (AssignmentUploadFragment) fragment;
            }
        }
        return null;
    }

    /** The showing dialog that holds a view of the id. */
    private static Dialog shownDialogWith(int id) {
        waitFor(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    private static Dialog dialogWith(int id) {
        // Every dialog shown so far is scanned; the first one still showing that contains the view
        // id is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    // ----- lists -----

    /**
     * The list's rows, laid out as on a phone. A row can be missing while a screen fills the
     * adapter's list before it tells the adapter.
     */
    private static View[] rows(RecyclerView list) {
        // A fixed 800 by 6000 size is measured and laid out so the RecyclerView binds a holder for
        // each row the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 6000);
        // The array has one entry for each adapter item, whether or not a holder was bound for it.
        View[] rows = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A missing holder becomes an empty View, so hasText finds nothing in it and callers
            // wait instead of failing on null.
            rows[i] = holder == null ? new View(list.getContext()) : holder.itemView;
        }
        return rows;
    }

    /** The text of a view in the row that shows the name, or null while there is no such row. */
    private static String textInRow(RecyclerView list, String name, int id) {
        // The first row showing the name is used; a view id missing from that row gives null.
        for (View row : rows(list)) {
            if (hasText(row, name)) {
                return row.findViewById(id) == null ? null : text(row, id);
            }
        }
        return null;
    }

    /** The downloads documents provider as newer Androids have it: ids such as "msf:42" and no _data column. */
    public static class DownloadsDocuments extends ContentProvider {
        /**
         * The authority the downloads documents provider registers under, which the app's document
         * handling checks for.
         */
        private static final String AUTHORITY = "com.android.providers.downloads.documents";
        /**
         * The file the last serve call handed out; query reports its name and size.
         */
        private static File served;

        /** Registers the provider as a documents provider and returns its document for the file. */
        static Uri serve(File file) {
            // Each call replaces the served file, so only the latest one is described by query.
            served = file;
            ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), DownloadsDocuments.class);
            // The provider is added to the shadow package manager and given the downloads
            // authority.
            ProviderInfo info = packages.addProviderIfNotPresent(name);
            info.authority = AUTHORITY;
            packages.addOrUpdateProvider(info);
            // The PROVIDER_INTERFACE intent filter marks it as a documents provider for the
            // platform's document-URI checks.
            packages.addIntentFilterForProvider(name, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            // Creating the provider with this info makes the content resolver send queries for the
            // authority to it.
            Robolectric.buildContentProvider(DownloadsDocuments.class).create(info);
            // The document id "msf:42" is not a number, so reading it with a numeric parse fails.
            Uri document = DocumentsContract.buildDocumentUri(AUTHORITY, "msf:42");
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(document, () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            // The supplier cannot throw checked exceptions, so a missing file is
                            // rethrown as UncheckedIOException.
                            throw new UncheckedIOException(e);
                        }
                    });
            return document;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI of this provider reports a PDF type.
            return "application/pdf";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has one row with the display name and size, whatever projection or
            // selection is asked for, and no _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{served.getName(), served.length()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, updates and deletes change nothing: null, and 0 rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ----- the backend's records -----

    private JsonObject activity(String id) {
        // Returns null when no stored activity has the id.
        return Store.find(backend.store().ecellActivities, "id", id);
    }

    private JsonObject activityNamed(String name) {
        JsonObject activity = Store.find(backend.store().ecellActivities, "name", name);
        // Fails the test with the name in its message when no stored activity has it.
        assertTrue("stored " + name, activity != null);
        return activity;
    }

    private JsonObject participant(String activityId, String userId) {
        // The activity must exist, since its _participants array is read without a null check.
        for (JsonElement participant : activity(activityId).getAsJsonArray("_participants")) {
            // user_id is compared as text, so a number in the record still matches an id given as
            // a string.
            if (userId.equals(Store.text(participant.getAsJsonObject(), "user_id"))) {
                return participant.getAsJsonObject();
            }
        }
        // Null means the user has no entry, such as after a withdrawal.
        return null;
    }

    private JsonObject submission(String activityId, String userId) {
        // Submissions are kept in one store list for all activities, so both the activity and the
        // user id must match.
        for (JsonObject submission : backend.store().ecellActivitySubmissions) {
            if (activityId.equals(Store.text(submission, "_activity_id")) && userId.equals(Store.text(submission, "_user_id"))) {
                return submission;
            }
        }
        return null;
    }
}
