package org.belrenex.learnwise.android.fcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.client.ApiEndpoints;
import org.belrenex.learnwise.android.client.ApiRequest;
import org.belrenex.learnwise.android.client.NetworkManager;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.ApiEndpoint;
import org.belrenex.learnwise.android.utility.AppUtils2;

/**
 * Registers the stored FCM token ("fcm_token") with the server for the signed-in user, and creates
 * the notification channels pushes are shown on.
 */
public class FcmRegistrationIntentService extends IntentService {

    public FcmRegistrationIntentService() {
        super("FcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "fcm_token");
        // No token has been handed over yet: the next start registers it.
        if (token.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("fcm_token", token);
        params.put("device_type", "android");
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiEndpoints.endpointUrl(ApiEndpoint.FCM_REGISTRATION));
        request.setMethod(1);
        request.setParams(params);
        request.setResult(new NetworkModel());
        request.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                if (request.getTimeout() != 0 || !request.getResult().getmStatus().ismIsSuccess()) {
                    AppUtils2.log("FcmRegistration", request.getErrorMessage());
                }
            }
        });
        new NetworkManager().execute(request);
    }

    /**
     * Callers create this service with new, so it has no Context of its own: the application's is
     * used.
     */
    public void createNotificationChannel(String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) LearnWiseApplication.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
