package org.belrenex.learnwise.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.ecell.EcellActivationFragment;
import org.belrenex.learnwise.android.ecell.EcellCeoNominatedFragment;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.ecell.EcellHomeFragment;
import org.belrenex.learnwise.android.ecell.FacultyWaitingFragment;
import org.belrenex.learnwise.android.ecell.StudentWaitingFragment;
import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-cell section from the drawer: its states, nominating and editing the CEO, the profile
 * setup, the home with its page and team tabs, activation, joining, leaders and advisers, and a
 * leader's profile; with the institute user search that picks the people.
 */
public class EcellTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";
    private static final String RAFI = "rafi@harbor-tech.example";

    private JsonObject ecell() {
        return backend.store().ecells.get(0);
    }

    private EcellFragment openEcell(String email) {
        return tapAndWait(openHome(email), DrawerItemType.ECELL, EcellFragment.class);
    }

    /** The screen the activity started last, built from the intent the app made. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The list's row showing the text, once the list has it laid out. */
    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Types into the search screen's search field once its first list has come. */
    private static void search(InstituteUserSearchActivity search, String query) {
        RecyclerView list = search.findViewById(R.id.recycler_student);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_student_search).getActionView()).setQuery(query, false);
    }

    /** Searches for the person and taps their row, which closes the search with them. */
    private static void pick(InstituteUserSearchActivity search, String name) {
        search(search, name.split(" ")[0]);
        row((RecyclerView) search.findViewById(R.id.recycler_student), name).findViewById(R.id.rel_student_details).performClick();
    }

    private static String date(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    // ----- the section's states, the CEO -----

    @Test
    public void sectionShowsTheScreenOfTheEcellsState() {
        JsonObject seeded = backend.store().ecells.remove(0);
        EcellFragment section = openEcell(STUDENT);
        waitForChild(section, StudentWaitingFragment.class);

        // A CEO is nominated: the CEO is asked to set the e-cell up, the faculty waits.
        seeded.addProperty("ecell_status_id", "1");
        backend.store().ecells.add(seeded);
        controller.pause().resume();
        EcellCeoNominatedFragment nominated = waitForChild(section, EcellCeoNominatedFragment.class);
        assertEquals(nominated.getString(R.string.nominated_text) + "Budi Santoso",
                text(nominated.getView(), R.id.tv_nominated_msg));
        waitForChild(openEcell(FACULTY), FacultyWaitingFragment.class);
    }

    @Test
    public void facultyNominatesAStudentAsCeo() {
        backend.store().ecells.clear();
        EcellFragment section = openEcell(FACULTY);
        HomeActivity home = controller.get();
        click(waitForChild(section, EcellActivationFragment.class).getView(), R.id.btn_ecell_activate);
        ECellNominateCeoActivity nominate = started(home, ECellNominateCeoActivity.class);

        click(root(nominate), R.id.ceo_inner_layout);
        InstituteUserSearchActivity search = started(nominate, InstituteUserSearchActivity.class);
        pick(search, "Siti Rahma");
        returnTo(nominate, search);
        assertEquals("Siti Rahma", text(root(nominate), R.id.ceo_name_txt));
        click(root(nominate), R.id.fab_ecell_add_ceo);
        waitFor(nominate::isFinishing);
        assertEquals(nominate.getString(R.string.nominate_ceo_success), ShadowToast.getTextOfLatestToast());

        JsonObject created = ecell();
        assertEquals("1", Store.text(created, "ecell_status_id"));
        assertEquals("1", Store.text(created, "_president_id"));
        assertEquals("2", Store.text(created, "_adviser_id"));
        Calendar term = Calendar.getInstance();
        assertEquals(date(term), Store.text(created, "from_date"));
        term.add(Calendar.YEAR, 1);
        assertEquals(date(term), Store.text(created, "to_date"));
        // Back on the section, the faculty waits for the CEO to set the e-cell up.
        controller.pause().resume();
        waitForChild(section, FacultyWaitingFragment.class);
    }

    /** The creator's e-cell home → menu → Edit CEO, with the CEO and term loaded. */
    private ECellNominateCeoActivity openEditCeo() {
        EcellFragment section = openEcell(FACULTY);
        HomeActivity home = controller.get();
        waitForChild(section, EcellHomeFragment.class);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> menu.findItem(R.id.edit_ceo) != null);
        menu.performIdentifierAction(R.id.edit_ceo, 0);
        ECellNominateCeoActivity edit = started(home, ECellNominateCeoActivity.class);
        waitFor(() -> "Siti Rahma".equals(text(root(edit), R.id.ceo_name_txt)));
        return edit;
    }

    /** Taps the date field and picks the day in its date picker. */
    private static void chooseDate(AppCompatActivity screen, int field, String tag, Calendar day) {
        click(root(screen), field);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void creatorChangesTheCeoAndTheTerm() {
        ECellNominateCeoActivity edit = openEditCeo();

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
        Calendar end = Calendar.getInstance();
        ecell().addProperty("from_date", date(end));
        end.add(Calendar.DAY_OF_MONTH, 10);
        ecell().addProperty("to_date", date(end));
        ECellNominateCeoActivity edit = openEditCeo();

        Calendar late = (Calendar) end.clone();
        late.add(Calendar.DAY_OF_MONTH, 5);
        chooseDate(edit, R.id.startDateLayout, "startDatePicker", late);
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

        returnTo(controller.get(), setup);
        EcellFragment section = (EcellFragment) current(controller.get());
        EcellHomeFragment ecellHome = waitForChild(section, EcellHomeFragment.class);
        EcellDataModel.Ecell shown = ecellHome.getArguments().getParcelable(EcellDataModel.Ecell.class.getName());
        assertEquals("Harbor Founders", shown.getName());
        assertEquals("2", Store.text(ecell(), "ecell_status_id"));
        assertEquals("Harbor Founders", Store.text(ecell(), "name"));
        assertEquals("https://founders.harbor-tech.example", Store.text(ecell(), "website"));
        assertEquals("Students building their first companies.", Store.text(ecell(), "description"));
    }

    @Test
    public void setupRefusesAnEmptyNameAndDescription() {
        EcellSetUpActivity setup = openSetup();
        type(root(setup), R.id.ed_description, "   ");
        click(root(setup), R.id.btn_save);
        assertEquals(setup.getString(R.string.enter_ecell_name), text(root(setup), R.id.tv_ecell_name_error_txt));
        assertEquals(setup.getString(R.string.enter_ecell_desc), text(root(setup), R.id.tv_ecell_desc_error_txt));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_ecell_desc_error_txt).getVisibility());
        assertFalse(setup.isFinishing());
        assertEquals("1", Store.text(ecell(), "ecell_status_id"));
    }
}
