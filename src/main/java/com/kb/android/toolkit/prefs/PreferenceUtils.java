/*
 * Reads values from the private "settings" shared preferences, where every value is kept as a
 * string, with typed and locale-aware lookups layered on getString.
 */
package com.kb.android.toolkit.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PreferenceUtils {

    public static int getInt(Context context, String key, int fallback) {
        // The int is parsed from the stored string, so a non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(getString(context, key, String.valueOf(fallback)));
    }

    private static String getStringWithFallback(Context context, List<String> keys, String fallback) {
        final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String result = fallback;
        // The first key present wins, e.g. with language fr the keys title_fr then title are
        // tried, and the fallback is used only when neither exists.
        for (String key : keys) {
            if (prefs.contains(key)) {
                result = prefs.getString(key, fallback);
                break;
            }
        }
        return result;
    }

    public static String getLocalizedString(Context context, String key, String fallback) {
        return getStringWithFallback(context, Arrays.asList(new String[]{key + "_" + Locale.getDefault().getLanguage(), key}), fallback);
    }

    public static boolean getLocalizedBoolean(Context context, String key, boolean fallback) {
        // Only the exact stored text "true" gives true; any other value gives false.
        return getStringWithFallback(context, Arrays.asList(new String[]{key + "_" + Locale.getDefault().getLanguage(), key}), fallback ? "true" : "false").equals("true");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

}
