/*
 * Robolectric tests that drive the app's e-cell section from the home drawer against an in-memory
 * backend store, then check both the screens and the store's JSON records. Each test signs in as
 * one of the fixed accounts, opens the section, and walks through screens. The `started` helper
 * builds each child activity from the intent the app queued, and `returnTo` hands its result back
 * by hand. `started` must run right after the tap that launches a screen, because it takes that
 * screen's queued intent. The tests share the store's first e-cell record through `ecell()`, and
 * the `team` field lets later checks look at the team tab again.
 */
package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.belrenex.learnwise.android.ecell.EcellActivationFragment;
import org.belrenex.learnwise.android.ecell.EcellCeoNominatedFragment;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellHomeFragment;
import org.belrenex.learnwise.android.ecell.EcellPageInfoFragment;
import org.belrenex.learnwise.android.ecell.EcellTeamFragment;
import org.belrenex.learnwise.android.ecell.FacultyWaitingFragment;
import org.belrenex.learnwise.android.ecell.StudentWaitingFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-cell section from the drawer: its states, nominating and editing the CEO, the profile
 * setup, the home with its page and team tabs, activation, joining, leaders and advisers, and a
 * leader's profile; with the institute user search that picks the people.
 */
public class EcellTest extends AppTestBase {

    /**
     * The three accounts the tests sign in as. FACULTY is the creator who can edit the CEO. RAFI
     * is a student who can join; the store gives him user id "21", which the join and pick
     * assertions below rely on.
     */
    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";
    private static final String RAFI = "rafi@harbor-tech.example";

    /** The team tab that the assignment and profile screens return to. */
    private EcellTeamFragment team;

    /**
     * Reads the live record, so changes made here before a screen opens are what the app loads.
     * Every caller runs with a seeded or just-created e-cell; on an empty list `get(0)` throws.
     */
    private JsonObject ecell() {
        return backend.store().ecells.get(0);
    }

    /**
     * Signs in as the given account, taps the drawer's e-cell item and waits until the section
     * fragment is shown.
     */
    private EcellFragment openEcell(String email) {
        return tapAndWait(openHome(email), DrawerItemType.ECELL, EcellFragment.class);
    }

    /** The screen the activity started last, built from the intent the app made. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // This takes the intent off the activity's queue, so a second call sees the next launch.
        // If nothing was started it returns null, and the next line throws instead of failing the
        // assert cleanly.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent keeps its extras. `setup()` runs the screen through
        // create to resume, so its views exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        // Only a finished screen has a result to hand back, so this requires `finish()` to have
        // been called.
        assertTrue(finished.isFinishing());
        // The finished screen's intent is the same object `started` was given, so `receiveResult`
        // can match it to the caller's pending request and deliver the right request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The list's row showing the text, once the list has it. */
    private static View row(RecyclerView list, String text) {
        // `findRow` gives null until the row is bound, so the lookup runs again after the wait
        // rather than reusing a value from before it.
        waitFor(() -> findRow(list, text) != null);
        return findRow(list, text);
    }

