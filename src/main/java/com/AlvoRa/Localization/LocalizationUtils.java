/*
 * Applies a stored interface language to a context and resolves string resources by name.
 * setLocaleSettings reads the "language" preference, seeding it from the device's default language
 * on first use. It then sets that language as the JVM default locale and pushes it into the second
 * context's resources. The t overloads look up a string resource whose name is given directly or
 * read from a cursor column, and return "" when nothing matches. OnLanguageChangeListener builds a
 * listener that reapplies the locale when "language" changes and starts the package's launch
 * activity.
 */
package com.AlvoRa.Localization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocalizationUtils {

    static public void setLocaleSettings(Context context, Context newBase) {
        setLocaleSettings(context, newBase, "en");
    }

    static public void setLocaleSettings(Context context, Context newBase, String locale) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty or absent value means no language has been chosen yet, so the device language
        // is stored and the read below sees it.
        if ( settings.getString("language", "").length() == 0 ) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.putString("language", java.util.Locale.getDefault().getLanguage());
            settingsEditor.commit();
        }

        String local_current = settings.getString("language", locale);

        java.util.Locale local = new java.util.Locale(local_current);

        java.util.Locale.setDefault(local);

        Configuration config = new Configuration();

        config.locale = local;

        // Only newBase's resources receive the new locale; the first context is used just to reach
        // the preferences.
        newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());

    }

    static public String t(String title, Activity activity) {
        // getIdentifier returns 0 when no string resource has this name, and that case yields "".
        int resource = activity.getResources().getIdentifier(title, "string", activity.getPackageName());
        return (resource == 0 ? "" : activity.getString(resource));
    }

    static public String t(Cursor cursor, String column, Activity activity) {

        int position = cursor.getColumnIndex(column);

        // getColumnIndex gives -1 for an unknown column, so both a missing column and a NULL value
        // return "" without a lookup.
        if (position == -1 || cursor.isNull(position)){
            return "";
        }

        String t = cursor.getString(position);

        return t(t, activity);

    }

    static public SharedPreferences.OnSharedPreferenceChangeListener OnLanguageChangeListener (final Activity activity) {
        return new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                // Changes to any other preference key are ignored.
                if (key.equals("language")) {

                    setLocaleSettings(activity, activity.getBaseContext());

                    // Atleast restart the app, by calling the first Activity
                    Intent intent = activity.getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the
                    // launch activity, so the screens are rebuilt under the new locale.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    activity.startActivity(intent);

                }

            }
        };
    }

}
