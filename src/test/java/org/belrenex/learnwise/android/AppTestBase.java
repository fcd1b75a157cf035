package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.belrenex.learnwise.android.adapters.MenuAdapter;
import org.belrenex.learnwise.android.ecell.EcellFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test and points the app's API setting at it. The app runs
 * under Robolectric; {@link #waitFor} lets the main looper and the app's network threads progress.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected ActivityController<HomeActivity> controller;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("learnwise.api", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        leaveHome();
        backend.stop();
    }

    /**
     * Stops the home this test opened, as leaving it does on a device: its screens then drop the
     * receivers they hold in the process-wide LocalBroadcastManager, which outlives the test, so
     * a later test's broadcast reaches only the screens that test has open. It is finished first,
     * as signing out ends it, so that its late replies (such as users/me) are dropped by its own
     * isFinishing() check and cannot store its user over the next one.
     */
    private void leaveHome() {
        if (controller == null) return;
        controller.get().finish();
        controller.pause().stop();
    }

    /** Stores a preference the way the app does (default SharedPreferences). */
    protected static void putPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    protected static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, "");
    }

    protected static AuthenticationActivity launch() {
        ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        return c.get();
    }

    /** Runs the main looper, advancing its clock, until the condition holds (30 s at most, for loaded machines). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("condition not met in time");
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static Fragment current(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the screen shows a fragment of the given class and returns it. */
    protected static <T extends Fragment> T waitForScreen(final AppCompatActivity activity, final Class<T> type) {
        waitFor(() -> type.isInstance(current(activity)) && current(activity).getView() != null);
        return type.cast(current(activity));
    }

    /** The first fragment of the type with a view, in the manager or any nested one. */
    protected static <T extends Fragment> T waitForFragment(FragmentManager manager, Class<T> type) {
        waitFor(() -> find(manager, type) != null);
        return find(manager, type);
    }

    protected static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            boolean shown = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() != null
                    : fragment.getView() != null;
            if (type.isInstance(fragment) && shown) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The row at the position, scrolled into view once the list has it. */
    protected static View rowAt(RecyclerView list, int position) {
        View row;
        do {
            waitFor(() -> shownRow(list, position) != null);
            row = shownRow(list, position);
        } while (row == null);
        return row;
    }

    /** The row at the position if the list shows it now, else null (and scrolls to it). */
    protected static View shownRow(RecyclerView list, int position) {
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
            return null;
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the view or any view inside it shows exactly this text. */
    protected static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list's row that shows the text, after a layout pass that binds a RecyclerView's rows; null when none does. */
    protected static View findRow(View list, String text) {
        if (list instanceof RecyclerView) {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 6000);
        }
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (hasText(((ViewGroup) list).getChildAt(i), text)) return ((ViewGroup) list).getChildAt(i);
        }
        return null;
    }

    /** The list's row that shows the text; fails when none does. */
    protected static View rowWith(View list, String text) {
        View row = findRow(list, text);
        if (row == null) throw new AssertionError("No row shows " + text);
        return row;
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ----- home and drawer, as a login leaves the app -----

    protected HomeActivity openHome(String email) {
        return openHome(email, new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class));
    }

    /** Stores the login state as login does, starts the launcher and opens the home it starts. */
    protected HomeActivity openHome(String email, Intent launcher) {
        JsonObject record = backend.store().userByEmail(email);
        record.addProperty("is_profile_completed", true);
        putPref("language", "English");
        putPref("user_token", backend.store().issueToken(record));
        User user = new Gson().fromJson(backend.store().userView(record), User.class);
        user.setmLoginType(5);
        AppUtils.saveUser(RuntimeEnvironment.getApplication(), user);

        leaveHome();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, launcher).setup().get();
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent intent = shadowOf(auth).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> current(controller.get()) != null);
        return controller.get();
    }

    /** The e-cell section's child screen, once it is of the type and has its view. */
    protected static <T extends Fragment> T waitForChild(EcellFragment ecell, Class<T> type) {
        waitFor(() -> type.isInstance(ecell.getChildFragmentManager().findFragmentById(R.id.ecell_child_container))
                && ecell.getChildFragmentManager().findFragmentById(R.id.ecell_child_container).getView() != null);
        return type.cast(ecell.getChildFragmentManager().findFragmentById(R.id.ecell_child_container));
    }

    /** The unread badge on the toolbar's bell, or null while the menu is not built. */
    protected static TextView badge(HomeActivity home) {
        return (TextView) home.findViewById(R.id.toolbar).findViewById(R.id.tv_navmenu_title);
    }

    protected static Intent lastStarted(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    protected static RecyclerView drawer(HomeActivity home) {
        return home.findViewById(R.id.rv_drawer_menu);
    }

    /** The drawer row of the entry, scrolled into view and laid out. */
    protected static View row(HomeActivity home, DrawerItemType type) {
        RecyclerView list = drawer(home);
        int position = ((MenuAdapter) list.getAdapter()).indexOf(type);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_navmenu_title)).getText().toString();
    }

    protected static void tap(HomeActivity home, DrawerItemType type) {
        row(home, type).performClick();
    }

    protected static <T extends Fragment> T tapAndWait(HomeActivity home, DrawerItemType type, Class<T> screen) {
        tap(home, type);
        return waitForScreen(home, screen);
    }
}
