/*
 * Drives the module-details screen of one agenda item under Robolectric, against the backend the
 * base class starts, as the student and as the faculty. Each test first calls openItem, which
 * signs in, walks the home screen to batch 1's course plan and builds the details activity from
 * the intent the plan row starts. openTab then selects a tab and waits for its page, and dialog
 * waits for a tagged dialog fragment. Results are checked on screen and in the backend's store,
 * whose agenda notes and submissions lists the tests read and, in one case, edit before acting.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.FacultyCoursePlanActivity;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.activities.StudentCoursePlanActivity;
import org.belrenex.learnwise.android.ecell.AgendaVideosFragment;
import org.belrenex.learnwise.android.ecell.AssignmentNotesFragment;
import org.belrenex.learnwise.android.ecell.AssignmentSubmissionFragment;
import org.belrenex.learnwise.android.ecell.ConfirmationDialog;
import org.belrenex.learnwise.android.ecell.InputValidationDialog;
import org.belrenex.learnwise.android.fragments.FacultyMyBatchesFragment;
import org.belrenex.learnwise.android.fragments.MyCoursesFragment;
import org.belrenex.learnwise.android.models.VideoPlayerStateModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Module details of an agenda item: its notes, its submissions (shared with the batch by the
 * faculty) and its videos, opened from the course plan's row as the student or the faculty reaches it.
 */
public class AgendaTest extends AppTestBase {

    /**
     * openItem tells the roles apart only by comparing with the student address, so any other
     * value takes the faculty path.
     */
    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    /** "Plan a campaign", the second row of batch 1's plan: an assignment with two videos. */
    private static final int PLAN_A_CAMPAIGN = 1;

    /** Signs in and opens the row of batch 1's course plan, as the student or the faculty reaches it. */
    private ModuleDetailsActivity openItem(String email, int position) {
        // openHome stores the login state and returns the home activity; the two branches below
        // differ only in which list, row, plan activity and row layout lead to the course plan.
        HomeActivity home = openHome(email);
        AppCompatActivity plan;
        int rowLayout;
        if (STUDENT.equals(email)) {
            // My courses → the batch's card → its course plan.
            MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
            // Row 0 of My courses is taken as batch 1's card; rowAt scrolls to it and waits until
            // it is bound, and clicking its batch layout records a start of the student course
            // plan.
            rowAt((RecyclerView) mine.getView().findViewById(R.id.student_my_courses_recycler_view), 0)
                    .findViewById(R.id.rl_batch).performClick();
            // Robolectric only records started activities, so the plan is built by hand from the
            // intent the home recorded, and setup runs it up to resumed.
            plan = Robolectric.buildActivity(StudentCoursePlanActivity.class, lastStarted(home)).setup().get();
            // The clickable area inside a plan row has a different id per role, so it is kept here
            // for the shared click below.
            rowLayout = R.id.moduleNameLayout;
        } else {
            // My batches → the course card's first batch (Marketing Morning) → its upcoming module: the course plan.
            FacultyMyBatchesFragment batches = waitForFragment(home.getSupportFragmentManager(), FacultyMyBatchesFragment.class);
            // The course card sits at adapter position 1 of My batches; its batch children are
            // plain views inside ll_batchList, so the first is taken by child index.
            View card = rowAt((RecyclerView) batches.getView().findViewById(R.id.faculty_my_batches_recycler_view), 1);
            ((ViewGroup) card.findViewById(R.id.ll_batchList)).getChildAt(0)
                    .findViewById(R.id.upcoming_module_layout).performClick();
            plan = Robolectric.buildActivity(FacultyCoursePlanActivity.class, lastStarted(home)).setup().get();
            rowLayout = R.id.module_layout;
        }
        // position counts plan rows from 0, so PLAN_A_CAMPAIGN (1) is the second row; its click
        // starts ModuleDetailsActivity, whose intent is read off the plan activity.
        rowAt((RecyclerView) plan.findViewById(R.id.course_plan_recyclerview), position).findViewById(rowLayout).performClick();
        return Robolectric.buildActivity(ModuleDetailsActivity.class, shadowOf(plan).getNextStartedActivity()).setup().get();
    }

