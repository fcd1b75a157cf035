package org.belrenex.learnwise.android.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the saved language code, applied as the Locale of the resources.
 * The code has its own pref key; "language" holds the name (see AppUtils.saveLanguage).
 */
public class LanguageUtils {

    private static final String KEY_LANGUAGE_CODE = "language_code";

    /**
     * @return the saved language code, or the device language ("in" for Indonesian).
     */
    public static String getLanguage(Context context) {
        String code = PreferenceUtils.getString(context, KEY_LANGUAGE_CODE);
        return code.isEmpty() ? Locale.getDefault().getLanguage() : code;
    }

    /**
     * Sets the language as the Locale of the context's resources and saves its code.
     *
     * @return the same context.
     */
    public static Context applyLanguage(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        saveLanguageCode(context, languageCode);
        return context;
    }

    /**
     * Saves the language code only.
     */
    public static void saveLanguageCode(Context context, String languageCode) {
        PreferenceUtils.putString(context, KEY_LANGUAGE_CODE, languageCode);
    }
}
