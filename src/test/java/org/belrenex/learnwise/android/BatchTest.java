/*
 * Exercises the batch screens end to end under Robolectric: the faculty's My batches tab,
 * creating, copying, editing, closing, deleting, reopening and restoring batches, editing agenda
 * items from the course plan, and the student's view of a course's batches. Every test signs in
 * with openHome, then walks to a screen through helpers that each wait for the previous step
 * (courseHome, tab, myBatches, openBatch, coursePlan, studentCourses, courseBatches, copyScreen,
 * createScreen). Any started activity is built from the intent the launching screen recorded.
 * Assertions read views laid out by hand so that list rows exist, and the backend's store, which
 * some tests change before signing in to set up a case.
 */
package org.belrenex.learnwise.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import org.belrenex.learnwise.android.activities.CopyBatchActivity;
import org.belrenex.learnwise.android.activities.CreateBatchActivity;
import org.belrenex.learnwise.android.activities.EditBatchModuleActivity;
import org.belrenex.learnwise.android.activities.FacultyAllClosedBatchesActivity;
import org.belrenex.learnwise.android.activities.FacultyAllDeletedBatchesActivity;
import org.belrenex.learnwise.android.activities.FacultyCoursePlanActivity;
import org.belrenex.learnwise.android.activities.ModuleDetailsActivity;
import org.belrenex.learnwise.android.activities.FacultyCreateCoursePlanActivity;
import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.activities.StudentAllBatchesActivity;
import org.belrenex.learnwise.android.ecell.AssignmentDescriptionFragment;
import org.belrenex.learnwise.android.ecell.DatePickerFragment;
import org.belrenex.learnwise.android.ecell.RetryDialogFragment;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment;
import org.belrenex.learnwise.android.fragments.AllCoursesFragment2;
import org.belrenex.learnwise.android.fragments.CourseContainerFragment;
import org.belrenex.learnwise.android.fragments.CourseFragment;
import org.belrenex.learnwise.android.fragments.CourseHomeFragment;
import org.belrenex.learnwise.android.fragments.FacultyMyBatchesFragment;
import org.belrenex.learnwise.android.fragments.MyCoursesFragment;
import org.belrenex.learnwise.android.fragments.StudentListFragment;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.belrenex_foundation.learnwise.android.R;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The batch jobs: the faculty's batches and their changes, and the student's batches of a course. */
public class BatchTest extends AppTestBase {

    /**
     * Which screens a test reaches depends only on which of these accounts openHome signs in with.
     */
    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    // ----- helpers -----

