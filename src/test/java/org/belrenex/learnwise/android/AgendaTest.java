package org.belrenex.learnwise.android;

import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.ecell.AgendaVideosFragment;
import org.belrenex.learnwise.android.ecell.AssignmentNotesFragment;
import org.belrenex.learnwise.android.ecell.AssignmentSubmissionFragment;
import org.belrenex.learnwise.android.ecell.ConfirmationDialog;
import org.belrenex.learnwise.android.ecell.InputValidationDialog;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.VideoPlayerStateModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Module details of an agenda item: its notes, its submissions (shared with the batch by the
 * faculty) and its videos. The course plan's row opens the screen; the plan's own call is the
 * courses area's, so the test builds the row's intent with the batch as that call answers it.
 */
public class AgendaTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    /** "Plan a campaign", the second row of batch 1's plan: an assignment with two videos. */
    private static final int PLAN_A_CAMPAIGN = 1;

    /** Signs in, then opens module details as the course plan's row does (student or faculty plan). */
    private ModuleDetailsActivity openItem(String email, int position) throws Exception {
        HomeActivity home = openHome(email);
        boolean student = STUDENT.equals(email);
        Method batch = Class.forName("backend.Courses").getDeclaredMethod("batch", Store.class, String.class);
        Method view = Class.forName("backend.Courses").getDeclaredMethod("batchView", Store.class, JsonObject.class, JsonObject.class);
        batch.setAccessible(true);
        view.setAccessible(true);
        JsonObject json = (JsonObject) view.invoke(null, backend.store(), batch.invoke(null, backend.store(), "1"),
                backend.store().userByEmail(email));
        Intent intent = new Intent(home, ModuleDetailsActivity.class);
        intent.putExtra("AGENDA_MODULE", (Parcelable) new Gson().fromJson(json,
                student ? BatchListModel.Batch.class : BatchesDataModel.Batches.class));
        intent.putExtra("mIsStudent", student);
        intent.putExtra("position", position);
        return Robolectric.buildActivity(ModuleDetailsActivity.class, intent).setup().get();
    }

    /** Taps the tab and waits for the pager to scroll to its page (drawn frame by frame) and the page's list to fill. */
    private static <T extends Fragment> T openTab(ModuleDetailsActivity activity, int index, Class<T> type, int listId) {
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(index).select();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == index * pager.getWidth() && page(activity, type) != null
                    && page(activity, type).getView() != null
                    && ((RecyclerView) page(activity, type).getView().findViewById(listId)).getChildCount() > 0;
        });
        return page(activity, type);
    }

    private static <T extends Fragment> T page(ModuleDetailsActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static <T extends Fragment> T dialog(ModuleDetailsActivity activity, String tag, Class<T> type) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private JsonObject submission() {
        return Store.find(backend.store().agendaSubmissions, "_agenda_item_id", "2");
    }

    @Test
    public void facultyReadsAndAddsNotes() throws Exception {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        AssignmentNotesFragment notes = openTab(activity, 3, AssignmentNotesFragment.class, R.id.notes_recyclerView);
        assertTrue(hasText(notes.getView(), "Bring last month's sales figures."));
        View add = activity.findViewById(R.id.fab_notes_add);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        InputValidationDialog dialog = dialog(activity, "Add_note", InputValidationDialog.class);
        type(dialog.getView(), R.id.edt_institute_one, "Plans are due on Friday.");
        click(dialog.getView(), R.id.btn_right_btn);

        waitFor(() -> hasText(notes.getView(), "Plans are due on Friday."));
        assertEquals("Note added", ShadowToast.getTextOfLatestToast());
        JsonObject note = backend.store().agendaNotes.get(backend.store().agendaNotes.size() - 1);
        assertEquals("Plans are due on Friday.", Store.text(note, "agenda_item_note"));
        assertEquals("2", Store.text(note, "_agenda_item_id"));
    }

    @Test
    public void facultySharesASubmissionWithTheBatch() throws Exception {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        AssignmentSubmissionFragment submissions = openTab(activity, 2, AssignmentSubmissionFragment.class, R.id.submission_recycler);
        View root = submissions.getView();
        assertEquals("Submission Status (1 of 1 submitted)", text(root, R.id.submission_status));
        assertTrue(hasText(root, "Siti Rahma"));

        click(root, R.id.share_with_batch);
        click(dialog(activity, "assignmentShareDialog", ConfirmationDialog.class).getView(), R.id.btn_right_btn);

        // Reloaded: the row is now a shared one, starred and without the share button.
        waitFor(() -> root.findViewById(R.id.star_icon) != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.star_icon).getVisibility());
        assertEquals(null, root.findViewById(R.id.share_with_batch));
        assertEquals("The submission is shared with the batch", ShadowToast.getTextOfLatestToast());
        assertEquals(1, submission().get("is_starred").getAsInt());
    }

    @Test
    public void studentSeesVideosWithViewCountsAndPlaysOne() throws Exception {
        ModuleDetailsActivity activity = openItem(STUDENT, PLAN_A_CAMPAIGN);
        AgendaVideosFragment videos = openTab(activity, 1, AgendaVideosFragment.class, R.id.recycler_video);
        RecyclerView list = videos.getView().findViewById(R.id.recycler_video);
        waitFor(() -> hasText(list, "1520 views") && hasText(list, "87 views"));
        assertTrue(hasText(list, "Writing a campaign brief"));

        list.getChildAt(0).findViewById(R.id.img_play_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerStateModel state = intent.getParcelableExtra("url_extra_tag");
        assertEquals("cPbrief0001", state.getVideoModel().getVideoId());
        assertEquals("1", state.getVideoMetaDetailsMap().get("batch_id"));

        // The player is the YouTube stand-in, which reports the service as missing.
        Robolectric.buildActivity(YoutubeVideoPlayerActivity.class, intent).setup();
        assertEquals("The video player could not start (SERVICE_MISSING)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNoteIsRefusedAndAWithdrawnSubmissionCannotBeShared() throws Exception {
        ModuleDetailsActivity activity = openItem(FACULTY, PLAN_A_CAMPAIGN);
        openTab(activity, 3, AssignmentNotesFragment.class, R.id.notes_recyclerView);
        activity.findViewById(R.id.fab_notes_add).performClick();
        InputValidationDialog dialog = dialog(activity, "Add_note", InputValidationDialog.class);
        type(dialog.getView(), R.id.edt_institute_one, "   ");
        click(dialog.getView(), R.id.btn_right_btn);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.current_password_error_text).getVisibility());
        assertTrue(dialog.isAdded());
        assertEquals(1, backend.store().agendaNotes.size());
        dialog.dismiss();

        View root = openTab(activity, 2, AssignmentSubmissionFragment.class, R.id.submission_recycler).getView();
        backend.store().agendaSubmissions.remove(submission());
        click(root, R.id.share_with_batch);
        click(dialog(activity, "assignmentShareDialog", ConfirmationDialog.class).getView(), R.id.btn_right_btn);
        waitFor(() -> hasText(activity.findViewById(R.id.main), "Submission not found"));
    }
}
