package org.belrenex.learnwise.android.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.belrenex.learnwise.android.AuthenticationActivity;
import org.belrenex_foundation.learnwise.android.R;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages carrying a notification body are shown and broadcast.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // Both checks guard the later calls, which read these same values again without checking
        // for null.
        if (remoteMessage.getNotification().getBody() == null) {
            return;
        }

        // The notification is posted before the broadcast, so if showNotification throws, no
        // refresh broadcast is sent.
        showNotification(remoteMessage);
        broadcastRefresh(remoteMessage.getNotification().getBody());
    }

    /**
     * The served messaging library hands a new token here rather than to FcmInstanceIdService,
     * which stores it on its refresh event.
     */
    @Override
    public void onNewToken(String token) {
        startService(new Intent(this, FcmInstanceIdService.class).setAction(FirebaseInstanceIdService.INSTANCE_ID_EVENT));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for
     * "auto-refresh-batch-listing" get it.
     */
    public void broadcastRefresh(String body) {
        Intent intent = new Intent("auto-refresh-batch-listing");
        intent.putExtra("message", body);
        LocalBroadcastManager.getInstance(FcmMessagingService.this).sendBroadcast(intent);
    }

    public void showNotification(RemoteMessage remoteMessage) {
        String body = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String notifType = remoteMessage.getData().get("notification_type");
        String channelName = remoteMessage.getData().get("channel_name");

        // Without a numeric "notification_type" in the data there is no type to open and no
        // channel to post on, so no notification is shown.
        int type;
        try {
            type = Integer.parseInt(notifType);
        } catch (NumberFormatException e) {
            return;
        }

        Intent intent = AuthenticationActivity.getNotificationIntent(this, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification_type_tag", type);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the newest
        // message's extras replace earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Notification on the message's type channel, built from the app name, the message
        // title and body, the default sound, the accent colour and the tap intent.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notifType)
                .setSmallIcon(getNotificationIcon())
                .setSubText(getString(R.string.learnwise))
                .setWhen(0L)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(this, R.color.notification))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setContentIntent(pendingIntent)
                .setContentText(body);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before notify runs, because on Android 8.0+ a notification posted
        // to a missing channel is not shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new FcmRegistrationIntentService().createNotificationChannel(notifType, channelName);
        }

        // The fixed ID 1 means each message replaces the previous notification, so only the latest
        // is visible.
        notificationManager.notify(1/*ID of notification*/, notificationBuilder.build());
    }

    /**
     * From Lollipop on, small icons are drawn from their alpha channel only, so a full-colour icon
     * would appear as a solid shape.
     */
    public int getNotificationIcon() {
        // Lollipop and later use the dedicated notification logo, older versions the app icon
        boolean useLogo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        return useLogo ? R.drawable.notification_logo : R.mipmap.app_icon;
    }
}