    /** Types into the search screen's search field once the list before has come. */
    private static void search(InstituteUserSearchActivity search, String query) {
        RecyclerView list = search.findViewById(R.id.recycler_student);
        // The query is typed only after the first load has settled, either with rows or with the
        // empty view. Otherwise a late first load could replace the filtered results.
        waitFor(() -> list.getAdapter().getItemCount() > 0
                || search.findViewById(R.id.rel_students_empty_list).getVisibility() == View.VISIBLE);
        // The search field is the action view of a toolbar menu item. `setQuery` with submit false
        // relies on the screen filtering as the text changes.
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_student_search).getActionView()).setQuery(query, false);
    }

    /** Searches for the person and taps their row, which closes the search with them. */
    private static void pick(InstituteUserSearchActivity search, String name) {
        // Only the first word is typed, so "Siti Rahma" searches "Siti". The full name is then
        // used to find the row.
        search(search, name.split(" ")[0]);
        row((RecyclerView) search.findViewById(R.id.recycler_student), name).findViewById(R.id.rel_student_details).performClick();
    }

    private static String date(Calendar calendar) {
        // Formats a zero-padded year-month-day in the US locale. This is the form the store's
        // `from_date` and `to_date` hold, so expected dates compare as plain strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    // ----- the section's states, the CEO -----

    @Test
    public void sectionShowsTheScreenOfTheEcellsState() {
        // With no e-cell, the student gets the waiting screen. The removed record is kept and put
        // back later with a new status.
        JsonObject seeded = backend.store().ecells.remove(0);
        EcellFragment section = openEcell(STUDENT);
        waitForChild(section, StudentWaitingFragment.class);

        // A CEO is nominated: the CEO is asked to set the e-cell up, the faculty waits.
        seeded.addProperty("ecell_status_id", "1");
        backend.store().ecells.add(seeded);
        controller.pause().resume();
        EcellCeoNominatedFragment nominated = waitForChild(section, EcellCeoNominatedFragment.class);
        // The message is the string resource with the name appended directly, with no separator
        // between them.
        assertEquals(nominated.getString(R.string.nominated_text) + "Budi Santoso",
                text(nominated.getView(), R.id.tv_nominated_msg));
        // The faculty account reads the same nominated record and gets its own waiting screen.
        waitForChild(openEcell(FACULTY), FacultyWaitingFragment.class);
    }

    @Test
    public void facultyNominatesAStudentAsCeo() {
        // An empty list gives the faculty the activation screen that `nominateSiti` starts from.
        backend.store().ecells.clear();
        EcellFragment section = openEcell(FACULTY);
        ECellNominateCeoActivity nominate = nominateSiti(section);
        click(root(nominate), R.id.fab_ecell_add_ceo);
        // Saving is asynchronous, so the test waits for the screen to close before reading the
        // toast and the store.
        waitFor(nominate::isFinishing);
        assertEquals(nominate.getString(R.string.nominate_ceo_success), ShadowToast.getTextOfLatestToast());

        // The new record is nominated (status "1") and holds the president and adviser ids the
        // nomination sent.
        JsonObject created = ecell();
        assertEquals("1", Store.text(created, "ecell_status_id"));
        assertEquals("1", Store.text(created, "_president_id"));
        assertEquals("2", Store.text(created, "_adviser_id"));
        // With no dates picked, the term runs from today to the same day a year later. The
        // expectation is built with `Calendar.add` the same way.
        Calendar term = Calendar.getInstance();
        assertEquals(date(term), Store.text(created, "from_date"));
        term.add(Calendar.YEAR, 1);
        assertEquals(date(term), Store.text(created, "to_date"));
        // Back on the section, the faculty waits for the CEO to set the e-cell up.
        controller.pause().resume();
        waitForChild(section, FacultyWaitingFragment.class);
    }

    @Test
    public void termDatesPickedForANewCeoAreSent() {
        backend.store().ecells.clear();
        ECellNominateCeoActivity nominate = nominateSiti(openEcell(FACULTY));
        // Start is three days ahead and end two hundred days ahead. Both are in the future and the
        // end is later, so the picked term passes and must be sent as chosen.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 200);
        chooseDate(nominate, R.id.startDateLayout, "startDatePicker", start);
        chooseDate(nominate, R.id.endDateLayout, "endDatePicker", end);
        click(root(nominate), R.id.fab_ecell_add_ceo);

        waitFor(nominate::isFinishing);
        assertEquals(date(start), Store.text(ecell(), "from_date"));
        assertEquals(date(end), Store.text(ecell(), "to_date"));
    }

    /** Activate → the nominate screen, with Siti Rahma picked as CEO. */
    private ECellNominateCeoActivity nominateSiti(EcellFragment section) {
        // The home is read before the tap, because `started` must look at the queue of the
        // activity that launched the screen.
        HomeActivity home = controller.get();
        click(waitForChild(section, EcellActivationFragment.class).getView(), R.id.btn_ecell_activate);
        ECellNominateCeoActivity nominate = started(home, ECellNominateCeoActivity.class);
        // Tapping the CEO field opens the user search; its pick comes back through `returnTo` and
        // fills the name field.
        click(root(nominate), R.id.ceo_inner_layout);
        InstituteUserSearchActivity search = started(nominate, InstituteUserSearchActivity.class);
        pick(search, "Siti Rahma");
        returnTo(nominate, search);
        assertEquals("Siti Rahma", text(root(nominate), R.id.ceo_name_txt));
        return nominate;
    }

    /** The creator's e-cell home → menu → Edit CEO, with the CEO and term loaded. */
    private ECellNominateCeoActivity openEditCeo() {
        // The creator's section opens on the e-cell home, whose toolbar gains the Edit CEO item
        // only after loading. Hence the wait before `performIdentifierAction`, which dispatches
        // the item as if tapped.
        EcellFragment section = openEcell(FACULTY);
        HomeActivity home = controller.get();
        waitForChild(section, EcellHomeFragment.class);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> menu.findItem(R.id.edit_ceo) != null);
        menu.performIdentifierAction(R.id.edit_ceo, 0);
        ECellNominateCeoActivity edit = started(home, ECellNominateCeoActivity.class);
        // The edit screen loads the current CEO and term after opening; the name showing means
        // that load is done.
        waitFor(() -> "Siti Rahma".equals(text(root(edit), R.id.ceo_name_txt)));
        return edit;
    }

    /** Taps the date field and picks the day in its date picker. */
    private static void chooseDate(AppCompatActivity screen, int field, String tag, Calendar day) {
        // Tapping the field shows a date-picker dialog fragment under the given tag.
        // `Calendar.MONTH` and the picker both count months from zero, so values pass straight
        // through.
        click(root(screen), field);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's posted callbacks, so the field shows the date
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void creatorChangesTheCeoAndTheTerm() {
        ECellNominateCeoActivity edit = openEditCeo();

        // Changes the CEO to Rafi and only the end date. The saved record must carry his id "21",
        // the seeded start untouched, and the new end five years out.
        click(root(edit), R.id.ceo_inner_layout);
        InstituteUserSearchActivity search = started(edit, InstituteUserSearchActivity.class);
        pick(search, "Rafi Pratama");
        returnTo(edit, search);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 5);
        chooseDate(edit, R.id.endDateLayout, "endDatePicker", end);
        click(root(edit), R.id.fab_ecell_add_ceo);
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.ceo_update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("21", Store.text(ecell(), "_president_id"));
        assertEquals("2024-01-01", Store.text(ecell(), "from_date"));
        assertEquals(date(end), Store.text(ecell(), "to_date"));
    }

    @Test
    public void startAfterEndClearsTheTermWithTheCodesError() {
        // Seeds a term from today to ten days ahead; after the `add`, `end` holds the day ten days
        // ahead.
        Calendar end = Calendar.getInstance();
        ecell().addProperty("from_date", date(end));
        end.add(Calendar.DAY_OF_MONTH, 10);
        ecell().addProperty("to_date", date(end));
        ECellNominateCeoActivity edit = openEditCeo();

        // Fifteen days ahead, five past the end. Picking it as the start puts the start after the
        // end.
        Calendar late = (Calendar) end.clone();
        late.add(Calendar.DAY_OF_MONTH, 5);
        chooseDate(edit, R.id.startDateLayout, "startDatePicker", late);
        // The app shows its error and resets both date fields to the placeholder. Saving then
        // shows the duration error, keeps the screen open and leaves the stored end date as it
        // was.
        waitFor(() -> hasText(root(edit), edit.getString(R.string.enter_date_greater_than_startdate)));
        assertEquals(edit.getString(R.string.select_date), text(root(edit), R.id.startDate));
        assertEquals(edit.getString(R.string.select_date), text(root(edit), R.id.endDate));
        click(root(edit), R.id.fab_ecell_add_ceo);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_duration_error_txt).getVisibility());
        assertFalse(edit.isFinishing());
        assertEquals(date(end), Store.text(ecell(), "to_date"));
    }

    // ----- the profile setup -----

    /** The nominated CEO's section → set up → the setup form. */
    private EcellSetUpActivity openSetup() {
        // Nominated status with a blank name and description, so the student's section offers
        // setup and the form starts empty.
        ecell().addProperty("ecell_status_id", "1");
        ecell().addProperty("name", "");
        ecell().addProperty("description", "");
        EcellFragment section = openEcell(STUDENT);
        click(waitForChild(section, EcellCeoNominatedFragment.class).getView(), R.id.btn_ecell_setup);
        return started(controller.get(), EcellSetUpActivity.class);
    }

    @Test
    public void ceoSetsUpTheEcellProfile() {
        EcellSetUpActivity setup = openSetup();
        type(root(setup), R.id.ed_ecell_name, "Harbor Founders");
        type(root(setup), R.id.ed_website_name, "https://founders.harbor-tech.example");
        type(root(setup), R.id.ed_description, "Students building their first companies.");
        click(root(setup), R.id.btn_save);
        waitFor(setup::isFinishing);

        // Setup finishing returns to the home; delivering its result makes the section reload and
        // show the e-cell home with the saved name in its arguments.
        returnTo(controller.get(), setup);
        EcellFragment section = (EcellFragment) current(controller.get());
        EcellHomeFragment ecellHome = waitForChild(section, EcellHomeFragment.class);
        EcellDataModel.Ecell shown = ecellHome.getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        assertEquals("Harbor Founders", shown.getName());
        // Saving the profile moves the status from "1" to "2" and stores the three typed fields.
        assertEquals("2", Store.text(ecell(), "ecell_status_id"));
        assertEquals("Harbor Founders", Store.text(ecell(), "name"));
        assertEquals("https://founders.harbor-tech.example", Store.text(ecell(), "website"));
        assertEquals("Students building their first companies.", Store.text(ecell(), "description"));
    }

    @Test
    public void setupRefusesAnEmptyNameAndDescription() {
        EcellSetUpActivity setup = openSetup();
        // Only spaces are typed, and the name is left empty. Both still count as empty, so each
        // gets its error, the screen stays open and the status stays "1".
        type(root(setup), R.id.ed_description, "   ");
        click(root(setup), R.id.btn_save);
        assertEquals(setup.getString(R.string.enter_ecell_name), text(root(setup), R.id.tv_ecell_name_error_txt));
        assertEquals(setup.getString(R.string.enter_ecell_desc), text(root(setup), R.id.tv_ecell_desc_error_txt));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_ecell_desc_error_txt).getVisibility());
        assertFalse(setup.isFinishing());
        assertEquals("1", Store.text(ecell(), "ecell_status_id"));
    }

    // ----- the e-cell home and its page -----

    private EcellHomeFragment openHomeOf(String email) {
        // The page tab is created after the home fragment appears, so the wait covers both the
        // page fragment and its view.
        EcellHomeFragment ecellHome = waitForChild(openEcell(email), EcellHomeFragment.class);
        waitFor(() -> ecellHome.getPageFragment() != null && ecellHome.getPageFragment().getView() != null);
        return ecellHome;
    }

    private static Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void homeMenuOffersDraftsAndCeoEditingByPermission() {
        // The creator's menu gets Drafts and Edit CEO, while Rafi's has neither item.
        openHomeOf(FACULTY);
        Menu faculty = menu(controller.get());
        waitFor(() -> faculty.findItem(R.id.edit_ceo) != null);
        assertEquals("Drafts", faculty.findItem(R.id.menu_more).getTitle().toString());

        openHomeOf(RAFI);
        assertNull(menu(controller.get()).findItem(R.id.menu_more));
        assertNull(menu(controller.get()).findItem(R.id.edit_ceo));
    }

    @Test
    public void pageShowsTheEcellAndItsProfileIsEdited() {
        EcellPageInfoFragment page = openHomeOf(FACULTY).getPageFragment();
        HomeActivity home = controller.get();
        assertEquals("Harbor E-Cell", text(page.getView(), R.id.tv_ecell_name));
        assertEquals("Jakarta, Indonesia", text(page.getView(), R.id.ecell_location));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pro_pic_container).getVisibility());

        // The members' pictures open the search of the e-cell's people.
        click(page.getView(), R.id.rel_members_pic_container);
        InstituteUserSearchActivity members = started(home, InstituteUserSearchActivity.class);
        search(members, "putri");
        RecyclerView found = members.findViewById(R.id.recycler_student);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, "Putri Wijaya");

        click(page.getView(), R.id.img_edit_ecell);
        // The first item of the edit popup opens the setup form prefilled from the page. Saving
        // and delivering the result updates the page's name and the store.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        EcellSetUpActivity setup = started(home, EcellSetUpActivity.class);
        assertEquals("Harbor E-Cell", text(root(setup), R.id.ed_ecell_name));
        type(root(setup), R.id.ed_ecell_name, "Harbor Venture Lab");
        click(root(setup), R.id.btn_save);
        waitFor(setup::isFinishing);
        returnTo(home, setup);
        waitFor(() -> "Harbor Venture Lab".equals(text(page.getView(), R.id.tv_ecell_name)));
        assertEquals("Harbor Venture Lab", Store.text(ecell(), "name"));
    }

    @Test
    public void coverAndLogoArePickedCroppedAndUploaded() throws Exception {
        // Each image is picked and cropped at 320 by 240. The save button appears once there are
        // unsaved images and hides after the upload finishes.
        PickedImages.install();
        EcellPageInfoFragment page = openHomeOf(FACULTY).getPageFragment();
        HomeActivity home = controller.get();
        click(page.getView(), R.id.rel_edit_cover_photo);
        PickedImages.pickAndCrop(home, Color.RED, 320, 240);
        click(page.getView(), R.id.rel_ecell_icon);
        PickedImages.pickAndCrop(home, Color.BLUE, 320, 240);
        View save = page.getView().findViewById(R.id.fab_ecell_image_edit);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        waitFor(() -> save.getVisibility() == View.GONE);
        // The stored files are checked at 640 by 360 for the cover and 300 by 300 for the logo.
        // The app must scale each crop to those sizes before uploading.
        assertTrue(PickedImages.looksLike(stored("cover_photo"), 640, 360, Color.RED));
        assertTrue(PickedImages.looksLike(stored("image"), 300, 300, Color.BLUE));
    }

    /** The file the e-cell's image key points at. */
    private byte[] stored(String key) {
        // The record's image key holds a URL under the store's files path; what follows that
        // prefix is the key into the store's files map.
        String url = Store.text(ecell(), key);
        assertTrue(url, url.startsWith(Store.BASE + "files/"));
        return backend.store().files.get(url.substring((Store.BASE + "files/").length()));
    }

    @Test
    public void adviserActivatesTheCompletedEcell() {
        // A set-up e-cell (status "2") shows its adviser the activate button. Tapping it hides the
        // button and moves the status to "3".
        ecell().addProperty("ecell_status_id", "2");
        View page = openHomeOf(FACULTY).getPageFragment().getView();
        View button = page.findViewById(R.id.rel_ecell_activate);
        waitFor(() -> button.getVisibility() == View.VISIBLE
                && page.getContext().getString(R.string.activate_now).equals(text(page, R.id.tv_ecell_activation)));

        button.performClick();
        waitFor(() -> button.getVisibility() == View.GONE);
        assertEquals("3", Store.text(ecell(), "ecell_status_id"));
    }

    @Test
    public void studentJoinsTheEcell() {
        // Rafi is not a member, so the same button reads as join. Joining hides it and adds his id
        // "21" to the member ids.
        View page = openHomeOf(RAFI).getPageFragment().getView();
        View button = page.findViewById(R.id.rel_ecell_activate);
        waitFor(() -> button.getVisibility() == View.VISIBLE
                && page.getContext().getString(R.string.join_text).equals(text(page, R.id.tv_ecell_activation)));

        button.performClick();
        waitFor(() -> button.getVisibility() == View.GONE);
        assertTrue(ecell().getAsJsonArray("_member_ids").contains(new JsonPrimitive("21")));
    }

    // ----- the team, leaders and advisers -----

    private EcellTeamFragment openTeam(String email) {
        EcellHomeFragment ecellHome = openHomeOf(email);
        ((TabLayout) ecellHome.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The one-element array lets the lambda store its result, since a captured local must be
        // effectively final. The loop takes the team fragment once its view exists.
        EcellTeamFragment[] team = new EcellTeamFragment[1];
        waitFor(() -> {
            for (Fragment tab : ecellHome.getChildFragmentManager().getFragments()) {
                if (tab instanceof EcellTeamFragment && tab.getView() != null) {
                    team[0] = (EcellTeamFragment) tab;
                }
            }
            return team[0] != null;
        });
        return team[0];
    }

    private static RecyclerView teamList(EcellTeamFragment team) {
        return team.getView().findViewById(R.id.recycler_team_leader);
    }

    @Test
    public void teamTabListsAdvisersAndLeadersAndOpensALeadersProfile() {
        // The list shows an Advisory header, the signed-in user's row marked "(you)", and the
        // CEO's row labelled. The add button is shown to the faculty adviser.
        EcellTeamFragment team = openTeam(FACULTY);
        row(teamList(team), "Advisory");
        row(teamList(team), "Budi Santoso (you)");
        assertTrue(hasText(row(teamList(team), "Siti Rahma"), "CEO"));
        assertEquals(View.VISIBLE, team.getView().findViewById(R.id.fab_ecell_add_leaders).getVisibility());

        row(teamList(team), "Putri Wijaya").performClick();
        ViewProfileActivity profile = started(controller.get(), ViewProfileActivity.class);
        assertEquals("putri@harbor-tech.example", text(root(profile), R.id.tv_user_email));
        // The profile loads her positions and the activities she created after opening, so both
        // are waited for.
        waitFor(() -> hasText(profile.findViewById(R.id.position), "   CMO   "));
        // The activities she created.
        RecyclerView activities = profile.findViewById(R.id.participant_activity_recycler);
        waitFor(() -> activities.getAdapter() != null && activities.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_activity_title).getVisibility());
        assertTrue(hasText(activities, "Created Startup Workshop"));
    }

    /** The team's add button → the assignment form, for the faculty adviser. */
    private EcellLeadershipAssignActivity openAssign() {
        // Kept in the field so that, after the form's result is returned, tests can check the same
        // team list.
        team = openTeam(FACULTY);
        click(team.getView(), R.id.fab_ecell_add_leaders);
        return started(controller.get(), EcellLeadershipAssignActivity.class);
    }

    private JsonObject leaderEntry(String userId) {
        // Scans the leaders array for the entry whose user id matches; returns null when none
        // does, which the removal test asserts.
        for (JsonElement entry : ecell().getAsJsonArray("_leaders")) {
            if (userId.equals(Store.text(entry.getAsJsonObject(), "user_id"))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the roles dialog and taps the role. */
    private static void chooseRole(EcellLeadershipAssignActivity assign, String role) {
        // The roles dialog is a child of the form fragment in the frame container, not of the
        // activity. Hence the lookup by tag through the form's child manager.
        Fragment form = assign.getSupportFragmentManager().findFragmentById(R.id.eCell_frame_container);
        click(form.getView(), R.id.rel_role_select_inner);
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("Ecell_Leader_Selection_tag") != null);
        Fragment dialog = form.getChildFragmentManager().findFragmentByTag("Ecell_Leader_Selection_tag");
        row((RecyclerView) dialog.getView().findViewById(R.id.recycler_roles), role).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adviserAssignsALeaderWithPermissions() {
        EcellLeadershipAssignActivity assign = openAssign();
        // Picks CTO, then Rafi, then waits for his roles and permissions before ticking edit
        // profile. The saved entry has role id "105" as a string and permission 1 as a number, and
        // the toast uses the role's full title.
        chooseRole(assign, "CTO");
        click(root(assign), R.id.rel_name_layout);
        InstituteUserSearchActivity search = started(assign, InstituteUserSearchActivity.class);
        pick(search, "Rafi Pratama");
        returnTo(assign, search);
        assertEquals("Rafi Pratama", text(root(assign), R.id.role_name_txt));
        // The user's roles and permissions load, then the boxes can be ticked.
        waitFor(() -> assign.findViewById(R.id.ll_role).getVisibility() == View.VISIBLE);
        click(root(assign), R.id.check_edit_profile);
        click(root(assign), R.id.fab_ecell_add_leader);
        waitFor(assign::isFinishing);
        assertEquals("Chief Technology Officer assigned.", ShadowToast.getTextOfLatestToast());

        JsonObject leader = leaderEntry("21");
        assertEquals("[\"105\"]", leader.get("role_ids").toString());
        assertEquals("[1]", leader.get("permissions").toString());
        returnTo(controller.get(), assign);
        assertTrue(hasText(row(teamList(team), "Rafi Pratama"), "CTO"));
    }

    @Test
    public void teacherFromTheSearchBecomesAnInternalAdviser() {
        EcellLeadershipAssignActivity assign = openAssign();
        // A query with no match shows the no-advisors text. Picking Wulan then types her first
        // name over it, and the saved entry gets role "101" with an empty permissions array.
        chooseRole(assign, "Advisor");
        click(root(assign), R.id.rel_name_layout);
        InstituteUserSearchActivity search = started(assign, InstituteUserSearchActivity.class);
        search(search, "zzz");
        waitFor(() -> search.findViewById(R.id.rel_students_empty_list).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_advisors), text(root(search), R.id.user_empty_text));
        pick(search, "Wulan Sari");
        returnTo(assign, search);
        click(root(assign), R.id.fab_ecell_add_leader);
        waitFor(assign::isFinishing);

        assertEquals("[\"101\"]", leaderEntry("23").get("role_ids").toString());
        assertEquals("[]", leaderEntry("23").get("permissions").toString());
        returnTo(controller.get(), assign);
        row(teamList(team), "Wulan Sari");
    }

    @Test
    public void externalAdviserNeedsTheEmailTypedTwiceAlike() {
        EcellLeadershipAssignActivity assign = openAssign();
        chooseRole(assign, "Advisor");
        // The external adviser box switches the form to typed name and email fields. The two
        // emails differ by one letter, so the mismatch error shows and no adviser is stored.
        click(root(assign), R.id.external_advisor_check);
        type(root(assign), R.id.ed_first_name, "Maya");
        type(root(assign), R.id.ed_last_name, "Hartono");
        type(root(assign), R.id.ed_email_address, "maya@ventures.example");
        type(root(assign), R.id.ed_reenter_email_address_txt, "maya@venture.example");
        click(root(assign), R.id.fab_ecell_add_leader);
        assertEquals(assign.getString(R.string.emailid_not_matching_error), text(root(assign), R.id.tv_reenter_email_error_txt));
        assertEquals(View.VISIBLE, assign.findViewById(R.id.tv_reenter_email_error_txt).getVisibility());
        assertEquals(0, ecell().getAsJsonArray("_external_advisers").size());

        // With matching emails the adviser is saved with the typed email. The team then lists the
        // adviser with an External Advisor label.
        type(root(assign), R.id.ed_reenter_email_address_txt, "maya@ventures.example");
        click(root(assign), R.id.fab_ecell_add_leader);
        waitFor(assign::isFinishing);
        JsonObject adviser = ecell().getAsJsonArray("_external_advisers").get(0).getAsJsonObject();
        assertEquals("maya@ventures.example", Store.text(adviser, "email"));
        returnTo(controller.get(), assign);
        assertTrue(hasText(row(teamList(team), "Maya Hartono"), "External Advisor"));
    }

    // ----- a leader's profile -----

    /** Team → the leader's row → the profile, with its roles loaded. */
    private ViewProfileActivity openLeaderProfile(String name) {
        team = openTeam(FACULTY);
        row(teamList(team), name).performClick();
        ViewProfileActivity profile = started(controller.get(), ViewProfileActivity.class);
        // The profile loads the leader's roles as child views of the position container; at least
        // one child means they have arrived.
        waitFor(() -> ((ViewGroup) profile.findViewById(R.id.position)).getChildCount() > 0);
        return profile;
    }

    @Test
    public void leadersPermissionsAreEditedOnTheirProfile() {
        // Putri, user "22", starts with edit-profile hidden and the event and permission controls
        // visible.
        ViewProfileActivity profile = openLeaderProfile("Putri Wijaya");
        assertEquals(View.GONE, profile.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_event).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_permissions).getVisibility());

        click(root(profile), R.id.edit_permissions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.edit_profile_check_box)).setChecked(true);
        dialog.findViewById(R.id.submit_button).performClick();
        waitFor(() -> profile.findViewById(R.id.edit_profile).getVisibility() == View.VISIBLE);
        assertEquals("[1,2]", leaderEntry("22").get("permissions").toString());
    }

    @Test
    public void leaderLosesARoleAndIsRemovedFromTheEcell() {
        // Adds CTO ("105") to Putri's CMO role ("104"), so deleting CTO in the dialog leaves only
        // "104".
        leaderEntry("22").getAsJsonArray("role_ids").add("105");
        ViewProfileActivity profile = openLeaderProfile("Putri Wijaya");
        click(root(profile), R.id.edit_positions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(R.id.roles_recycler_view), "CTO").findViewById(R.id.delete).performClick();
        dialog.findViewById(R.id.submit_button).performClick();
        waitFor(() -> leaderEntry("22").getAsJsonArray("role_ids").size() == 1);
        assertEquals("[\"104\"]", leaderEntry("22").get("role_ids").toString());
        // The profile reloads the roles after the edit; the remove waits until it shows them (a
        // chip pads its role's name with three spaces each side).
        View roles = profile.findViewById(R.id.position);
        waitFor(() -> hasText(roles, "   CMO   ") && !hasText(roles, "   CTO   "));

        // The remove item appears on the profile's own toolbar once it is loaded. Using it deletes
        // her leader entry, closes the profile, and after the result is returned her row leaves
        // the team list.
        Menu menu = ((Toolbar) profile.findViewById(R.id.anim_toolbar)).getMenu();
        waitFor(() -> menu.findItem(R.id.menu_remove_ecell) != null);
        menu.performIdentifierAction(R.id.menu_remove_ecell, 0);
        waitFor(profile::isFinishing);
        assertNull(leaderEntry("22"));
        returnTo(controller.get(), profile);
        waitFor(() -> findRow(teamList(team), "Putri Wijaya") == null);
    }
}
