package org.belrenex.learnwise.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.belrenex_foundation.learnwise.android.R;

import java.io.ByteArrayOutputStream;

/**
 * Small generic helpers: preferences, logging, toasts, keyboard, colours and input checks.
 */
public class AppUtils2 {

    private static final String TAG = "LEARNWISE";

    /** How long a tapped view stays disabled, in milliseconds. */
    private static final long CLICK_DELAY = 1000;

    /** Passwords are at least this long. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    //region preferences
    /**
     * @return the stored String, or "" when there is none.
     */
    public static String getPreference(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }

    public static void saveString(Context context, String key, String value) {
        PreferenceUtils.putString(context, key, value);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, key, value);
    }
    //endregion

    //region logging
    public static void log(String message) {
        Log.d(TAG, safeString(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, safeString(message));
    }

    public static void logError(String message) {
        Log.e(TAG, safeString(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, safeString(message));
    }
    //endregion

    //region UI
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        showToast(context, context.getString(R.string.no_internet_msg));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Disables the view for a moment, so a quick second tap does nothing.
     */
    public static void preventDoubleClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_DELAY);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * @return the colour with each channel scaled to 80%, alpha kept.
     */
    public static int darkenColor(String color) {
        int c = Color.parseColor(color);
        float factor = 0.8f;
        return Color.argb(Color.alpha(c), (int) (Color.red(c) * factor), (int) (Color.green(c) * factor),
                (int) (Color.blue(c) * factor));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    //endregion

    //region checks
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password has at least {@link #MIN_PASSWORD_LENGTH} characters.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * A mobile number is 7 to 15 digits (the country code is entered apart).
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.trim().matches("[0-9]{7,15}");
    }
    //endregion

    /**
     * @return the bitmap as a JPEG data URI ("data:image/jpeg;base64,...").
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * @return the value, or "" for null.
     */
    public static String safeString(String value) {
        return value == null ? "" : value;
    }
}
