/*
 * Drives the app's course screens under Robolectric against a backend whose JSON store the tests
 * seed before sign-in and read afterwards. Each test opens the home screen as the student or the
 * faculty account, walks through fragments and the activities they start, and checks both the
 * views and the stored records. Network answers and screen changes are awaited through waitFor
 * conditions instead of being assumed ready. The helpers at the end carry the shared steps: the
 * join-by-UID preview, the baseline answers, a batch's student statuses read by batch id, and an
 * authenticated GET of one batch.
 */
package org.belrenex.learnwise.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

import org.belrenex.learnwise.android.activities.FacultyCoursePlanActivity;
import org.belrenex.learnwise.android.activities.FacultyCreateCoursePlanActivity;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.activities.StudentCoursePlanActivity;
import org.belrenex.learnwise.android.fcm.FcmMessagingService;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment2;
import org.belrenex.learnwise.android.fragments.BaseLineQuestionsDialog;
import org.belrenex.learnwise.android.fragments.CourseFragment;
import org.belrenex.learnwise.android.fragments.MyCoursesFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course jobs: faculty courses, my courses, joining by UID, baseline, withdraw, course plans. */
public class CoursesTest extends AppTestBase {

    /**
     * Sign-in email of the student account; the tests seed and read this account's records under
     * the store's user id "1".
     */
    private static final String STUDENT = "student@harbor-tech.example";
    /**
     * Sign-in email of the faculty account, which teaches batches and so lands on the batches tab.
     */
    private static final String FACULTY = "faculty@harbor-tech.example";

