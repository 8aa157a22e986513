/*
 * Applies the stored "language" preference to the default locale and to the resource
 * configuration, and returns the language now in effect.
 */
package com.kb.android.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LocaleUtils {

    // language and locale
    public static String applyLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String language;

        // An empty or missing setting follows the system language and changes nothing.
        if (preferences.getString("language", "").length() == 0) {
            language = Locale.getDefault().getLanguage();
        } else {
            language = preferences.getString("language", "en");
            // Keeps the current country; for example, a stored "de" with a default of en_US gives
            // de_US.
            Locale locale = new Locale(language, Locale.getDefault().getCountry());
            // The configuration is touched only when the language differs from the current
            // default, so repeated calls with the same setting do nothing.
            if (!Locale.getDefault().getLanguage().equals(language)) {
                Locale.setDefault(locale);
                Resources resources = context.getApplicationContext().getResources();
                Configuration config = resources.getConfiguration();
                config.locale = locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                // Both the application's resources and those of the given context are updated, so
                // either one resolves strings in the new locale.
                context.getResources().updateConfiguration(config, resources.getDisplayMetrics());
            }
        }

        return language;
    }
}
