/*
 * Relaunches the app when the "language" preference changes, after applying the new language to
 * the activity's base context.
 */
package com.kb.android.toolkit.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

public final class LanguageChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final private Activity activity;

    public LanguageChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored.
        if (key.equals("language")) {
            LocaleUtils.applyLanguage(activity.getBaseContext());

            if (activity.getBaseContext().getPackageManager() != null) {
                Intent i = activity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                if (i != null) {
                    // The app's launch intent is started in a new task with activities above it
                    // cleared. The localeChanged extra marks the restart as caused by a language
                    // change.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("localeChanged", true);
                    activity.startActivity(i);
                }
            }
        }
    }

}
