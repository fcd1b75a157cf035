package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.fragments.CourseFragment;
import org.belrenex.learnwise.android.fragments.CourseHomeFragment;
import org.belrenex.learnwise.android.fragments.FacultyMyBatchesFragment;
import org.belrenex_foundation.learnwise.android.R;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The batch jobs: the faculty's batches and their changes, and the student's batches of a course. */
public class BatchTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    // ----- helpers -----

    /** The faculty's home tabs, once the pager is built. */
    private static CourseHomeFragment courseHome(HomeActivity home) {
        CourseFragment courses = waitForScreen(home, CourseFragment.class);
        waitFor(() -> courses.getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof CourseHomeFragment
                && ((TabLayout) courses.getView().findViewById(R.id.tab_layout)).getTabCount() == 2);
        return (CourseHomeFragment) courses.getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static <T extends Fragment> T tab(CourseHomeFragment courseHome, Class<T> type) {
        waitFor(() -> child(courseHome, type) != null && child(courseHome, type).getView() != null);
        return child(courseHome, type);
    }

    private static <T extends Fragment> T child(CourseHomeFragment courseHome, Class<T> type) {
        for (Fragment fragment : courseHome.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Login as faculty → the "My batches" tab, once its course cards are shown. */
    private FacultyMyBatchesFragment myBatches(HomeActivity home) {
        FacultyMyBatchesFragment batches = tab(courseHome(home), FacultyMyBatchesFragment.class);
        waitFor(() -> list(batches.getView(), R.id.faculty_my_batches_recycler_view).getChildCount() > 0);
        return batches;
    }

    /** The list, laid out so that its rows exist. */
    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    /** The first view inside root showing exactly this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private JsonObject batch(String id) {
        return Store.find(backend.store().batches, "id", id);
    }

    // ----- jobs -----

    @Test
    public void myBatchesShowsCourseCardsWithOpenBatchesAndTheBellOpensNotifications() {
        HomeActivity home = openHome(FACULTY);
        FacultyMyBatchesFragment batches = myBatches(home);
        View root = batches.getView();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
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

        TextView badge = home.findViewById(R.id.toolbar).findViewById(R.id.tv_navmenu_title);
        ((View) badge.getParent()).performClick();
        assertEquals(NotificationActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }
}