    /** The faculty's home tabs, once the pager is built. */
    private static CourseHomeFragment courseHome(HomeActivity home) {
        // The faculty home first shows CourseFragment; its nested frame holds CourseHomeFragment,
        // which counts as ready only once the tab strip has both of its tabs.
        CourseFragment courses = waitForScreen(home, CourseFragment.class);
        waitFor(() -> courses.getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof CourseHomeFragment
                && ((TabLayout) courses.getView().findViewById(R.id.tab_layout)).getTabCount() == 2);
        return (CourseHomeFragment) courses.getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Waits until a page of the type exists among the course home's children and has its view,
     * then returns it.
     */
    private static <T extends Fragment> T tab(CourseHomeFragment courseHome, Class<T> type) {
        waitFor(() -> child(courseHome, type) != null && child(courseHome, type).getView() != null);
        return child(courseHome, type);
    }

    /**
     * Searches only the direct child fragments of the course home and returns the first of the
     * type, or null when none is added yet.
     */
    private static <T extends Fragment> T child(CourseHomeFragment courseHome, Class<T> type) {
        for (Fragment fragment : courseHome.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Login as faculty → the "My batches" tab, once its course cards are shown. */
    private FacultyMyBatchesFragment myBatches(HomeActivity home) {
        // A child count above zero means the adapter has bound at least one course card after the
        // backend's reply.
        FacultyMyBatchesFragment batches = tab(courseHome(home), FacultyMyBatchesFragment.class);
        waitFor(() -> list(batches.getView(), R.id.faculty_my_batches_recycler_view).getChildCount() > 0);
        return batches;
    }

    /** The view, measured and laid out so that list rows exist. */
    private static <T extends View> T laidOut(T view) {
        // Robolectric lays nothing out on its own, so an exact 800 by 4000 pass makes a list bind
        // the rows that fit; rows beyond 4000 pixels are not bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 4000);
        return view;
    }

    private static RecyclerView list(View root, int id) {
        return laidOut((RecyclerView) root.findViewById(id));
    }

    /** Picks a day in the date picker that the field opened, as the picker reports it. */
    private static void pickDate(AppCompatActivity activity, int field, String tag, Calendar day) {
        // Clicks the field to open its picker fragment, then calls onDateSet directly; MONTH is
        // passed zero-based, as Calendar holds it and as the date-set callback takes it.
        click(activity.findViewById(android.R.id.content), field);
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        picker.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
    }

    /**
     * A day the given number of days from now, keeping the current time of day; inDays(7) on the
     * 1st of a month gives the 8th.
     */
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String ymd(Calendar day) {
        // Formats as year-month-day with the month moved from Calendar's zero-based value to
        // one-based: MONTH 0 and day 5 give 01 and 05 after the year, the form the store's date
        // fields are compared in.
        return String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /** The newest dialog that is not a date picker or a screen's progress dialog, once shown. */
    private static AlertDialog alert() {
        // getLatestAlertDialog also returns date pickers and progress dialogs, both AlertDialog
        // subclasses, so the wait goes on until the newest one is of neither type and is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog)
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The batch's view on its course card in My batches, or null when it is not listed. */
    private static View openBatch(FacultyMyBatchesFragment batches, String name) {
        // Each course card holds its batches in ll_batchList; a match counts only on a card whose
        // card_view is visible, so a hidden card that still lists the batch gives null.
        RecyclerView cards = list(batches.getView(), R.id.faculty_my_batches_recycler_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View found = findRow(cards.getChildAt(i).findViewById(R.id.ll_batchList), name);
            if (found != null && cards.getChildAt(i).findViewById(R.id.card_view).getVisibility() == View.VISIBLE) return found;
        }
        return null;
    }

    /** My batches → the batch's upcoming module: its course plan, as the app starts it. */
    private FacultyCoursePlanActivity coursePlan(HomeActivity home, String batchName) {
        // The batch must be listed, since openBatch's result is used without a null check; its
        // upcoming-module click records a start of the faculty course plan.
        openBatch(myBatches(home), batchName).findViewById(R.id.upcoming_module_layout).performClick();
        return Robolectric.buildActivity(FacultyCoursePlanActivity.class, lastStarted(home)).setup().get();
    }

    /** Login as student → My courses → join by a batch's UID: the batch preview with all courses. */
    private AllCoursesFragment2 studentCourses(HomeActivity home) {
        // The student's home screen is a CourseContainerFragment, whose nested frame first holds
        // My courses; the join row must be visible before the UID can be typed.
        CourseContainerFragment container = (CourseContainerFragment) current(home);
        waitFor(() -> container.getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof MyCoursesFragment
                && container.getView().findViewById(R.id.ll_join_my_course).getVisibility() == View.VISIBLE);
        View myCourses = container.getChildFragmentManager().findFragmentById(R.id.frame_container).getView();
        // Joining by a batch UID switches the nested frame to AllCoursesFragment2; the helper then
        // waits for exactly two course rows.
        type(myCourses, R.id.batch_uid_my_course, "STRT-24PM-0002");
        click(myCourses, R.id.join_button_my_course);
        waitFor(() -> container.getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof AllCoursesFragment2
                && container.getChildFragmentManager().findFragmentById(R.id.frame_container).getView() != null);
        AllCoursesFragment2 courses = (AllCoursesFragment2) container.getChildFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> list(courses.getView(), R.id.all_courses_recycler_view).getChildCount() == 2);
        return courses;
    }

    /** … → the course's card: its batches, as the app starts the screen. */
    private StudentAllBatchesActivity courseBatches(HomeActivity home, AllCoursesFragment2 courses, String courseName) {
        // Clicking the course row starts StudentAllBatchesActivity; its layout turns visible once
        // the batches load, and the header's course name confirms which course opened.
        rowWith(list(courses.getView(), R.id.all_courses_recycler_view), courseName).performClick();
        StudentAllBatchesActivity batches = Robolectric.buildActivity(StudentAllBatchesActivity.class,
                lastStarted(home)).setup().get();
        waitFor(() -> batches.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals(courseName, text(batches.findViewById(android.R.id.content), R.id.tv_courseName));
        return batches;
    }

    private static RecyclerView batchRows(StudentAllBatchesActivity batches) {
        return list(batches.findViewById(android.R.id.content), R.id.recyclerView_allBatches);
    }

    /** Taps the view in the newest dialog, as its buttons answer. */
    private static void inDialog(int id) {
        // The custom dialogs here are not AlertDialogs, so the newest dialog of any kind is taken;
        // idling the main looper then runs what the click posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of an alert dialog and runs what it posts on the main looper.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Faculty → All courses → the course's card: the copy-or-create screen the app starts. */
    private CopyBatchActivity copyScreen(HomeActivity home, String courseName) {
        // Tab 0 holds AllCoursesFragment and is selected explicitly; the course's row may appear
        // only after the list loads, so findRow is polled before the click.
        CourseHomeFragment courseHome = courseHome(home);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(0).select();
        AllCoursesFragment all = tab(courseHome, AllCoursesFragment.class);
        waitFor(() -> findRow(list(all.getView(), R.id.all_courses_recycler_view), courseName) != null);
        rowWith(list(all.getView(), R.id.all_courses_recycler_view), courseName).performClick();
        CopyBatchActivity copy = Robolectric.buildActivity(CopyBatchActivity.class, lastStarted(home)).setup().get();
        // The copy screen is ready once its progress bar is gone, that is once the course's
        // earlier batches have loaded.
        waitFor(() -> copy.findViewById(R.id.copy_progress_bar).getVisibility() == View.GONE);
        return copy;
    }

    /** … → "Create batch" on the copy screen, once the course has loaded. */
    private CreateBatchActivity createScreen(HomeActivity home, String courseName) {
        CopyBatchActivity copy = copyScreen(home, courseName);
        // create_batch starts CreateBatchActivity; the form is ready once it shows the course's
        // name.
        click(copy.findViewById(android.R.id.content), R.id.create_batch);
        CreateBatchActivity create = Robolectric.buildActivity(CreateBatchActivity.class,
                shadowOf(copy).getNextStartedActivity()).setup().get();
        waitFor(() -> courseName.equals(text(create.findViewById(android.R.id.content), R.id.course_name)));
        return create;
    }

    /**
     * The TextInputLayout's error as a string, or null when none is set, so a test can assert that
     * a field passed.
     */
    private static String error(AppCompatActivity activity, int inputLayout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The store's record of the batch with this id; tests change or read it directly instead of
     * going through the app.
     */
    private JsonObject batch(String id) {
        return Store.find(backend.store().batches, "id", id);
    }

    /**
     * A batch counts as open only when it is neither closed nor deleted, since a deleted batch
     * also carries the closed flag in the restore test.
     */
    private static boolean isOpen(JsonObject batch) {
        return !Store.flag(batch, "is_batch_closed") && !Store.flag(batch, "is_batch_deleted");
    }

    // ----- jobs -----

    @Test
    public void myBatchesShowsCourseCardsWithOpenBatchesAndTheBellOpensNotifications() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        View root = batches.getView();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab 1's title carries the faculty's batch count from the seeded data, here 4, while the
        // list has one card per course, here 2.
        assertEquals("My batches (4)", tabs.getTabAt(1).getText().toString());
        RecyclerView cards = list(root, R.id.faculty_my_batches_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        View startup = cards.getChildAt(0);
        assertTrue(hasText(startup, "Active batches (3)"));
        assertTrue(hasText(startup, "Founders Evening"));
        View marketing = cards.getChildAt(1);
        assertTrue(hasText(marketing, "Marketing Morning"));
        assertTrue(hasText(marketing, "Marketing Weekend"));
        assertTrue(hasText(marketing, "1 student"));
        assertTrue(hasText(marketing, "DMKT-24AM-0001"));
        assertTrue(hasText(root, "Closed batches (1)"));
        assertTrue(hasText(root.findViewById(R.id.closed_batches), "Founders Spring"));

        // The badge's parent is the bell's clickable view; tapping it starts NotificationActivity.
        TextView badge = home.findViewById(R.id.toolbar).findViewById(R.id.tv_navmenu_title);
        ((View) badge.getParent()).performClick();
        assertEquals(NotificationActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }

    @Test
    public void createBatchStoresItShowsItsIdAndGoesOnToTheCoursePlan() {
        HomeActivity home = openHome(FACULTY);
        CreateBatchActivity create = createScreen(home, "Startup Foundations");
        View form = create.findViewById(android.R.id.content);
        assertEquals("Create batch", create.getSupportActionBar().getTitle());

        type(form, R.id.batch_name, "Founders Autumn");
        type(form, R.id.no_of_students, "20");
        type(form, R.id.class_room, "Room 9");
        // The start is a week ahead and no end date is picked, so the stored end date comes out 90
        // days after it: 7 plus 90 gives the inDays(97) checked below.
        Calendar start = inDays(7);
        pickDate(create, R.id.start_date, "startDatePicker", start);
        click(form, R.id.set_course_plan);

        // The success alert shows only after the backend has stored the batch, so the store's last
        // batch is the new one.
        AlertDialog created = alert();
        JsonObject stored = backend.store().batches.get(backend.store().batches.size() - 1);
        assertEquals("Founders Autumn", Store.text(stored, "batch_name"));
        assertEquals("1", Store.text(stored, "_course_id"));
        assertEquals(ymd(start), Store.text(stored, "start_date"));
        assertEquals(ymd(inDays(97)), Store.text(stored, "end_date"));
        assertEquals("Room 9", Store.text(stored, "class_room"));
        // The new batch owns 3 agenda items in the store, counted by their _batch_id.
        assertEquals(3, backend.store().agendaItems.stream()
                .filter(item -> Store.text(stored, "id").equals(Store.text(item, "_batch_id"))).count());
        // The message embeds the UID the backend issued, read back from the store rather than
        // predicted.
        assertTrue(hasText(created.getWindow().getDecorView(),
                "New batch \"" + Store.text(stored, "batch_uid") + "\" is created. Share this batch ID with your students so they can join."));

        // Confirming starts the course-plan editor with caller create and the batch, whose UID
        // must match the stored one.
        ok(created);
        Intent plan = shadowOf(create).getNextStartedActivity();
        assertEquals(FacultyCreateCoursePlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("create", plan.getStringExtra("caller"));
        assertEquals(Store.text(stored, "batch_uid"),
                ((BatchListModel.Batch) plan.getParcelableExtra("batchDetails")).getBatchUniqueId());

        // Back on My batches, the new batch is listed.
        controller.pause().resume();
        FacultyMyBatchesFragment batches = myBatches(home);
        waitFor(() -> hasText(list(batches.getView(), R.id.faculty_my_batches_recycler_view), "Founders Autumn"));
    }

    @Test
    public void createBatchShowsTheFormsErrorsAndSendsNothing() {
        HomeActivity home = openHome(FACULTY);
        CreateBatchActivity create = createScreen(home, "Startup Foundations");
        View form = create.findViewById(android.R.id.content);

        // Submitting the empty form sets an error on each of the three required fields and sends
        // nothing.
        click(form, R.id.set_course_plan);
        assertEquals("Enter a batch name", error(create, R.id.batch_name_text_input_layout));
        assertEquals("Enter the number of students", error(create, R.id.no_of_students_text_input_layout));
        assertEquals("Choose a start date", error(create, R.id.start_date_text_input_layout));

        // A start date, then an end date before it.
        type(form, R.id.batch_name, "Founders Autumn");
        type(form, R.id.no_of_students, "20");
        pickDate(create, R.id.start_date, "startDatePicker", inDays(10));
        pickDate(create, R.id.end_date, "endDatePicker", inDays(5));
        // With the name and count filled, their errors clear; only the date order fails, and the
        // store still holds its 4 seeded batches.
        click(form, R.id.set_course_plan);
        assertNull(error(create, R.id.batch_name_text_input_layout));
        assertEquals("End date must be after the start date", error(create, R.id.end_date_text_input_layout));
        assertEquals(4, backend.store().batches.size());
    }

    @Test
    public void copyBatchTakesTheEarlierBatchsPlanAndStudents() {
        HomeActivity home = openHome(FACULTY);
        CopyBatchActivity copy = copyScreen(home, "Digital Marketing Basics");
        View screen = copy.findViewById(android.R.id.content);
        // The grid lists the course's earlier batches to copy from, here 2, laid out by hand so
        // its rows exist.
        GridView grid = laidOut((GridView) copy.findViewById(R.id.batch_grid));
        assertEquals(2, grid.getCount());
        View morning = rowWith(grid, "Marketing Morning");
        assertTrue(hasText(morning, "1 student"));

        // The students that a copy takes over.
        morning.findViewById(R.id.tv_view_students).performClick();
        // The student list opens as a fragment tagged Student list; close_list dismisses it before
        // the grid is used again.
        waitFor(() -> copy.getSupportFragmentManager().findFragmentByTag("Student list") != null);
        StudentListFragment students = (StudentListFragment) copy.getSupportFragmentManager().findFragmentByTag("Student list");
        waitFor(() -> hasText(list(students.getView(), R.id.student_recycler), "Siti Rahma"));
        click(students.getView(), R.id.close_list);

        // performItemClick selects the batch as a tap would, handing the grid's listener the row,
        // its position and id 0.
        grid.performItemClick(morning, grid.getPositionForView(morning), 0);
        type(screen, R.id.batch_name, "Marketing Evening");
        Calendar start = inDays(14);
        pickDate(copy, R.id.start_date, "startDatePicker", start);
        click(screen, R.id.submit_copy_batch);

        AlertDialog created = alert();
        JsonObject stored = backend.store().batches.get(backend.store().batches.size() - 1);
        assertEquals("Marketing Evening", Store.text(stored, "batch_name"));
        assertEquals(ymd(start), Store.text(stored, "start_date"));
        // The copy takes over the earlier batch's student as key 1 in _students with value 2, the
        // value an enroll stores in the student test below, and gets 4 agenda items.
        assertEquals("2", Store.text(stored.getAsJsonObject("_students"), "1"));
        assertEquals(4, backend.store().agendaItems.stream()
                .filter(item -> Store.text(stored, "id").equals(Store.text(item, "_batch_id"))).count());
        // Confirming a copy goes back to home with caller Create Batch rather than on to the
        // course plan.
        ok(created);
        Intent next = shadowOf(copy).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Create Batch", next.getStringExtra("caller"));
    }

    @Test
    public void editBatchSendsTheChangedFormAndGoesOnToTheCoursePlan() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        // edit_batch starts CreateBatchActivity in edit mode; the form is filled once the batch
        // has loaded, shown by the course name.
        openBatch(batches, "Founders Evening").findViewById(R.id.edit_batch).performClick();
        CreateBatchActivity edit = Robolectric.buildActivity(CreateBatchActivity.class, lastStarted(home)).setup().get();
        View form = edit.findViewById(android.R.id.content);
        waitFor(() -> "Startup Foundations".equals(text(form, R.id.course_name)));
        assertEquals("Edit batch", edit.getSupportActionBar().getTitle());
        assertEquals("Founders Evening", text(form, R.id.batch_name));
        assertEquals("25", text(form, R.id.no_of_students));

        type(form, R.id.batch_name, "Founders Night");
        type(form, R.id.no_of_students, "18");
        // The course-plan editor starts only after the save, so its start is waited for before the
        // store is read: the changed fields are saved and the untouched start date is kept.
        click(form, R.id.set_course_plan);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(FacultyCreateCoursePlanActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Founders Night", Store.text(batch("2"), "batch_name"));
        assertEquals("18", Store.text(batch("2"), "number_of_students"));
        assertEquals("2024-06-03", Store.text(batch("2"), "start_date"));
    }

    @Test
    public void closeBatchAsksForARatingAndMovesItToTheClosedBatches() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        // Closing asks yes or no, then shows a rating dialog; the yes radio, 4 stars and the
        // comment end up in the store as _take_online_certification, rating and _comment.
        openBatch(batches, "Marketing Weekend").findViewById(R.id.close_batch).performClick();
        inDialog(R.id.btn_yes);
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.radiobutton_yes_new).performClick();
        ((RatingBar) rating.findViewById(R.id.close_batch_rating_bar_new)).setRating(4);
        ((TextView) rating.findViewById(R.id.close_batch_comment_new)).setText("A good group");
        inDialog(R.id.btn_submit_new);

        // Closed batches goes from the seeded 1 to 2 once the reply has reloaded the tab, and the
        // batch leaves its course card.
        waitFor(() -> hasText(batches.getView(), "Closed batches (2)"));
        assertNull(openBatch(batches, "Marketing Weekend"));
        assertTrue(hasText(batches.getView().findViewById(R.id.closed_batches), "Marketing Weekend"));
        assertTrue(Store.flag(batch("3"), "is_batch_closed"));
        assertEquals("4", Store.text(batch("3"), "rating"));
        assertEquals("A good group", Store.text(batch("3"), "_comment"));
        assertTrue(Store.flag(batch("3"), "_take_online_certification"));
    }

    @Test
    public void closeBatchWithoutStarsIsNotSent() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        openBatch(batches, "Marketing Weekend").findViewById(R.id.close_batch).performClick();
        inDialog(R.id.btn_yes);
        // Submitting the rating dialog with no stars only shows a toast: the dialog stays showing
        // and the batch stays open in the store.
        inDialog(R.id.btn_submit_new);
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(isOpen(batch("3")));
    }

    @Test
    public void deleteBatchMovesItToTheDeletedBatches() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        // Deleting asks once; its yes button sends it, and the tab's Deleted batches count reaches
        // 1 after the reload.
        openBatch(batches, "Marketing Weekend").findViewById(R.id.delete_batch).performClick();
        inDialog(R.id.btn_reopen_batch_yes);

        waitFor(() -> hasText(batches.getView(), "Deleted batches (1)"));
        assertNull(openBatch(batches, "Marketing Weekend"));
        assertTrue(hasText(batches.getView().findViewById(R.id.deleted_batches), "Marketing Weekend"));
        assertTrue(Store.flag(batch("3"), "is_batch_deleted"));
    }

    @Test
    public void reopenClosedBatchesInlineAndFromAllClosedBatches() {
        // Batch 4 is seeded closed, so closing batches 1 to 3 here leaves all 4 closed and no open
        // batch.
        for (String id : new String[]{"1", "2", "3"}) batch(id).addProperty("is_batch_closed", true);
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = tab(courseHome(home), FacultyMyBatchesFragment.class);
        waitFor(() -> hasText(batches.getView(), "Closed batches (4)"));

        // Inline: the first two closed batches, each with reopen.
        rowWith(batches.getView().findViewById(R.id.closed_batches), "Founders Evening")
                .findViewById(R.id.btn_reopen_batch).performClick();
        // Reopening from the inline list puts the batch back on its course card and clears its
        // closed flag.
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> hasText(batches.getView(), "Closed batches (3)"));
        assertNotNull(openBatch(batches, "Founders Evening"));
        assertTrue(isOpen(batch("2")));

        // All closed batches: reopen removes the row.
        click(batches.getView(), R.id.see_all_closed_batches);
        // The see-all screen lists every closed batch, here the 3 left; a reopen there drops its
        // row once the reply arrives.
        FacultyAllClosedBatchesActivity all = Robolectric.buildActivity(FacultyAllClosedBatchesActivity.class,
                lastStarted(home)).setup().get();
        View screen = all.findViewById(android.R.id.content);
        assertEquals(3, list(screen, R.id.rv_all_closed_batches).getAdapter().getItemCount());
        rowWith(list(screen, R.id.rv_all_closed_batches), "Marketing Weekend").findViewById(R.id.btn_reopen_batch).performClick();
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> list(screen, R.id.rv_all_closed_batches).getAdapter().getItemCount() == 2);
        assertNull(findRow(list(screen, R.id.rv_all_closed_batches), "Marketing Weekend"));
        assertTrue(isOpen(batch("3")));

        // A batch reopened meanwhile elsewhere: the server refuses, the row stays.
        batch("4").addProperty("is_batch_closed", false);
        rowWith(list(screen, R.id.rv_all_closed_batches), "Founders Spring").findViewById(R.id.btn_reopen_batch).performClick();
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> hasText(screen, "Error: The batch is not closed."));
        assertEquals(2, list(screen, R.id.rv_all_closed_batches).getAdapter().getItemCount());
    }

    @Test
    public void restoreDeletedBatchesInlineAndFromAllDeletedBatches() {
        // As a delete leaves them: deleted and closed.
        for (JsonObject batch : backend.store().batches) {
            batch.addProperty("is_batch_deleted", true);
            batch.addProperty("is_batch_closed", true);
        }
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = tab(courseHome(home), FacultyMyBatchesFragment.class);
        // All 4 seeded batches are now deleted; restoring one clears both flags, which isOpen
        // checks.
        waitFor(() -> hasText(batches.getView(), "Deleted batches (4)"));

        rowWith(batches.getView().findViewById(R.id.deleted_batches), "Founders Evening")
                .findViewById(R.id.btn_reopen_batch).performClick();
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> hasText(batches.getView(), "Deleted batches (3)"));
        assertNotNull(openBatch(batches, "Founders Evening"));
        assertTrue(isOpen(batch("2")));

        click(batches.getView(), R.id.see_all_deleted_batches);
        FacultyAllDeletedBatchesActivity all = Robolectric.buildActivity(FacultyAllDeletedBatchesActivity.class,
                lastStarted(home)).setup().get();
        View screen = all.findViewById(android.R.id.content);
        // The all-deleted screen shows its rows under the closed-batches list id, each with a
        // deleted-on label.
        View morning = rowWith(list(screen, R.id.rv_all_closed_batches), "Marketing Morning");
        assertTrue(hasText(morning, "Deleted on"));
        morning.findViewById(R.id.btn_reopen_batch).performClick();
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> list(screen, R.id.rv_all_closed_batches).getAdapter().getItemCount() == 2);
        assertTrue(isOpen(batch("1")));
    }

