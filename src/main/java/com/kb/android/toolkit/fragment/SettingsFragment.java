/*
 * Builds the settings screen from the preferences XML and wires its entries during creation. These
 * include a language listener that relaunches the app, the version entry, an optional upgrade
 * link, a category of other apps, and share and rate actions. The apps category is first pruned of
 * entries that are disabled or that point at this app. It is then extended with entries from the
 * "apps" setting, whose icons load asynchronously. The listener registered here is unregistered in
 * onDestroy.
 */
package com.kb.android.toolkit.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kb.android.toolkit.AppResources;
import com.kb.android.toolkit.menu.AppMenuBuilder;
import com.kb.android.toolkit.menu.MenuActions;
import com.kb.android.toolkit.util.LanguageChangeListener;
import com.kb.android.toolkit.photo.ImageLoaderSetup;
import com.kb.android.toolkit.prefs.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        addPreferencesFromResource(AppResources.Xml.preferences);

        final FragmentActivity activity = getActivity();
        changeListener = new LanguageChangeListener(activity);

        // restart the app when the language changes
        if (getActivity().getIntent().getBooleanExtra("OnLanguageChangeListener", true)) {
            // The intent extra defaults to true, so the listener is registered unless the
            // launching intent sets it to false.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .registerOnSharedPreferenceChangeListener(changeListener);
        }

        // version
        final Preference version = findPreference("version");
        MenuActions.setVersionInfo(version, getActivity());

        // ads
        final Preference showAds = findPreference("ads");
        if (showAds != null) {
            // The upgrade entry stays only when ads are enabled and a paid package name is
            // configured; otherwise it is taken off the screen.
            if (getResources().getBoolean(AppResources.Bools.adMob) && getString(AppResources.Str.app_package_paid).length() > 0) {
                showAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final Bundle params = new Bundle();
                        params.putString("value", "paid version");
                        params.putString("origin", "from Settings Activity");
                        // Logs an analytics lead event before opening the paid app's link.
                        FirebaseAnalytics.getInstance(getContext()).logEvent("generate_lead", params);

                        MenuActions.openLink(getActivity(), getString(AppResources.Str.app_package_paid));
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(showAds);
            }
        }

        // apps
        final PreferenceCategory category = (PreferenceCategory) findPreference("applications");
        if (category != null) {
            final Context applicationContext = getActivity().getApplicationContext();
            // Removing ".debug" lets a debug build match the release package key; for example,
            // x.y.debug becomes x.y. Every occurrence is removed, not only a trailing one.
            final String packageName = applicationContext.getPackageName().replace(".debug", "");

            // remove packages that shouldn't be shown
            List<Preference> preferencesToRemove = new ArrayList<>();

            for (int i = 0; i < category.getPreferenceCount(); i++) {
                Preference preference = category.getPreference(i);
                String key = preference.getKey();
                // Each entry starts from its localized enabled flag, with the XML enabled state as
                // the default.
                boolean enabled = PreferenceUtils.getLocalizedBoolean(applicationContext, key, preference.isEnabled());

                // This app's own entry is always dropped.
                if (key.equals(packageName)) {
                    enabled = false;
                } else if (key.startsWith("chooser://")) {
                    List<String> chooserApps = Arrays.asList(key.substring(10).split("\\|"));
                    if (chooserApps.contains(packageName)) {
                        enabled = false;
                    }
                }

                if (!enabled) {
                    // Entries are collected here and removed after the loop, because removing
                    // while indexing would shift the later entries and skip some.
                    preferencesToRemove.add(preference);
                } else {
                    preference.setIntent(MenuActions.buildLaunchIntent(applicationContext, preference.getKey()));
                }
            }

            // remove unused app-preferences
            for (Preference preference : preferencesToRemove) {
                category.removePreference(preference);
            }

            // append packages from the "apps" setting
            final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, applicationContext.getResources()
                    .getDisplayMetrics());
            // Icons are requested at 36dp converted to pixels, for example 72 px at density 2.0.
            // Each entry of the "apps" setting is then merged into this category.
            AppMenuBuilder.populateApps(applicationContext, new AppMenuBuilder.AppEntryCallback() {
                @Override
                public void onAppEntry(String key, int menuId, String title, String iconUrl) {
                    final Preference preference;
                    // An existing entry for the key is reused. Keys pruned above are no longer
                    // found, so they get a new Preference, which is created without a key.
                    if (category.findPreference(key) != null) {
                        preference = category.findPreference(key);
                    } else {
                        preference = new Preference(applicationContext);
                    }
                    preference.setVisible(true);
                    preference.setTitle(title);
                    preference.setIntent(MenuActions.buildLaunchIntent(applicationContext, key));

                    category.addPreference(preference);
                    // Icons load only for a non-empty base URL on Honeycomb or later. The shared
                    // image loader is initialised on first use.
                    if (iconUrl.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (!ImageLoader.getInstance().isInited()) {
                            ImageLoaderSetup.initImageLoader(applicationContext);
                        }

                        // The base URL is extended with a per-key file name: base + "ic_pref_" +
                        // key + ".png".
                        iconUrl = iconUrl + "ic_pref_" + key + ".png";

                        final Preference target = preference;
                        ImageLoader.getInstance().loadImage(iconUrl, new ImageSize(iconSize, iconSize),
                                new SimpleImageLoadingListener() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                        // Runs when the image arrives, so the icon can appear
                                        // after the screen is shown. If loading fails, the entry
                                        // keeps no icon.
                                        target.setIcon(new BitmapDrawable(applicationContext.getResources(), loadedImage));
                                    }
                                }
                        );
                    }
                }
            });
        }

        // share (as menu item)
        final Preference share = findPreference("share");
        if (share != null) {
            // Delegates to the shared menu handler with the share menu id and returns its result
            // as the click result.
            share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return MenuActions.handleMenuItem(getActivity(), AppResources.Id.app_menu_share_other, "from Settings Activity");
                }
            });
        }

        // rate (as menu item)
        final Preference rate = findPreference("rate");
        if (rate != null) {
            // Same delegation as share, using the rate menu id.
            rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return MenuActions.handleMenuItem(getActivity(), AppResources.Id.app_menu_rate, "from Settings Activity");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The language listener holds the activity, so it goes with the screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(changeListener);
        super.onDestroy();
    }
}
