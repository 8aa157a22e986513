/*
 * Gathers the app resource ids that the fish catalog code uses, grouped into nested classes by
 * resource kind, so that code refers to ResourceIds rather than to the app's R. Each field copies
 * one R value, and the build assigns the values themselves.
 */
package com.WeltaTor.android.core;

import com.GarteNo.FishDiary.R;

/**
 * Resource ids of the core package, taken from the app's R. Drawables are also looked up by field
 * name (FishType reads them by reflection).
 */
public final class ResourceIds {
    /**
     * Field names must match the names FishType asks for, because the lookup goes by name; a
     * renamed field still compiles but breaks that lookup.
     */
    public static final class Drawables {
        public static final int ic_freshwater = R.drawable.ic_freshwater;
        public static final int ic_freshwater_other = R.drawable.ic_freshwater_other;
        public static final int ic_marine = R.drawable.ic_marine;
        public static final int ic_marine_other = R.drawable.ic_marine_other;
    }

    /**
     * activity_fishes is set as FishesActivity's content view.
     */
    public static final class Layouts {
        public static final int activity_fishes = R.layout.activity_fishes;
        public static final int fragment_types_item = R.layout.fragment_types_item;
        public static final int fragment_items_item = R.layout.fragment_items_item;
    }

    /**
     * A menu resource to inflate, unlike MenuIds below, whose values are item ids from R.id.
     */
    public static final class MenuResIds {
        public static final int menu_fishes = R.menu.menu_fishes;
    }

    /**
     * FishesActivity looks up toolbar, container and search; container holds whichever catalog
     * fragment is shown.
     */
    public static final class Ids {
        public static final int toolbar = R.id.toolbar;
        public static final int container = R.id.container;
        public static final int search = R.id.search;
        public static final int title = R.id.title;
        public static final int image = R.id.image;
        public static final int availability = R.id.availability;
        public static final int state = R.id.state;
    }

    public static final class ArrayIds {
        public static final int languagePreferenceUnit = R.array.languagePreferenceUnit;
        public static final int languagePriority = R.array.languagePriority;
        public static final int packages_skus = R.array.packages_skus;
        public static final int packages_categories_keys = R.array.packages_categories_keys;
        public static final int packages_free_categories = R.array.packages_free_categories;
    }

    /**
     * Read from resources, so the grid's column count can differ by screen configuration.
     */
    public static final class IntegerIds {
        public static final int fishes_collections_column_count = R.integer.fishes_collections_column_count;
    }

    /**
     * The column width is a dimension resource, so it too can differ by screen configuration.
     */
    public static final class DimenIds {
        public static final int fishes_collections_column_width = R.dimen.fishes_collections_column_width;
    }

    /**
     * fishes_title is the catalog's title, and fishes_not_purchased the toast shown when the
     * purchase call returns false.
     */
    public static final class StringIds {
        public static final int fishes_title = R.string.fishes_title;
        public static final int fishes_not_purchased = R.string.fishes_not_purchased;
    }

    /**
     * These are R.id values, while AppInfoIds holds R.string values with matching suffixes, except
     * fishing_diary against fish_diary.
     */
    public static final class MenuIds {
        public static final int app_menu_web = R.id.app_menu_web;
        public static final int app_menu_fishing_knots_select = R.id.app_menu_fishing_knots_select;
        public static final int app_menu_fishing_knots_paid = R.id.app_menu_fishing_knots_paid;
        public static final int app_menu_fishing_knots_free = R.id.app_menu_fishing_knots_free;
        public static final int app_menu_fishing_diary = R.id.app_menu_fishing_diary;
        public static final int app_menu_fish_planet = R.id.app_menu_fish_planet;
        public static final int app_menu_fish_planet_calendar = R.id.app_menu_fish_planet_calendar;
        public static final int app_menu_fish_planet_watch = R.id.app_menu_fish_planet_watch;
    }

    public static final class AppInfoIds {
        public static final int app_package_web = R.string.app_package_web;
        public static final int app_package_fishing_knots_select = R.string.app_package_fishing_knots_select;
        public static final int app_package_fishing_knots_paid = R.string.app_package_fishing_knots_paid;
        public static final int app_package_fishing_knots_free = R.string.app_package_fishing_knots_free;
        public static final int app_package_fish_diary = R.string.app_package_fish_diary;
        public static final int app_package_fish_planet = R.string.app_package_fish_planet;
        public static final int app_package_fish_planet_calendar = R.string.app_package_fish_planet_calendar;
        public static final int app_package_fish_planet_watch = R.string.app_package_fish_planet_watch;
    }
}
