/*
 * Robolectric tests for MainActivity's navigation drawer and the toolkit menu actions. They cover
 * sharing, opening or launching a sibling app, drawer entries added from the "apps" setting and
 * the rate dialog with its analytics event. They also check whether SettingsActivity requests an
 * ad and whether MenuActions works from the application context. The helpers start an activity
 * with an empty start log, select a drawer item as the drawer would and return whatever activity
 * that started.
 */
package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kb.android.toolkit.SettingsActivity;
import com.kb.android.toolkit.menu.MenuActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents that setup itself started, so the next started activity is the one the
        // tested selection caused.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static Intent select(MainActivity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        // Calls the listener directly instead of tapping, and idling afterwards runs any work the
        // handler posted before the start log is read; the result is null if nothing was started.
        activity.onNavigationItemSelected(menu.findItem(id));
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareStartsChooserWithStoreLink() {
        Intent chooser = select(start(), R.id.app_menu_share_other);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // %3D and %26 are the encoded = and &, so utm_source and utm_medium travel inside the
        // single referrer parameter rather than as separate parameters of the store URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.GarteNo.FishDiary&referrer=utm_source%3Dshared%26utm_medium%3Dapps",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void siblingAppOpensStorePageOrLaunchesInstalledApp() {
        MainActivity activity = start();
        // While the package is not installed, selecting the item yields a VIEW intent whose id
        // query parameter names the package.
        Intent store = select(activity, R.id.app_menu_pills);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("example.vendor.pills", store.getData().getQueryParameter("id"));

        Context context = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("example.vendor.pills", "example.vendor.pills.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = "example.vendor.pills";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "example.vendor.pills";
        // Installs the package and gives it a MAIN/LAUNCHER activity, so the same selection now
        // resolves to that launcher component.
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = launcher.getPackageName();
        activityInfo.name = launcher.getClassName();
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        Intent launch = select(activity, R.id.app_menu_pills);
        assertEquals(launcher, launch.getComponent());
    }

    @Test
    public void remoteAppsSettingAddsDrawerEntry() {
        // commit writes synchronously, so both entries exist before start() builds the drawer;
        // only "tides" is given a title.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("apps", "tides,x").putString("tides_title", "Tide tables").commit();
        Menu apps = ((NavigationView) start().findViewById(R.id.navigation)).getMenu()
                .findItem(R.id.app_menu_applications).getSubMenu();
        MenuItem added = null;
        for (int i = 0; i < apps.size(); i++) {
            // getTitle returns a CharSequence, hence contentEquals.
            if ("Tide tables".contentEquals(apps.getItem(i).getTitle())) added = apps.getItem(i);
        }
        assertNotNull(added);
        assertEquals("tides", added.getIntent().getData().getQueryParameter("id"));
    }

    @Test
    public void rateShowsDialogAndLogsChoice() {
        MainActivity activity = start();
        select(activity, R.id.app_menu_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // lastIndexOf picks the newest "rate" event; event names and params are read as parallel
        // lists at that index.
        int last = analytics.getEventNames().lastIndexOf("rate");
        assertTrue(last >= 0);
        assertEquals("no", analytics.getEventParams().get(last).getString("value"));
    }

    @Test
    public void purchaserGetsNoAdRequest() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        ViewGroup ads = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findViewById(R.id.adMob);
        // Without the purchaser flag, the adMob container holds an AdView that loaded once; with
        // the flag set, no child is added at all.
        assertEquals(1, ((AdView) ads.getChildAt(0)).getLoadCount());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("purchaser", true).commit();
        ads = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findViewById(R.id.adMob);
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void menuItemsFromApplicationContextStartTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // MenuActions is called with the application context instead of an activity, and each of
        // these IDs must be handled and start a screen on the application.
        for (int id : new int[]{R.id.app_menu_invite, R.id.app_menu_settings, R.id.app_menu_map, R.id.app_menu_share_other}) {
            assertTrue(MenuActions.handleMenuItem(context, id, "from widget"));
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
