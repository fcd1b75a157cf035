package org.belrenex.learnwise.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.belrenex.learnwise.android.models.User;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Home screen shown after login. Its intents clear the task, because AuthenticationActivity is
 * never finished.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * True while the screen is in the foreground.
     */
    public boolean isResumed;

    /**
     * @param context Context
     * @param user logged in {@link User}
     * @param isSilentLogin true when the login happened without the user's input
     * @return intent that opens home for the user in a fresh task
     */
    public static Intent createLoginIntent(Context context, User user, boolean isSilentLogin) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(User.class.getName(), user);
        intent.putExtra("is_silent_login", isSilentLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * @param context Context
     * @param user logged in {@link User}
     * @param notificationType type of the tapped notification
     * @return intent that opens home for the user and the notification in a fresh task
     */
    public static Intent createUserNotificationIntent(Context context, User user, int notificationType) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(User.class.getName(), user);
        intent.putExtra("notification_type_tag", notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * @param context Context
     * @param isSilentLogin true when the login happened without the user's input
     * @param notificationType type of the tapped notification, 0 for none
     * @return intent that opens home for the stored user in a fresh task
     */
    public static Intent createNotificationIntent(Context context, boolean isSilentLogin, int notificationType) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("is_silent_login", isSilentLogin);
        intent.putExtra("notification_type_tag", notificationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
