package com.GarteNo.FishDiary.fragments;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.GarteNo.FishDiary.MainActivity;
import com.GarteNo.FishDiary.R;
import com.kb.android.toolkit.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final String AUTHORITY = "com.GarteNo.FishDiary.provider.DiaryProvider";
    private Application app;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the remote "apps" setting names one sibling app; its icon lies under the icon base
        File icons = new File(app.getCacheDir(), "icons");
        icons.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(icons, "ic_pref_com.example.tides.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("apps", "com.example.tides")
                .putString("com.example.tides_title", "Tide tables")
                .putString("com.example.tides_icon", Uri.fromFile(icons) + "/")
                .putString("account", "angler@example.com")
                .commit();
    }

    private PreferenceFragmentCompat openSettings() {
        // as the drawer does: the implicit intent resolved to the manifest's component
        ComponentName component = SettingsActivity.createIntent(app.getPackageName())
                .resolveActivity(app.getPackageManager());
        assertEquals(SettingsActivity.class.getName(), component.getClassName());
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().setComponent(component))
                .setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @Test
    public void screenListsThePreferences() throws Exception {
        PreferenceFragmentCompat fragment = openSettings();

        assertEquals("Settings", activity.getTitle().toString());
        for (String key : new String[]{"sync", "share_public", "share_location", "share_method",
                "share_images", "language", "share", "rate", "version"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // no paid package is named, so the paid-version entry is removed
        assertNull(fragment.findPreference("ads"));
        assertTrue(fragment.findPreference("version").getTitle().toString().startsWith("1.0"));
        PreferenceCategory apps = (PreferenceCategory) fragment.findPreference("applications");
        assertEquals(1, apps.getPreferenceCount());
        Preference tides = apps.getPreference(0);
        assertEquals("Tide tables", tides.getTitle().toString());
        assertEquals("com.example.tides", tides.getIntent().getData().getQueryParameter("id"));
        // the image loader sets the icon from a worker thread through the main looper
        for (int i = 0; i < 100 && tides.getIcon() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(tides.getIcon());
    }

    @Test
    public void sharePublicOffDisablesTheShareOptions() {
        PreferenceFragmentCompat fragment = openSettings();
        assertTrue(fragment.findPreference("share_location").isEnabled());

        fragment.findPreference("share_public").performClick();

        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("share_public", true));
        for (String key : new String[]{"share_location", "share_method", "share_images"}) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
    }

    @Test
    public void syncOffSwitchesTheAccountsSyncOff() {
        Account account = new Account("angler@example.com", "com.google");
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        PreferenceFragmentCompat fragment = openSettings();

        fragment.findPreference("sync").performClick();

        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
    }

    @Test
    public void choosingAnotherLanguageRestartsTheAppInIt() {
        PreferenceFragmentCompat fragment = openSettings();
        ListPreference language = (ListPreference) fragment.findPreference("language");

        // what the list dialog does on a choice
        if (language.callChangeListener("ru")) language.setValue("ru");

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.GarteNo.FishDiary.MainActivity", restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("localeChanged", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("ru", Locale.getDefault().getLanguage());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Дневник рыбака", main.getTitle().toString());
        assertEquals("Записи", ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .findItem(R.id.app_menu_list).getTitle().toString());
    }
}