    /** Taps the tab and waits for the pager to scroll to its page (drawn frame by frame) and the page's list to fill. */
    private static <T extends Fragment> T openTab(ModuleDetailsActivity activity, int index, Class<T> type, int listId) {
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(index).select();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Each pass steps the pager's scroller by hand, so the page counts as reached once scrollX
        // equals index times the page width: on a pager 480 wide, tab 3 is reached at 1440.
        waitFor(() -> {
            pager.computeScroll();
            T page = find(activity.getSupportFragmentManager(), type);
            return pager.getScrollX() == index * pager.getWidth() && page != null
                    && ((RecyclerView) page.getView().findViewById(listId)).getChildCount() > 0;
        });
        // The page is looked up again here because the one found inside the lambda cannot leave
        // the callable.
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Waits until the fragment with the tag is added and has built its view, so callers can reach
     * its buttons; waitFor fails the test after 30 s.
     */
    private static <T extends Fragment> T dialog(ModuleDetailsActivity activity, String tag, Class<T> type) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * The store's submission for agenda item 2, the item behind PLAN_A_CAMPAIGN; tests read its
     * is_starred value or remove it.
     */
    private JsonObject submission() {
        return Store.find(backend.store().agendaSubmissions, "_agenda_item_id", "2");
    }

    @Test
    public void facultyReadsAndAddsNotes() {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        // Tab 3 is the notes page; openTab also waits for at least one note row, so the seeded
        // note is bound before the text check.
        AssignmentNotesFragment notes = openTab(activity, 3, AssignmentNotesFragment.class, R.id.notes_recyclerView);
        assertTrue(hasText(notes.getView(), "Bring last month's sales figures."));
        View add = activity.findViewById(R.id.fab_notes_add);
        assertEquals(View.VISIBLE, add.getVisibility());

        // The add button opens the input dialog tagged Add_note; its right button submits the
        // typed text.
        add.performClick();
        InputValidationDialog dialog = dialog(activity, "Add_note", InputValidationDialog.class);
        type(dialog.getView(), R.id.edt_institute_one, "Plans are due on Friday.");
        click(dialog.getView(), R.id.btn_right_btn);

        // The list only changes after the backend replies, so the new text is waited for before
        // the toast and store are read; the newest note is the last element of agendaNotes.
        waitFor(() -> hasText(notes.getView(), "Plans are due on Friday."));
        assertEquals("Note added", ShadowToast.getTextOfLatestToast());
        JsonObject note = backend.store().agendaNotes.get(backend.store().agendaNotes.size() - 1);
        assertEquals("Plans are due on Friday.", Store.text(note, "agenda_item_note"));
        assertEquals("2", Store.text(note, "_agenda_item_id"));
    }

    @Test
    public void facultySharesASubmissionWithTheBatch() {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        // Tab 2 lists submissions; its status line counts submitted against expected, here 1 of 1.
        AssignmentSubmissionFragment submissions = openTab(activity, 2, AssignmentSubmissionFragment.class, R.id.submission_recycler);
        View root = submissions.getView();
        assertEquals("Submission Status (1 of 1 submitted)", text(root, R.id.submission_status));
        assertTrue(hasText(root, "Siti Rahma"));

        // Sharing asks for confirmation first, so only the right button of the
        // assignmentShareDialog sends it.
        click(root, R.id.share_with_batch);
        click(dialog(activity, "assignmentShareDialog", ConfirmationDialog.class).getView(), R.id.btn_right_btn);

        // Reloaded: the row is now a shared one, starred and without the share button.
        waitFor(() -> root.findViewById(R.id.star_icon) != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.star_icon).getVisibility());
        assertEquals(null, root.findViewById(R.id.share_with_batch));
        assertEquals("The submission is shared with the batch", ShadowToast.getTextOfLatestToast());
        // The store records the share as is_starred set to 1 on the submission.
        assertEquals(1, submission().get("is_starred").getAsInt());
    }

    @Test
    public void studentSeesVideosWithViewCountsAndPlaysOne() {
        ModuleDetailsActivity activity = openItem(STUDENT, PLAN_A_CAMPAIGN);
        AgendaVideosFragment videos = openTab(activity, 1, AgendaVideosFragment.class, R.id.recycler_video);
        RecyclerView list = videos.getView().findViewById(R.id.recycler_video);
        // View counts can fill in after openTab has seen the first rows, so both counts are waited
        // for separately.
        waitFor(() -> hasText(list, "1520 views") && hasText(list, "87 views"));
        assertTrue(hasText(list, "Writing a campaign brief"));

        // The play button of row 0 starts the player with a parcelable state under url_extra_tag,
        // carrying the video id and batch 1's id in its meta map.
        list.getChildAt(0).findViewById(R.id.img_play_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerStateModel state = intent.getParcelableExtra("url_extra_tag");
        assertEquals("cPbrief0001", state.getVideoModel().getVideoId());
        assertEquals("1", state.getVideoMetaDetailsMap().get("batch_id"));

        // The player is the YouTube stand-in, which reports the service as missing.
        Robolectric.buildActivity(YoutubeVideoPlayerActivity.class, intent).setup();
        // Setting the player up runs its start, whose failure shows only as a toast, checked here
        // by exact text.
        assertEquals("The video player could not start (SERVICE_MISSING)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNoteIsRefusedAndAWithdrawnSubmissionCannotBeShared() {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        openTab(activity, 3, AssignmentNotesFragment.class, R.id.notes_recyclerView);
        activity.findViewById(R.id.fab_notes_add).performClick();
        InputValidationDialog dialog = dialog(activity, "Add_note", InputValidationDialog.class);
        // A text of only spaces is refused: the dialog shows its error text, stays added, and the
        // store still holds its single seeded note.
        type(dialog.getView(), R.id.edt_institute_one, "   ");
        click(dialog.getView(), R.id.btn_right_btn);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.current_password_error_text).getVisibility());
        assertTrue(dialog.isAdded());
        assertEquals(1, backend.store().agendaNotes.size());
        // Dismissed by hand, because a refused note leaves the dialog open over the next tab.
        dialog.dismiss();

        View root = openTab(activity, 2, AssignmentSubmissionFragment.class, R.id.submission_recycler).getView();
        // The submission is removed from the store after the page has loaded it, so the row still
        // offers sharing while the backend no longer has it; the reply's message is searched for
        // anywhere under the activity's main view.
        backend.store().agendaSubmissions.remove(submission());
        click(root, R.id.share_with_batch);
        click(dialog(activity, "assignmentShareDialog", ConfirmationDialog.class).getView(), R.id.btn_right_btn);
        waitFor(() -> hasText(activity.findViewById(R.id.main), "Submission not found"));
    }
}
