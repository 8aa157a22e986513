/*
 * Reads a comma-separated list of app keys from the localized "apps" setting. Each enabled entry,
 * with its title, icon base URL and menu id, is passed to a callback that builds a menu item or a
 * preference.
 */
package com.kb.android.toolkit.menu;

import android.content.Context;

import com.kb.android.toolkit.prefs.PreferenceUtils;

public final class AppMenuBuilder {

    public static void populateApps(Context context, AppEntryCallback callback) {
        String apps = PreferenceUtils.getLocalizedString(context, "apps", "");
        // A list of 4 characters or fewer is ignored entirely.
        if (apps.length() > 4) {
            for (String key : apps.split(",")) {
                if (PreferenceUtils.getLocalizedBoolean(context, key, true)) {
                    String title = PreferenceUtils.getLocalizedString(context, key + "_title", "");
                    // Keys whose localized title is shorter than 2 characters are skipped.
                    if (title.length() >= 2) {
                        String icon = PreferenceUtils.getString(context, key + "_icon", "");
                        String menu = PreferenceUtils.getString(context, key + "_menu", "");

                        // Yields 0 when no id resource has that name.
                        int menuId = context.getResources().getIdentifier(menu, "id", context.getPackageName());

                        try {
                            // An exception from the callback is dropped, so the remaining keys are
                            // still processed.
                            callback.onAppEntry(key, menuId, title, icon);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public interface AppEntryCallback {
        void onAppEntry(String key, int menuId, String title, String iconUrl);
    }

}
