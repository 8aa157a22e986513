package com.GarteNo.FishDiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import b.z;

import com.a.a.b.a.d_2;
import com.a.a.b.e_2;
import com.kb.android.toolkit.HttpClientHolder;
import com.kb.android.toolkit.menu.MenuActions;
import com.kb.android.toolkit.util.LocaleUtils;
import com.kb.android.toolkit.prefs.RemotePreferenceCallback;
import com.kb.app.resources.AppResources;
import com.WeltaTor.android.core.CoreInitializer;
import com.WeltaTor.android.core.ResourceIds;
import com.GarteNo.FishDiary.data.poi.PoiRepository;

import java.util.Map;

/**
 * Override of Android Application class
 */
public class Application extends android.app.Application {
    /**
     * Settings are fetched from this base followed by the package name and ".json".
     */
    private final String applicationsUrl = "https://vendor.example/applications/";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first in onCreate, so everything set up below already sees the chosen language.
        LocaleUtils.applyLanguage(getBaseContext());

        // Create global configuration and initialize ImageLoader with this configuration
        Context context = getApplicationContext();

        final com.a.a.a.a.a.b_2 diskCache = new com.a.a.a.a.a.b_2(context.getCacheDir());

        // Get the Display Metrics
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        com.a.a.b.c_2.a_2 optionsBuilder = new com.a.a.b.c_2.a_2();
        optionsBuilder.g = true;
        optionsBuilder.i = true;
        optionsBuilder.h = true;
        optionsBuilder.j = d_2.e;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. A 1080x1920 bitmap takes
        // about 4.1 MB instead of 8.3 MB.
        com.a.a.b.c_2.a_2 rgbOptionsBuilder = optionsBuilder.a(Bitmap.Config.RGB_565);
        rgbOptionsBuilder.q = new com.a.a.b.c.b_2();
        com.a.a.b.c_2 options = rgbOptionsBuilder.a();

        e_2.a_2 configBuilder = new e_2.a_2(context)
                .a(diskCache)
                .a(metrics.widthPixels, metrics.heightPixels);
        com.a.a.a.b.a.c_2 memoryCache = new com.a.a.a.b.a.c_2();
        // Only logs a warning when configBuilder.e is non-zero; the memory cache is assigned below
        // either way.
        if (configBuilder.e != 0) {
            com.a.a.c.c_2.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.f = memoryCache;
        // Half the screen in each dimension. A 1080x1920 display gives 540x960.
        configBuilder.b = metrics.widthPixels / 2;
        configBuilder.c = metrics.heightPixels / 2;
        e_2.a_2 pooledConfigBuilder = configBuilder.a(4).a();
        pooledConfigBuilder.g_3 = options;
        com.a.a.b.e_2 config = pooledConfigBuilder.b();

        com.a.a.b.d_2.a().a(config);

        Context ctx = getApplicationContext();
        // A package name p gives applicationsUrl + p + ".json".
        String settingsUrl = applicationsUrl + getPackageName() + ".json";
        // Any exception while building or issuing the request is only logged, so startup goes on
        // without the remote settings.
        try {
            z request = new z.a_2()
                    .a(settingsUrl)
                    .a();
            HttpClientHolder.getClient().a(request).a(new RemotePreferenceCallback(ctx));
        } catch (Exception e) {
            Log.w("RemotePreference", String.format("RemotePreference.update: %s", e.toString()));
        }

        // The map belongs to the shared MenuActions instance. put replaces any icon already stored
        // for the same menu id.
        Map<Integer,Integer> iconMap = MenuActions.getInstance().getIconMap();
        iconMap.put(AppResources.MenuIds.app_menu_sky_calendar,
                AppResources.AppInfoIds.app_package_sky_calendar);
        iconMap.put(AppResources.MenuIds.app_menu_traffic_signs_austria,
                AppResources.AppInfoIds.app_package_traffic_signs_austria);
        iconMap.put(AppResources.MenuIds.app_menu_pills,
                AppResources.AppInfoIds.app_package_pills);

        iconMap.put(ResourceIds.MenuIds.app_menu_web,
                ResourceIds.AppInfoIds.app_package_web);
        iconMap.put(ResourceIds.MenuIds.app_menu_fishing_knots_select,
                ResourceIds.AppInfoIds.app_package_fishing_knots_select);
        iconMap.put(ResourceIds.MenuIds.app_menu_fishing_knots_paid,
                ResourceIds.AppInfoIds.app_package_fishing_knots_paid);
        iconMap.put(ResourceIds.MenuIds.app_menu_fishing_knots_free,
                ResourceIds.AppInfoIds.app_package_fishing_knots_free);
        iconMap.put(ResourceIds.MenuIds.app_menu_fishing_diary,
                ResourceIds.AppInfoIds.app_package_fish_diary);
        iconMap.put(ResourceIds.MenuIds.app_menu_fish_planet,
                ResourceIds.AppInfoIds.app_package_fish_planet);
        iconMap.put(ResourceIds.MenuIds.app_menu_fish_planet_calendar,
                ResourceIds.AppInfoIds.app_package_fish_planet_calendar);
        iconMap.put(ResourceIds.MenuIds.app_menu_fish_planet_watch,
                ResourceIds.AppInfoIds.app_package_fish_planet_watch);

        CoreInitializer.init();
        HttpClientHolder.init(getApplicationContext());
        PoiRepository.initCache(getApplicationContext());
    }
}
