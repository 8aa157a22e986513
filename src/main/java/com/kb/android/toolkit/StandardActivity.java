/*
 * Base activity for every screen in this kit. onCreate applies the language, full-screen and
 * orientation requests from the intent, then sets up the layout, toolbar and navigation menu. When
 * a subclass turns on the drawer, it also adds a drawer toggle and the rating prompt. Back, home
 * and the menu key open the drawer when it is enabled, unlocked and no fragment is on the back
 * stack. Other menu items go to MenuActions with the activity name as their origin.
 */
package com.kb.android.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kb.android.toolkit.analytics.AnalyticsLogger;
import com.kb.android.toolkit.util.LocaleUtils;
import com.kb.android.toolkit.menu.AppMenuBuilder;
import com.kb.android.toolkit.menu.MenuActions;
import com.kb.android.toolkit.menu.MenuItemCallback;
import com.kb.android.toolkit.prefs.PreferenceUtils;

import java.util.Arrays;
import java.util.Date;

public abstract class StandardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Looked up in onCreate. onKeyDown and onNavigationItemSelected use it without a null check,
     * so layouts that reach them need the drawer id.
     */
    protected DrawerLayout drawerLayout;

    public static int getNavigationViewId() {
        return AppResources.Id.navigation;
    }

    public abstract int getLayoutId();

    /**
     * Used as the origin in analytics events and menu actions.
     */
    public abstract String getActivityName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleUtils.applyLanguage(this);
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (getIntent().hasExtra("fullscreen")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int fullScreenSetting = 8;
                // On KitKat and later, the navigation bar is hidden in sticky immersive mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fullScreenSetting = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                getWindow().getDecorView().setSystemUiVisibility(fullScreenSetting);
            }
        }
        if (getIntent().hasExtra("orientation")) {
            int orientationSetting = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // Any value other than "portrait" or "landscape" keeps SCREEN_ORIENTATION_UNSPECIFIED.
            switch (getIntent().getStringExtra("orientation")) {
                case "portrait":
                    orientationSetting = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case "landscape":
                    orientationSetting = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }

            // The requested orientation is changed only when it differs from the current request.
            if (getRequestedOrientation() != orientationSetting) {
                setRequestedOrientation(orientationSetting);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        LocaleUtils.applyLanguage(this);
        setTitle(AppResources.Str.app_title);
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(AppResources.Id.drawer_layout);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // isDrawerEnabled is false here, so by default the toolbar shows an up arrow.
            // Subclasses that override it get a drawer toggle instead.
            if (isDrawerEnabled()) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, AppResources.Str.navigation_open, AppResources.Str.navigation_close);
                drawerLayout.addDrawerListener(toggle);
                toggle.syncState();
            } else {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        NavigationView navigationView = (NavigationView) findViewById(getNavigationViewId());
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            setupNavigationMenu(navigationView);
        }
        // The rating prompt appears only on drawer screens in non-debuggable builds, once the day
        // and launch-count thresholds from resources are met.
        if (isDrawerEnabled() && !MenuActions.isDebuggable(this)) {
            hotchemi.android.rate.AppRate rate = hotchemi.android.rate.AppRate.with(this);
            rate.setInstallDays(getResources().getInteger(AppResources.Integers.app_rate_days_limit));
            rate.setLaunchTimes(getResources().getInteger(AppResources.Integers.app_rate_times_limit));
            rate.setOnClickButtonListener(new RateListener(this));
            // stores the install date on the first launch and counts this launch
            rate.monitor();
            hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return to the screen, logging a view under the activity
        // name.
        AnalyticsLogger.logItemView(getApplicationContext(), getActivityName());
    }

    public void setupNavigationMenu(NavigationView navigationView) {
        final MenuItem applicationsItem = navigationView.getMenu().findItem(AppResources.Id.app_menu_applications);
        if (applicationsItem != null && applicationsItem.hasSubMenu()) {
            final Context appContext = getApplicationContext();
            // ".debug" is removed so a debug build matches its release package name.
            final String packageName = appContext.getPackageName().replace(".debug", "");
            for (int i = 0; i < applicationsItem.getSubMenu().size(); i++) {
                final MenuItem item = applicationsItem.getSubMenu().getItem(i);
                if (MenuActions.getInstance().getIconMap().containsKey(item.getItemId())) {
                    final String preferenceName = appContext.getResources().getString(MenuActions.getInstance().getIconMap().get(item.getItemId()));
                    // Visibility is stored per preference name, with the item's current visibility
                    // as the default.
                    boolean preferenceValue = PreferenceUtils.getLocalizedBoolean(appContext.getApplicationContext(), preferenceName, item.isVisible());
                    if (preferenceName.equals(packageName)) {
                        preferenceValue = false;
                    } else if (preferenceName.startsWith("chooser://")) {
                        if (Arrays.asList(preferenceName.substring(10).split("\\|")).contains(packageName)) {
                            preferenceValue = false;
                        }
                    }
                    item.setVisible(preferenceValue);
                }
            }
            // Once visibility is settled, the remaining app entries are passed to AppMenuBuilder
            // through MenuItemCallback.
            AppMenuBuilder.populateApps(appContext, new MenuItemCallback(applicationsItem, appContext));
        }
        MenuItem menuItem = navigationView.getMenu().findItem(AppResources.Id.app_menu_ads);
        if (menuItem != null) {
            boolean adMob = getResources().getBoolean(AppResources.Bools.adMob);
            boolean paidPackage = getString(AppResources.Str.app_package_paid ).length() > 0;
            // The ads entry is shown only when AdMob is on and a paid package name is set.
            // Clicking it logs a "generate_lead" event and opens that package's link.
            boolean show = adMob && paidPackage;
            if (show) {
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Bundle params = new Bundle();
                        params.putString("value", "paid version");
                        params.putString("origin", getActivityName());
                        FirebaseAnalytics.getInstance(StandardActivity.this).logEvent("generate_lead", params);
                        MenuActions.openLink(StandardActivity.this, getString(AppResources.Str.app_package_paid));
                        return true;
                    }
                });
            }
            menuItem.setVisible(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean handled = false;
        // When the drawer cannot open, onBackPressed runs but handled stays false. The home id
        // then still goes to MenuActions and the base class.
        if (id == android.R.id.home) {
            if (isDrawerEnabled() && canOpenDrawer()
                    && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.openDrawer(GravityCompat.START);
                handled = true;
            } else {
                onBackPressed();
            }
        }
        if (!handled) {
            handled = MenuActions.handleMenuItem(this, item.getItemId(), "from menu at " + getActivityName()) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private boolean canOpenDrawer() {
        // The drawer may open only while no fragment transaction is on the back stack.
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // On screens without a drawer, a home item from the navigation menu finishes the activity.
        if (!isDrawerEnabled() && item.getItemId() == android.R.id.home) {
            finish();
        }
        return MenuActions.handleMenuItem(this, item.getItemId(), "from nav at " + getActivityName());
    }

    @Override
    public void onBackPressed() {
        // Example, with the drawer enabled, an empty back stack and an unlocked drawer: the first
        // back opens the drawer. The second back finds it visible and goes to super.
        if (isDrawerEnabled() && canOpenDrawer() && !drawerLayout.isDrawerVisible(GravityCompat.START) && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (!drawerLayout.isDrawerVisible(GravityCompat.START) && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                // The menu key is always consumed, even when the drawer is locked or already open.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isDrawerEnabled() {
        // Default false; overriding it to true turns on the drawer toggle, the rating prompt and
        // drawer-on-back behaviour.
        return false;
    }
}
