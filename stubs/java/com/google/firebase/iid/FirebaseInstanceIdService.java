/*
 * Stand-in for firebase-iid's com.google.firebase.iid.FirebaseInstanceIdService, which the served
 * firebase-iid (19 and later) no longer has: a service that calls onTokenRefresh() when it is
 * started with the INSTANCE_ID_EVENT action, after the token FirebaseInstanceId holds has changed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