    @Test
    public void facultyCoursesShowTabsAndInstituteCoursesWithPictures() {
        // openHome signs the account in, so any store changes a test makes must come before this
        // call to be seen by the app.
        HomeActivity home = openHome(FACULTY);
        CourseFragment courses = waitForScreen(home, CourseFragment.class);

        // The all-courses page is looked up in the home activity's fragment manager, so the
        // CourseFragment's own child manager is not searched here.
        AllCoursesFragment all = waitForFragment(home.getSupportFragmentManager(), AllCoursesFragment.class);
        TabLayout tabs = courses.getView().findViewById(R.id.tab_layout);
        // The tab label carries the course count in parentheses, so the check is awaited until the
        // two seeded courses have loaded, not read straight away.
        waitFor(() -> "All courses (2)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertTrue(String.valueOf(tabs.getTabAt(1).getText()).startsWith("My batches"));
        // The faculty teaches batches, so the batches tab is preselected.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Rows come in the order the server lists the courses: the first row is Startup
        // Foundations, the second Digital Marketing Basics.
        RecyclerView list = all.getView().findViewById(R.id.all_courses_recycler_view);
        View first = rowAt(list, 0);
        assertTrue(hasText(first, "Startup Foundations"));
        // trim() lets the check ignore whitespace around the description text in the row.
        assertEquals("From an idea to the first paying customer.", text(first, R.id.tv_description).trim());
        assertTrue(hasText(rowAt(list, 1), "Digital Marketing Basics"));
        ImageView picture = (ImageView) first.findViewById(R.id.img_course);
        // The course picture counts as shown once the ImageView holds a BitmapDrawable, which
        // happens only after an image has been decoded and set.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void coursesPageRebuiltByItsPagerStillRefreshesOnPush() {
        HomeActivity home = openHome(FACULTY);
        waitForScreen(home, CourseFragment.class);
        AllCoursesFragment all = waitForFragment(home.getSupportFragmentManager(), AllCoursesFragment.class);
        // Both the view lookup and the two-row count are awaited so the first load has finished
        // before the page is detached; otherwise the later count of 3 could come from that first
        // load instead of the refresh.
        waitFor(() -> all.getView().findViewById(R.id.all_courses_recycler_view) != null
                && ((RecyclerView) all.getView().findViewById(R.id.all_courses_recycler_view)).getAdapter().getItemCount() == 2);
        // What the pager does with a page it scrolls away from and back to: the view goes, the page stays.
        all.getFragmentManager().beginTransaction().detach(all).commitNow();
        // commitNow runs the detach and attach at once, so the fragment instance is the same but
        // its view and list are new ones.
        all.getFragmentManager().beginTransaction().attach(all).commitNow();
        // deepCopy keeps the new course from sharing JSON objects with the seeded second course;
        // only its id and name are changed.
        JsonObject course = backend.store().courses.get(1).deepCopy();
        course.addProperty("id", "9");
        course.addProperty("course_name", "Pricing for Founders");
        backend.store().courses.add(course);

        // The FCM service is built and created through Robolectric and broadcastRefresh is called
        // directly, so no real push delivery is involved.
        Robolectric.buildService(FcmMessagingService.class).create().get().broadcastRefresh("A course was added");
        // The list is looked up again from all.getView() on each check because the view made by
        // attach replaced the one that existed before; the count must go from 2 to 3.
        waitFor(() -> ((RecyclerView) all.getView().findViewById(R.id.all_courses_recycler_view)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void studentSeesHerBatchesByStatus() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);

        RecyclerView list = mine.getView().findViewById(R.id.student_my_courses_recycler_view);
        // Row 0 is the batch the student is enrolled in, row 1 the batch she has only asked to
        // join.
        View enrolled = rowAt(list, 0);
        // The released batch of the closed course is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Digital Marketing Basics", text(enrolled, R.id.tv_my_course_title));
        assertEquals("Marketing Morning", text(enrolled, R.id.tv_my_batch1));
        // One enrolled student is written in the singular, "1 student".
        assertEquals("1 student", text(enrolled, R.id.tv_my_no_of_students));
        // The duration text begins with a space, and the expected value keeps it.
        assertEquals(" May 06, 2024", text(enrolled, R.id.tv_my_batch_duration));
        // The leave control marks the enrolled row; the requested row shows the withdraw control
        // instead.
        assertEquals(View.VISIBLE, enrolled.findViewById(R.id.layout_leave_batch).getVisibility());
        View requested = rowAt(list, 1);
        assertEquals("Marketing Weekend", text(requested, R.id.tv_my_batch1));
        assertEquals(View.VISIBLE, requested.findViewById(R.id.layout_withdraw).getVisibility());
    }

    @Test
    public void joinByUidShowsBatchAndAllCoursesThenJoins() {
        // Saved baseline answers are seeded for user "1" before sign-in, so, unlike the baseline
        // tests, tapping attend goes on to the join without the questionnaire.
        backend.store().userById("1").add("_baseline_answers", new JsonParser().parse("{\"1\":\"6\",\"2\":\"3\"}"));
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);

        // The UID is typed in lower case without dashes; the preview shows it in upper case with
        // dashes, "strt24pm0002" becoming "STRT-24PM-0002".
        AllCoursesFragment2 preview = preview(home, mine, "strt24pm0002");
        View view = preview.getView();
        assertEquals("Founders Evening", text(view, R.id.tv_screen_title));
        assertEquals("STRT-24PM-0002", text(view, R.id.batch_uid));
        assertEquals("Startup Foundations", text(view, R.id.tv_course_title));
        // With no students the count uses the plural, "0 students enrolled".
        assertEquals("0 students enrolled", text(view, R.id.tv_no_of_students));
        assertEquals("Jun 03, 2024", text(view, R.id.batch_duration));
        RecyclerView all = view.findViewById(R.id.all_courses_recycler_view);
        // The preview also holds the all-courses list under the batch; its second row is the other
        // course.
        assertTrue(hasText(rowAt(all, 1), "Digital Marketing Basics"));

        click(view, R.id.attending);
        // Joining replaces the preview with My courses again, so a fresh MyCoursesFragment is
        // fetched instead of reusing the earlier one.
        MyCoursesFragment back = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        waitFor(() -> hasText(home.getWindow().getDecorView(), "You have joined Founders Evening."));
        // students(2) reads batch id 2, where user "1" now has the status value "2".
        assertEquals("2", students(2).get("1").getAsString());
        RecyclerView list = back.getView().findViewById(R.id.student_my_courses_recycler_view);
        // The newly joined batch is listed first in My courses.
        assertTrue(hasText(rowAt(list, 0), "Founders Evening"));
    }

    @Test
    public void baselineQuestionnaireIsAnsweredBeforeJoining() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        AllCoursesFragment2 preview = preview(home, mine, "STRT-24PM-0002");

        click(preview.getView(), R.id.attending);
        BaseLineQuestionsDialog baseline = waitForFragment(home.getSupportFragmentManager(), BaseLineQuestionsDialog.class);
        Dialog dialog = baseline.getDialog();
        // Question two is awaited because the questions load after the dialog opens; once it has
        // text, both questions are filled.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.questionTwo)).getText().length() > 0);
        // The app puts the question's number and a dot in front of its text.
        assertEquals("1.How ready do you feel to start a venture, from 0 to 10?",
                ((TextView) dialog.findViewById(R.id.questionOne)).getText().toString());
        answerBaseline(dialog);

        waitFor(() -> "Thank you, your response has been recorded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject answers = backend.store().userById("1").getAsJsonObject("_baseline_answers");
        // The seek bar's 7 is stored as the text "7" for question 1, and the third priority choice
        // (list index 2) is stored as "3" for question 2.
        assertEquals("7", answers.get("1").getAsString());
        assertEquals("3", answers.get("2").getAsString());
        // The join happens only after the answers are saved, so the student's entry in batch 2 is
        // awaited instead of checked at once.
        waitFor(() -> students(2).has("1"));
        assertEquals("2", students(2).get("1").getAsString());
    }

    @Test
    public void baselineQuestionnaireStaysWhenTheScreenTurns() {
        HomeActivity home = openHome(STUDENT);
        AllCoursesFragment2 preview = preview(home, waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class), "STRT-24PM-0002");
        click(preview.getView(), R.id.attending);
        waitForFragment(home.getSupportFragmentManager(), BaseLineQuestionsDialog.class);
        // recreate() rebuilds the home activity as a configuration change does; the dialog
        // fragment is restored by the fragment manager, so it is looked up again in the new
        // activity's manager.
        HomeActivity turned = controller.recreate().get();

        BaseLineQuestionsDialog baseline = waitForFragment(turned.getSupportFragmentManager(), BaseLineQuestionsDialog.class);
        Dialog dialog = baseline.getDialog();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.questionTwo)).getText().length() > 0);
        answerBaseline(dialog);

        waitFor(() -> "Thank you, your response has been recorded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The answer given after the recreation is stored just as it is without one.
        assertEquals("3", backend.store().userById("1").getAsJsonObject("_baseline_answers").get("2").getAsString());
    }

    @Test
    public void joinFromTheTopFieldShowsTheBatchTypedThereWhileTheListFieldHoldsAnother() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        waitFor(() -> mine.getView().findViewById(R.id.ll_join_my_course).getVisibility() == View.VISIBLE);
        // The list's join field gets one UID and the top field another, so the test can tell which
        // field the top button reads.
        type(mine.getView(), R.id.batch_uid_my_course, "DMKT-24WE-0003");
        type(mine.getView(), R.id.et_batch_uid, "STRT-24PM-0002");
        // btn_join belongs to the top field; the preview must show the batch typed there, not the
        // one in the list field.
        mine.getView().findViewById(R.id.btn_join).performClick();

        AllCoursesFragment2 preview = waitForFragment(home.getSupportFragmentManager(), AllCoursesFragment2.class);
        waitFor(() -> text(preview.getView(), R.id.tv_course_title).length() > 0);
        assertEquals("STRT-24PM-0002", text(preview.getView(), R.id.batch_uid));
        assertEquals("Founders Evening", text(preview.getView(), R.id.tv_screen_title));
    }

    @Test
    public void baselineQuestionnaireWithOneQuestionShowsIt() {
        // Removing the second question before sign-in makes the server send only one.
        backend.store().baselineQuestions.remove(1);
        HomeActivity home = openHome(STUDENT);
        AllCoursesFragment2 preview = preview(home, waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class), "STRT-24PM-0002");

        click(preview.getView(), R.id.attending);
        Dialog dialog = waitForFragment(home.getSupportFragmentManager(), BaseLineQuestionsDialog.class).getDialog();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.questionOne)).getText().length() > 0);
        assertEquals("1.How ready do you feel to start a venture, from 0 to 10?",
                ((TextView) dialog.findViewById(R.id.questionOne)).getText().toString());
        // The second question's view stays blank when no second question comes.
        assertEquals("", ((TextView) dialog.findViewById(R.id.questionTwo)).getText().toString());
    }

    @Test
    public void studentWithdrawsHerJoinRequest() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        RecyclerView list = mine.getView().findViewById(R.id.student_my_courses_recycler_view);

        // Row 1 is the requested batch, the only row with a withdraw button.
        rowAt(list, 1).findViewById(R.id.withdraw).performClick();
        // ShadowDialog.getLatestDialog returns the most recently shown dialog, here the withdraw
        // confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Withdraw from this batch?", ((TextView) confirm.findViewById(R.id.reopen_text)).getText().toString());
        confirm.findViewById(R.id.btn_reopen_batch_yes).performClick();

        // Withdrawing sets user "1"'s status in batch 3 to "3".
        waitFor(() -> "3".equals(students(3).get("1").getAsString()));
        // The adapter is checked for null because the list may be given a new adapter when it
        // reloads; the one remaining row is the enrolled batch.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(hasText(rowAt(list, 0), "Marketing Morning"));
    }

    @Test
    public void studentCoursePlanOpensModuleDetails() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        rowAt((RecyclerView) mine.getView().findViewById(R.id.student_my_courses_recycler_view), 0)
                .findViewById(R.id.rl_batch).performClick();

        // Robolectric only records started activities, so the plan screen is built from the intent
        // that started() reads and checks.
        StudentCoursePlanActivity plan = Robolectric.buildActivity(StudentCoursePlanActivity.class,
                started(home, StudentCoursePlanActivity.class)).setup().get();
        RecyclerView items = plan.findViewById(R.id.course_plan_recyclerview);
        View module = rowAt(items, 0);
        assertEquals("Audiences and channels", text(module, R.id.module));
        assertEquals("May 06, 2024", text(module, R.id.date_course_plan));
        assertEquals("Room 12", text(module, R.id.location));
        // The enrolled batch's plan has four items, the first being the audiences module.
        assertEquals(4, items.getAdapter().getItemCount());

        module.findViewById(R.id.moduleNameLayout).performClick();
        // The module's details are built the same way, from the next intent the plan activity
        // started.
        ModuleDetailsActivity details = Robolectric.buildActivity(ModuleDetailsActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        assertEquals("Audiences and channels", text(details.getWindow().getDecorView(), R.id.tv_moduleName));
        TabLayout tabs = details.findViewById(R.id.main_tab);
        // A module's details have three tabs; a lesson's have two, as the faculty test below
        // shows.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Description", tabs.getTabAt(0).getText().toString());
        assertEquals("Submission", tabs.getTabAt(1).getText().toString());
        assertEquals("Notes", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void facultyClosesAgendaItemWithRatingAndDatesIt() throws Exception {
        HomeActivity home = openHome(FACULTY);
        // The batches tab starts the plan with the batch as the server lists it.
        BatchesDataModel.Batches batch = new Gson().fromJson(servedBatch("1"), BatchesDataModel.Batches.class);
        // servedBatch returns the server's batch JSON, and Gson turns it into the model the plan
        // screen receives in the "batchDetails" extra.
        FacultyCoursePlanActivity plan = Robolectric.buildActivity(FacultyCoursePlanActivity.class,
                new Intent(home, FacultyCoursePlanActivity.class).putExtra("batchDetails", batch)).setup().get();
        RecyclerView items = plan.findViewById(R.id.course_plan_recyclerview);
        View review = rowAt(items, 3);
        assertEquals("Campaign review", text(review, R.id.module));
        // An item without a date shows the "SELECT DATE" prompt.
        assertEquals("SELECT DATE", text(review, R.id.date));

        review.findViewById(R.id.close_module).performClick();
        // The close button first asks for confirmation; after yes, the latest dialog is the close
        // form with its rating bar.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog close = ShadowDialog.getLatestDialog();
        close.findViewById(R.id.btn_submit_new).performClick();
        // Submitting with no rating shows this toast, so only the second submit reaches the
        // server.
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        ((RatingBar) close.findViewById(R.id.close_batch_rating_bar_new)).setRating(4);
        ((TextView) close.findViewById(R.id.close_batch_comment_new)).setText("Strong results");
        close.findViewById(R.id.btn_submit_new).performClick();

        JsonObject item = backend.store().agendaItems.get(3);
        // Today's date in the store's yyyy-MM-dd form; closing an item gives it today as its date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Waiting on item_date ensures the server has stored the close before its other fields are
        // checked.
        waitFor(() -> today.equals(Store.text(item, "item_date")));
        assertEquals(1, item.get("is_closed").getAsInt());
        assertEquals(4, item.get("rating").getAsInt());
        assertEquals("Strong results", item.get("_comments").getAsString());
        // The list is rebuilt once the dated item comes back.
        waitFor(() -> shownRow(items, 3) != null
                && shownRow(items, 3).findViewById(R.id.ratingLayout).getVisibility() == View.VISIBLE);
        assertEquals(4f, ((RatingBar) rowAt(items, 3).findViewById(R.id.close_module_rating_bar)).getRating(), 0f);

        // A lesson's details have no submission tab.
        rowAt(items, 2).findViewById(R.id.module_layout).performClick();
        ModuleDetailsActivity details = Robolectric.buildActivity(ModuleDetailsActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        TabLayout tabs = details.findViewById(R.id.main_tab);
        // The lesson at row 2 has only two tabs, with Notes at index 1.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Notes", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void createdBatchPlanStartsOnBatchStartDate() throws Exception {
        HomeActivity home = openHome(FACULTY);
        // Creating a batch starts the plan with the batch the server answered.
        BatchListModel.Batch batch = new Gson().fromJson(servedBatch("2"), BatchListModel.Batch.class);
        // The "caller" extra set to "create" opens the plan in the mode used right after a batch
        // is created.
        FacultyCreateCoursePlanActivity plan = Robolectric.buildActivity(FacultyCreateCoursePlanActivity.class,
                new Intent(home, FacultyCreateCoursePlanActivity.class).putExtra("batchDetails", batch)
                        .putExtra("caller", "create")).setup().get();

        // The wait ends once the fifth stored agenda item carries the date the test expects as
        // batch 2's start.
        waitFor(() -> "2024-06-03".equals(Store.text(backend.store().agendaItems.get(4), "item_date")));
        RecyclerView items = plan.findViewById(R.id.course_plan_recyclerview);
        assertEquals("Finding a problem worth solving", text(rowAt(items, 0), R.id.module));
        assertEquals("Jun 03, 2024", text(rowAt(items, 0), R.id.date));
        // Batch 2's plan has three items, the first being the problem-finding module.
        assertEquals(3, items.getAdapter().getItemCount());

        click(plan.getWindow().getDecorView(), R.id.finish);
        // Finishing the plan starts HomeActivity with the "caller" extra "Create Batch".
        Intent next = shadowOf(plan).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Create Batch", next.getStringExtra("caller"));
    }

    @Test
    public void unknownOrClosedUidShowsServerError() {
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);
        // The join button is looked up once; the same view is then checked for enabled and
        // disabled as the field changes.
        View join = mine.getView().findViewById(R.id.join_button_my_course);

        waitFor(() -> mine.getView().findViewById(R.id.ll_join_my_course).getVisibility() == View.VISIBLE);
        // An unknown UID typed without dashes appears dashed in the server's error text.
        type(mine.getView(), R.id.batch_uid_my_course, "ZZZZ0000ZZZZ");
        assertTrue(join.isEnabled());
        join.performClick();
        waitFor(() -> hasText(home.getWindow().getDecorView(), "Error: Batch ZZZZ-0000-ZZZZ not found"));

        // A UID of a closed batch gets its own error, and the screen stays on My courses.
        type(mine.getView(), R.id.batch_uid_my_course, "STRT-24SP-0004");
        join.performClick();
        waitFor(() -> hasText(home.getWindow().getDecorView(), "Error: This batch is closed and takes no new students."));
        // current(home) gives the shown screen fragment, whose frame_container must still hold
        // MyCoursesFragment after both errors.
        assertTrue(current(home).getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof MyCoursesFragment);

        type(mine.getView(), R.id.batch_uid_my_course, "");
        // An empty field disables the join button.
        assertFalse(join.isEnabled());
    }

    @Test
    public void blockedStudentIsRefusedTheJoin() {
        // Batch id 2, at index 1, gets user "1" with the status "4" before sign-in; the join must
        // then be refused.
        backend.store().batches.get(1).getAsJsonObject("_students").addProperty("1", "4");
        // Saved baseline answers keep the questionnaire from opening, so attending goes straight
        // to the refused join.
        backend.store().userById("1").add("_baseline_answers", new JsonParser().parse("{\"1\":\"6\",\"2\":\"3\"}"));
        HomeActivity home = openHome(STUDENT);
        MyCoursesFragment mine = waitForFragment(home.getSupportFragmentManager(), MyCoursesFragment.class);

        click(preview(home, mine, "STRT-24PM-0002").getView(), R.id.attending);
        waitFor(() -> hasText(home.getWindow().getDecorView(), "You are blocked from this batch."));
        // The refused join leaves the seeded status "4" unchanged.
        assertEquals("4", students(2).get("1").getAsString());
    }

    // ----- helpers -----

    /** Rates 7, picks the third priority and submits the questionnaire. */
    private static void answerBaseline(Dialog dialog) {
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(7);
        // Tapping the priority field opens an AlertDialog list of choices.
        dialog.findViewById(R.id.priority_values).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // clickOnItem(2) picks the third choice, whose label is checked below and stored as "3".
        shadowOf(choices).clickOnItem(2);
        // button1 is the dialog's positive button, which confirms the choice.
        click(choices.getWindow().getDecorView(), android.R.id.button1);
        assertEquals("Learn the basics", ((TextView) dialog.findViewById(R.id.priority_values)).getText().toString());
        // Submit is tapped only after both answers are set.
        dialog.findViewById(R.id.submit).performClick();
    }

    /** Types the UID into My courses' join field, taps Join and waits for the batch preview. */
    private AllCoursesFragment2 preview(HomeActivity home, MyCoursesFragment mine, String uid) {
        // The join row is awaited because it becomes visible only after My courses has loaded.
        waitFor(() -> mine.getView().findViewById(R.id.ll_join_my_course).getVisibility() == View.VISIBLE);
        type(mine.getView(), R.id.batch_uid_my_course, uid);
        click(mine.getView(), R.id.join_button_my_course);
        AllCoursesFragment2 preview = waitForFragment(home.getSupportFragmentManager(), AllCoursesFragment2.class);
        // A non-empty course title shows that the preview's batch data has arrived.
        waitFor(() -> text(preview.getView(), R.id.tv_course_title).length() > 0);
        return preview;
    }

    private JsonObject students(int batchId) {
        // Batch ids map to list positions as id minus one, so students(2) reads batches.get(1);
        // this holds only while the store lists batches by id from 1.
        return backend.store().batches.get(batchId - 1).getAsJsonObject("_students");
    }

    /** The batch as GET batches/{id} gives it to the signed-in user. */
    private String servedBatch(String id) throws Exception {
        // The request goes to the backend's own URL with the signed-in user's token, as the app
        // sends it.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "batches/" + id).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + pref("user_token"));
        // getInputStream throws on an error status, so a failed fetch ends the test with that
        // exception; try-with-resources closes the reader.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the data.batch object is kept, turned back into a JSON string for Gson to read
            // into either batch model.
            return new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("data").get("batch").toString();
        }
    }

    private static Intent started(HomeActivity home, Class<?> type) {
        // lastStarted gives the intent the home activity started last; the check makes sure it
        // targets the expected activity before it is built.
        Intent intent = lastStarted(home);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
