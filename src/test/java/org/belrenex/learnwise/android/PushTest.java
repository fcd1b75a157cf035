/*
 * Robolectric tests that feed FcmMessagingService hand-built RemoteMessage bundles, then check the
 * notification manager, the home screen's badge and the backend store. message builds each bundle
 * and leaves out the title or body key when it is given null, so the service sees that field as
 * absent. Tests that expect a refresh first add one notification to the store, so the badge read
 * from home goes from 2 to 3. The token test puts a token into preferences, opens home and runs
 * the registration service by hand from its recorded start.
 */
package org.belrenex.learnwise.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.NotificationActivity;
import org.belrenex.learnwise.android.ecell.SplashFragment;
import org.belrenex.learnwise.android.fcm.FcmMessagingService;
import org.belrenex.learnwise.android.fcm.FcmRegistrationIntentService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: a message shown on its channel and tapped, and the device's push token.
 */
public class PushTest extends AppTestBase {

    /**
     * The signed-in student whose home screen and store record the tests inspect.
     */
    private static final String STUDENT = "student@harbor-tech.example";

    /** The data of a notification message as the push service hands it to the messaging service. */
    private static RemoteMessage message(String title, String body, String type, String channel) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        bundle.putString("google.message_id", "0:1700000000000000%abc");
        bundle.putString("google.sent_time", "1700000000000");
        bundle.putString("gcm.n.e", "1");
        // A null title or body leaves its key out entirely, which is how the no-body test builds
        // its message.
        if (title != null) bundle.putString("gcm.notification.title", title);
        if (body != null) bundle.putString("gcm.notification.body", body);
        // The type and channel name travel as data keys; the first test expects type "1" to give
        // channel id "1" named after channel_name.
        bundle.putString("notification_type", type);
        bundle.putString("channel_name", channel);
        return new RemoteMessage(bundle);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushIsShownOnItsChannelRefreshesTheCoursesAndItsTapOpensTheNotifications() {
        HomeActivity home = openHome(STUDENT);
        // The badge reads "2" before the pushed notification is stored; one more in the store
        // should make it "3" after the refresh.
        waitFor(() -> badge(home) != null && "2".equals(badge(home).getText().toString()));
        storeNotification();

        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // The assertions right after this call read the notification without waiting, so it must
        // already be posted when the call returns.
        service.onMessageReceived(message("Course plan", "Budi Santoso added a module", "1", "Course plan updates"));

        // Notification id 1 and channel id "1" both match the type "1" sent in the message.
        Notification shown = shadowOf(notifications()).getNotification(1);
        assertEquals("1", shown.getChannelId());
        assertEquals("Course plan updates", notifications().getNotificationChannel("1").getName().toString());
        assertEquals("Course plan", shadowOf(shown).getContentTitle().toString());
        assertEquals("Budi Santoso added a module", shadowOf(shown).getContentText().toString());
        // Auto-cancel means the notification is dismissed when it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The refresh broadcast reloads the course screen's count.
        waitFor(() -> badge(home) != null && "3".equals(badge(home).getText().toString()));

        // The tap goes to the start screen still in the task: splash, then home with the type.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        // Takes the launcher's own first start off the queue, so the start that follows the tap is
        // not confused with it.
        waitFor(() -> shadowOf(auth.get()).getNextStartedActivity() != null);
        auth.newIntent(tap);
        assertTrue(current(auth.get()) instanceof SplashFragment);
        // Peeks without removing, so the next line still takes the same intent.
        waitFor(() -> shadowOf(auth.get()).peekNextStartedActivity() != null);
        Intent homeIntent = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check rather than match it.
        assertEquals(1, homeIntent.getIntExtra("notification_type_tag", 0));
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Home opened with notification type 1 is expected to start NotificationActivity straight
        // away.
        assertEquals(NotificationActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server stores the notification it pushes. */
    private void storeNotification() {
        // The stored entry has the same message and type as the push, and is the one extra item
        // that moves the badge from 2 to 3.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", "60");
        stored.addProperty("message", "Budi Santoso added a module");
        stored.addProperty("date_time", "2024-05-03 09:00:00");
        stored.addProperty("notification_type", 1);
        stored.addProperty("_user_id", "1");
        backend.store().notifications.add(stored);
    }

    @Test
    public void storedTokenIsRegisteredForTheUserAtHome() {
        // As FcmInstanceIdService stores it: its FirebaseInstanceId.getToken() needs Google Play
        // services and a Firebase project, which are not here.
        putPref("fcm_token", "push-token-42");

        openHome(STUDENT);
        // Opening home is expected to start the registration service, read here from the
        // application's started services.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, using the intent home started it
        // with.
        Robolectric.buildIntentService(FcmRegistrationIntentService.class, registration).create().handleIntent();
        JsonObject user = backend.store().userByEmail(STUDENT);
        // The check reads the user object fetched above, so it passes only once the token is
        // written to that same object in the store.
        waitFor(() -> "push-token-42".equals(Store.text(user, "_fcm_token")));
    }

    // ----- error paths -----

    @Test
    public void messageWithoutBodyShowsNothing() {
        HomeActivity home = openHome(STUDENT);
        // Waits for the badge to show, so home has finished loading before the push arrives.
        waitFor(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE);

        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onMessageReceived(message("Course plan", null, "1", "Course plan updates"));

        assertNull(shadowOf(notifications()).getNotification(1));
        // No channel is created either, so a message without a body leaves nothing in the manager.
        assertNull(notifications().getNotificationChannel("1"));
    }

    @Test
    public void pushWithoutATypeShowsNothingButStillRefreshesTheCourses() {
        HomeActivity home = openHome(STUDENT);
        waitFor(() -> badge(home) != null && "2".equals(badge(home).getText().toString()));
        storeNotification();

        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onMessageReceived(message("Course plan", "Budi Santoso added a module", null, "Course plan updates"));

        // Without a type nothing is posted at all, yet the wait below still expects the badge to
        // go from 2 to 3.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        waitFor(() -> badge(home) != null && "3".equals(badge(home).getText().toString()));
    }
}
