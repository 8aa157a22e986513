/*
 * Adds behaviour to two checkboxes on the shared settings screen. Toggling sync turns the
 * platform's automatic sync on or off for the account stored in the "settings" file. The
 * public-sharing checkbox enables or disables its three share options, once when the screen is
 * built and again on every change. Both listeners return true, so the new value is kept.
 */
package com.GarteNo.FishDiary.fragments;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

public class SettingsFragment extends com.kb.android.toolkit.fragment.SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The base call builds the preference tree; findPreference returns null for a key missing
        // from it, hence the null checks.
        super.onCreatePreferences(savedInstanceState, rootKey);

        CheckBoxPreference syncPref = (CheckBoxPreference) findPreference("sync");
        if (syncPref != null) {
            syncPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                    // With no stored account nothing changes at the platform level, but the "sync"
                    // value still flips, and onPerformSync reads it too.
                    if (settings.getString("account", "").length() > 0) {
                        // Uses the same provider authority that the sync adapter's applyBatch
                        // writes to.
                        ContentResolver.setSyncAutomatically(
                            new Account(settings.getString("account", ""), "com.google"),
                            "com.GarteNo.FishDiary.provider.DiaryProvider",
                            (Boolean) newValue
                        );
                    }
                    return true;
                }
            });
        }

        CheckBoxPreference sharePref = (CheckBoxPreference) findPreference("share_public");
        if (sharePref != null) {
            sharePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                    // the listener runs before the change, so the new state is the opposite
                    boolean lockStatus = !isChecked;
                    findPreference("share_location").setEnabled(lockStatus);
                    findPreference("share_method").setEnabled(lockStatus);
                    findPreference("share_images").setEnabled(lockStatus);
                    return true;
                }
            });
            // At startup the three options are enabled only while public sharing is checked; for
            // example, an unchecked box disables all three.
            boolean isChecked = sharePref.isChecked();
            findPreference("share_location").setEnabled(isChecked);
            findPreference("share_method").setEnabled(isChecked);
            findPreference("share_images").setEnabled(isChecked);
        }
    }
}
