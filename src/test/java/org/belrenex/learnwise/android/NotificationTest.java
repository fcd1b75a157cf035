/*
 * Checks the notification screens against the backend's in-memory store. Each test seeds or edits
 * records in backend.store() and signs a user in through the preferences. It then builds the
 * screen under Robolectric and polls with waitFor until the asynchronous loads land. Finally it
 * asserts on both the views and the store records the app changed. List tests cover rows, times,
 * pictures, read marking, the empty state and a refused token; settings tests cover toggling,
 * saving with the fab, a save with nothing changed and a server refusal.
 */
package org.belrenex.learnwise.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.ecell.NotificationSettingsFragment;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications: the bell badge, the notification list and the notification settings.
 */
public class NotificationTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    /** Signs the user in the way a login leaves the app: a token the backend issued, in the prefs. */
    private JsonObject signIn(String email) {
        // The token is one the store itself issued, so requests made with it are accepted as this
        // user, unlike the made-up token of the expired-token test. The user's type id is saved
        // beside it as text.
        JsonObject user = backend.store().userByEmail(email);
        putPref("user_token", backend.store().issueToken(user));
        putPref("user_type_id_tag", Store.text(user, "user_type_id"));
        return user;
    }

    /** Drawer → Settings, once the settings have loaded. */
    private NotificationSettingsFragment openSettings(String email) {
        NotificationSettingsFragment settings = tapAndWait(openHome(email), DrawerItemType.SETTINGS, NotificationSettingsFragment.class);
        final RecyclerView list = settingsList(settings);
        // A bound view holder at position 2 means at least three rows exist, so later rowAt and
        // checkBox calls on positions 0 to 2 find real views.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        return settings;
    }

    private static RecyclerView settingsList(NotificationSettingsFragment settings) {
        return (RecyclerView) settings.getView().findViewById(R.id.recycler_notification_settings);
    }

    private static CheckBox checkBox(NotificationSettingsFragment settings, int position) {
        return (CheckBox) rowAt(settingsList(settings), position).findViewById(R.id.check_notification);
    }

    @Test
    public void listShowsMessagesTimesAndPicturesAndMarksThemRead() {
        signIn(STUDENT);
        // Gives the faculty a picture URL under the store's BASE, so a row sent by that user has
        // an image to load.
        backend.store().userByEmail(FACULTY).addProperty("profile_pic", Store.BASE + "files/program-1.png");
        JsonObject fresh = new JsonObject();
        fresh.addProperty("id", "50");
        fresh.addProperty("message", "New message in your batch chat");
        // Stamped with the current time, so the list is expected to show it first and label it
        // Just now.
        fresh.addProperty("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        fresh.addProperty("notification_type", 2);
        // Addressed to user id 1, the id the closing loop checks for read flags.
        fresh.addProperty("_user_id", "1");
        backend.store().notifications.add(fresh);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_notifications);
        // Rows bind only after the load returns, so no view holder is read before an adapter
        // exists and a third row is bound.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("New message in your batch chat", text(rowAt(list, 0), R.id.notification_text));
        assertEquals("Just now", text(rowAt(list, 0), R.id.notification_time));
        assertEquals("Budi Santoso updated the course plan", text(rowAt(list, 1), R.id.notification_text));
        assertEquals("2 May at 10:15", text(rowAt(list, 1), R.id.notification_time));
        // No sender: the bell. A sender: the sender's picture.
        ImageView bell = (ImageView) rowAt(list, 0).findViewById(R.id.img_faculty);
        assertEquals(R.drawable.group_4_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());
        final ImageView picture = (ImageView) rowAt(list, 1).findViewById(R.id.img_faculty);
        // The picture arrives asynchronously; this wait passes only once the image view holds a
        // decoded BitmapDrawable.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // Listing them marks the user's notifications read on the backend.
        for (JsonObject notification : backend.store().notifications) {
            if ("1".equals(Store.text(notification, "_user_id"))) {
                assertTrue(Store.flag(notification, "_read"));
            }
        }
    }

    @Test
    public void emptyListShowsEmptyState() {
        signIn(FACULTY);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.ll_empty_notifications);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_notifications).getVisibility());
    }

    @Test
    public void listWithExpiredTokenSignsOut() {
        // A token the store never issued, and no user type is stored.
        putPref("user_token", "expired-token");
        final NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The screen must finish, open AuthenticationActivity and clear the token to an empty
        // string. Notification 1 stays unread, so a refused load marks nothing read.
        waitFor(activity::isFinishing);
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", pref("user_token"));
        assertFalse(Store.flag(Store.find(backend.store().notifications, "id", "1"), "_read"));
    }

    @Test
    public void bellShowsUnreadCountAndOpensTheList() {
        final HomeActivity home = openHome(STUDENT);
        // The student starts with two unread notifications; the wait covers the asynchronous count
        // fetch and checks the badge's text, not just its presence.
        waitFor(() -> badge(home) != null && "2".equals(badge(home).getText().toString())
                && badge(home).getVisibility() == View.VISIBLE);

        ((View) badge(home).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_notifications);
        waitFor(() -> rows.getAdapter() != null);

        // Back on the course screen, everything is read: no badge.
        controller.pause().resume();
        waitFor(() -> badge(home) != null && badge(home).getVisibility() == View.GONE);
    }

    @Test
    public void settingSwitchedOffAndOnIsSavedWithTheFab() {
        NotificationSettingsFragment settings = openSettings(STUDENT);
        JsonObject user = backend.store().userByEmail(STUDENT);
        RecyclerView list = settingsList(settings);
        assertEquals("Chat messages", text(rowAt(list, 1), R.id.tv_notification_name));
        assertTrue(checkBox(settings, 1).isChecked());

        // Clicking the row toggles its box; the second round below clicks the box itself, so both
        // paths are covered.
        rowAt(list, 1).performClick();
        assertFalse(checkBox(settings, 1).isChecked());
        click(settings.getView(), R.id.fab_settings_edit);
        waitFor(() -> "Settings updated".equals(ShadowToast.getTextOfLatestToast()));
        // Unchecking row 1 leaves types 1 and 3, stored on the user record as a JSON array of
        // string ids.
        assertEquals("[\"1\",\"3\"]", user.get("_notification_types").toString());
        assertFalse(checkBox(settings, 1).isChecked());

        checkBox(settings, 1).performClick();
        assertTrue(checkBox(settings, 1).isChecked());
        click(settings.getView(), R.id.fab_settings_edit);
        waitFor(() -> user.getAsJsonArray("_notification_types").size() == 3);
    }

    @Test
    public void fabWithoutChangesSendsNothing() {
        NotificationSettingsFragment settings = openSettings(STUDENT);
        JsonObject user = backend.store().userByEmail(STUDENT);
        // Waits for the loading dialog to close first; otherwise the isShowing check after the fab
        // click could not tell the load from a save.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        // Switched off and on again: the same selection as loaded.
        rowAt(settingsList(settings), 0).performClick();
        rowAt(settingsList(settings), 0).performClick();
        click(settings.getView(), R.id.fab_settings_edit);
        assertFalse(progress.isShowing());
        assertFalse(user.has("_notification_types"));
    }

    @Test
    public void refusedSaveShowsTheServersMessage() {
        NotificationSettingsFragment settings = openSettings(STUDENT);
        JsonObject user = backend.store().userByEmail(STUDENT);
        // The type disappears on the server while the screen shows it.
        backend.store().notificationTypes.remove(Store.find(backend.store().notificationTypes, "id", "3"));

        rowAt(settingsList(settings), 1).performClick();
        click(settings.getView(), R.id.fab_settings_edit);
        final View root = settings.getView();
        // The server's message appears inside the fragment's view. The user record stays untouched
        // and the box keeps the user's unchecked choice.
        waitFor(() -> hasText(root, "The preferred notification setting types are invalid."));
        assertFalse(user.has("_notification_types"));
        assertFalse(checkBox(settings, 1).isChecked());
    }
}
