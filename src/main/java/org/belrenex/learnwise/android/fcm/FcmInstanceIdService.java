package org.belrenex.learnwise.android.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.belrenex.learnwise.android.utility.AppUtils2;

/**
 * Keeps the locally saved FCM token in step with every token refresh.
 */
public class FcmInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is refreshed; the new token is logged
     * and stored under "fcm_token".
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppUtils2.log("FcmInstanceIdService", "Refreshed token: "
                + refreshedToken);
        // Saved on each refresh, so the stored value follows the most recent token delivered here.
        AppUtils2.saveString(this, "fcm_token", refreshedToken);
    }
}