    @Test
    public void setAnAgendaItemsDateFromTheCoursePlan() {
        HomeActivity home = openHome(FACULTY);
        FacultyCoursePlanActivity plan = coursePlan(home, "Marketing Morning");
        // Campaign review has no date yet, shown as SELECT DATE; its edit icon starts
        // EditBatchModuleActivity for that item.
        View review = rowWith(list(plan.findViewById(android.R.id.content), R.id.course_plan_recyclerview), "Campaign review");
        assertTrue(hasText(review, "SELECT DATE"));
        review.findViewById(R.id.img_edit).performClick();
        EditBatchModuleActivity edit = Robolectric.buildActivity(EditBatchModuleActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        assertEquals("Campaign review", text(edit.findViewById(android.R.id.content), R.id.module_name));

        Calendar day = inDays(20);
        // A date 20 days ahead is picked and saved; the editor then starts the course plan with
        // FLAG_ACTIVITY_CLEAR_TOP and the batch, whose agenda entry at index 3 carries that date,
        // as does agenda item 4 in the store.
        pickDate(edit, R.id.edt_date_duration, "agendaDatePicker", day);
        click(edit.findViewById(android.R.id.content), R.id.btn_update);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(FacultyCoursePlanActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BatchesDataModel.Batches shown = back.getParcelableExtra("batchDetails");
        assertEquals(ymd(day), shown.getmBatchAgendaListModel().getmCourseAgendaList().get(3).getmAgendaDate());
        assertEquals(ymd(day), Store.text(Store.find(backend.store().agendaItems, "id", "4"), "item_date"));
    }

    @Test
    public void editAnAgendaItemsDescription() {
        HomeActivity home = openHome(FACULTY);
        FacultyCoursePlanActivity plan = coursePlan(home, "Marketing Morning");
        rowWith(list(plan.findViewById(android.R.id.content), R.id.course_plan_recyclerview), "Plan a campaign")
                .findViewById(R.id.module_layout).performClick();
        ModuleDetailsActivity details = Robolectric.buildActivity(ModuleDetailsActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        // Scans the activity's fragments for the description page without waiting; the last match
        // found is kept.
        AssignmentDescriptionFragment description = null;
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AssignmentDescriptionFragment) description = (AssignmentDescriptionFragment) fragment;
        }
        View page = description.getView();
        assertEquals("A one-page plan for a small campaign.", text(page, R.id.description_text));

        click(page, R.id.edit_description);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_institute_one)).setText("  ");
        inDialog(R.id.btn_right_btn);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_text).getVisibility());

        ((TextView) dialog.findViewById(R.id.edt_institute_one)).setText("A one-page plan, with a budget.");
        inDialog(R.id.btn_right_btn);
        waitFor(() -> "A one-page plan, with a budget.".equals(text(page, R.id.description_text)));
        JsonObject item = Store.find(backend.store().agendaItems, "id", "2");
        assertEquals("A one-page plan, with a budget.", Store.text(item, "item_description"));
        assertEquals("2024-05-20", Store.text(item, "item_date"));
    }

    @Test
    public void studentSeesACoursesBatchesWithdrawsARequestAndJoinsAnother() {
        HomeActivity home = openHome(STUDENT);
        AllCoursesFragment2 courses = studentCourses(home);

        // Enrolled in one batch of the course, a request pending in the other.
        StudentAllBatchesActivity marketing = courseBatches(home, courses, "Digital Marketing Basics");
        View weekend = rowWith(batchRows(marketing), "Marketing Weekend");
        View morning = rowWith(batchRows(marketing), "Marketing Morning");
        // Marketing Morning is the enrolled batch: its leave section is shown while the leave
        // button inside it stays hidden.
        assertEquals(View.VISIBLE, morning.findViewById(R.id.layout_leave_batch).getVisibility());
        assertEquals(View.GONE, morning.findViewById(R.id.leave_batch).getVisibility());
        assertTrue(hasText(morning, "1 student enrolled"));
        // Withdrawing the pending request on Marketing Weekend sets the student's _students value
        // there to 3 and, after the reload, hides the row's withdraw layout.
        weekend.findViewById(R.id.withdraw).performClick();
        assertEquals("Withdraw from this batch?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reopen_text)).getText().toString());
        inDialog(R.id.btn_reopen_batch_yes);
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", Store.text(batch("3").getAsJsonObject("_students"), "1"));
        waitFor(() -> findRow(batchRows(marketing), "Marketing Weekend") != null
                && findRow(batchRows(marketing), "Marketing Weekend").findViewById(R.id.layout_withdraw).getVisibility() == View.GONE);

        // A course of type 1 once the baseline questions are answered: enroll in its open batch.
        backend.store().userByEmail(STUDENT).add("_baseline_answers", new JsonObject());
        StudentAllBatchesActivity startup = courseBatches(home, courses, "Startup Foundations");
        // The course lists a single batch the student can join.
        assertEquals(1, batchRows(startup).getAdapter().getItemCount());
        rowWith(batchRows(startup), "Founders Evening").findViewById(R.id.enroll_button).performClick();
        inDialog(R.id.btn_reopen_batch_yes);
        // Enrolling goes back to home with caller Create Batch and stores value 2 for the student
        // in batch 2.
        waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null);
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Create Batch", next.getStringExtra("caller"));
        assertEquals("You are enrolled in the batch.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Store.text(batch("2").getAsJsonObject("_students"), "1"));
    }

    @Test
    public void enrollInACourseOfTypeOneWaitsForTheBaselineQuestions() {
        HomeActivity home = openHome(STUDENT);
        StudentAllBatchesActivity startup = courseBatches(home, studentCourses(home), "Startup Foundations");
        // Without baseline answers the enroll tap opens no confirmation dialog, so the newest
        // dialog is still the earlier one and batch 2 has no entry for the student.
        Dialog before = ShadowDialog.getLatestDialog();
        rowWith(batchRows(startup), "Founders Evening").findViewById(R.id.enroll_button).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(Store.text(batch("2").getAsJsonObject("_students"), "1"));
    }

    @Test
    public void retryDialogAfterAFailedLoadReloadsTheBatchesAndOpensHome() {
        HomeActivity home = openHome(FACULTY);
        myBatches(home);
        // Setting the store's outage to 500 makes the reload on resume fail, after which the home
        // adds the dialog tagged retry.
        backend.store().outage = 500;
        controller.pause().resume();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("retry") != null);
        RetryDialogFragment retry = (RetryDialogFragment) home.getSupportFragmentManager().findFragmentByTag("retry");
        waitFor(() -> retry.getView() != null);
        // Intents started before the retry are cleared so that the check below sees only what the
        // retry starts.
        shadowOf(home).clearNextStartedActivities();

        // With outage back at 0 the retry succeeds, starts HomeActivity again and removes the
        // dialog.
        backend.store().outage = 0;
        click(retry.getView(), R.id.btn_retry);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertFalse(retry.isAdded());
    }
}
