/*
 * Groups fixed integer constants in two nested holders. AppInfoIds gives each app name a package
 * entry and usually a title entry, and MenuIds lists menu entries for four of those apps. Unlike
 * ResourceIds, the values are written as literals instead of being read from R.
 */
package com.kb.app.resources;

public final class AppResources {
    public static final class AppInfoIds {
        public static final int app_package_earthquakes = 2131230985;
        public static final int app_title_earthquakes = 2131230783;

        public static final int app_package_sky_calendar = 2131231002;
        public static final int app_title_sky_calendar = 2131230800;

        public static final int app_package_traffic_signs_austria = 2131231003;
        public static final int app_title_traffic_signs_austria = 2131230801;

        /**
         * Germany and Russia have a package constant but no title constant, and MenuIds has no
         * entry for either.
         */
        public static final int app_package_traffic_signs_germany = 2131231004;
        public static final int app_package_traffic_signs_russia = 2131231005;

        public static final int app_package_pills = 2131231001;
        public static final int app_title_pills = 2131231011;
    }

    public static final class MenuIds {
        public static final int app_menu_earthquakes = 2131689674;
        public static final int app_menu_sky_calendar = 2131689673;
        public static final int app_menu_traffic_signs_austria = 2131689675;
        public static final int app_menu_pills = 2131689676;
    }
}
