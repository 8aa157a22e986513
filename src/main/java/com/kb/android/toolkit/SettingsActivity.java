/*
 * Settings screen built on StandardActivity, with a factory for an intent that opens it in a given
 * package. It also loads ads and shows an interstitial when leaving.
 */
package com.kb.android.toolkit;

import android.content.Intent;
import android.os.Bundle;

import com.kb.android.toolkit.prefs.PreferenceUtils;

public class SettingsActivity extends StandardActivity {

    @Override
    public final String getActivityName() {
        return "Settings Activity";
    }

    @Override
    public final int getLayoutId() {
        return AppResources.Layout.activity_settings;
    }

    /**
     * Matched by package together with ACTION_VIEW and the preference category.
     */
    public static Intent createIntent(String packageName) {
        return new Intent()
                .setPackage(packageName)
                .addCategory(Intent.CATEGORY_PREFERENCE)
                .setAction(Intent.ACTION_VIEW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.Str.text_settings);

        if (AdHelper.isAdEnabled(this)) {
            // The ad share is read from a stored preference, with the screen's integer resource as
            // the default.
            AdHelper.setBackupPercent(PreferenceUtils.getInt(getApplicationContext(), "adFactor_SettingsActivity", getResources().getInteger(AppResources.Integers.adFactor_SettingsActivity)));
            AdHelper.loadBanner(this);
            AdHelper.loadScreenAd(this);
        }
    }

    @Override
    public void onBackPressed() {
        AdHelper.showInterstitial();
        // The interstitial is shown before normal back handling runs.
        super.onBackPressed();
    }
}
