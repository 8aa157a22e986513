/*
 * Re-exports the host app's generated R identifiers as constants grouped by resource type, so
 * toolkit code can read AppResources.Id, Str, Layout and the other groups instead of importing the
 * app's R class. Every field copies one R value. This file therefore compiles only while the app
 * defines each resource named here, and dropping or renaming one of them in the app breaks the
 * build. No state is kept, and nothing runs besides the static field initialisers.
 */
package com.kb.android.toolkit;

import com.GarteNo.FishDiary.R;

/**
 * The toolkit's resources, as the app that uses the toolkit provides them.
 */
public final class AppResources {
    /**
     * Private and empty so the holder cannot be instantiated; all access goes through the static
     * nested classes.
     */
    private AppResources() {
    }

    /**
     * Values from R.id; each one is an integer handle, and the matching view or menu item still
     * has to be looked up with it.
     */
    public static final class Id {
        public static final int adMob = R.id.adMob;
        public static final int app_menu_ads = R.id.app_menu_ads;
        public static final int app_menu_applications = R.id.app_menu_applications;
        public static final int app_menu_invite = R.id.app_menu_invite;
        public static final int app_menu_map = R.id.app_menu_map;
        public static final int app_menu_rate = R.id.app_menu_rate;
        public static final int app_menu_settings = R.id.app_menu_settings;
        public static final int app_menu_share_facebook = R.id.app_menu_share_facebook;
        public static final int app_menu_share_google = R.id.app_menu_share_google;
        public static final int app_menu_share_other = R.id.app_menu_share_other;
        public static final int app_menu_share_twitter = R.id.app_menu_share_twitter;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int editText = R.id.editText;
        public static final int fab = R.id.fab;
        public static final int fragment_map = R.id.fragment_map;
        public static final int list = R.id.list;
        public static final int map_type_normal = R.id.map_type_normal;
        public static final int map_type_satellite = R.id.map_type_satellite;
        public static final int map_type_terrain = R.id.map_type_terrain;
        public static final int markAvr = R.id.markAvr;
        public static final int markMax = R.id.markMax;
        public static final int markMin = R.id.markMin;
        public static final int navigation = R.id.navigation;
        public static final int seekBar = R.id.seekBar;
        public static final int toolbar = R.id.toolbar;
        public static final int webview_map = R.id.webview_map;
    }

    /**
     * String resource IDs, to be resolved with Context.getString. A nested class named String
     * would shadow java.lang.String everywhere inside AppResources.
     */
    public static final class Str {
        public static final int adMobBackupBanner = R.string.adMobBackupBanner;
        public static final int adMobBackupScreen = R.string.adMobBackupScreen;
        public static final int adMobBanner = R.string.adMobBanner;
        public static final int adMobScreen = R.string.adMobScreen;
        public static final int alert_no_gps_negative = R.string.alert_no_gps_negative;
        public static final int alert_no_gps_positive = R.string.alert_no_gps_positive;
        public static final int alert_no_gps_text = R.string.alert_no_gps_text;
        public static final int alert_no_gps_title = R.string.alert_no_gps_title;
        public static final int app_package_paid = R.string.app_package_paid;
        public static final int app_title = R.string.app_title;
        public static final int navigation_close = R.string.navigation_close;
        public static final int navigation_open = R.string.navigation_open;
        public static final int text_map_my_location = R.string.text_map_my_location;
        public static final int text_map_set_location = R.string.text_map_set_location;
        public static final int text_map_use_location = R.string.text_map_use_location;
        public static final int text_settings = R.string.text_settings;
        public static final int text_share = R.string.text_share;
    }

    /**
     * Layout resource IDs for inflating views or activity content.
     */
    public static final class Layout {
        public static final int activity_location = R.layout.activity_location;
        public static final int activity_location_web = R.layout.activity_location_web;
        public static final int activity_map = R.layout.activity_map;
        public static final int activity_settings = R.layout.activity_settings;
        public static final int fragment_recycler_view = R.layout.fragment_recycler_view;
        public static final int seekbar_panel = R.layout.seekbar_panel;
    }

    /**
     * Holds the ID of a boolean resource, not the flag itself, so read it with
     * Resources.getBoolean; testing the int field says nothing about the flag.
     */
    public static final class Bools {
        public static final int adMob = R.bool.adMob;
    }

    /**
     * IDs of integer resources read with Resources.getInteger, so a limit or factor changes in the
     * app's resource values, not in this class.
     */
    public static final class Integers {
        public static final int adFactor_LocationActivity = R.integer.adFactor_LocationActivity;
        public static final int adFactor_SettingsActivity = R.integer.adFactor_SettingsActivity;
        public static final int app_rate_days_limit = R.integer.app_rate_days_limit;
        public static final int app_rate_times_limit = R.integer.app_rate_times_limit;
    }

    /**
     * Menu resource ID for a MenuInflater.
     */
    public static final class Menus {
        public static final int map = R.menu.map;
    }

    /**
     * ID of the XML resource that holds the preference definitions.
     */
    public static final class Xml {
        public static final int preferences = R.xml.preferences;
    }
}
