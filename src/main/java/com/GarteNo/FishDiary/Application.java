/*
 * Sets up process-wide services once at startup, before any activity runs. It applies the saved
 * language and configures the shared ImageLoader with an unlimited disk cache, a weak-reference
 * memory cache and RGB_565 bitmaps. It then starts an asynchronous download of a remote settings
 * JSON file named after the package, whose response PreferenceUpdateCallback handles. After that
 * it adds menu-to-app pairs to the shared MenuActions icon map, runs CoreInitializer and prepares
 * the PoiRepository cache. Everything runs on the main thread except the network call, which is
 * queued and returns at once.
 */
package com.GarteNo.FishDiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import okhttp3.Request;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.kb.android.toolkit.HttpClientHolder;
import com.kb.android.toolkit.menu.MenuActions;
import com.kb.android.toolkit.util.LocaleUtils;
import com.kb.android.toolkit.prefs.PreferenceUpdateCallback;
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
     * A JVM system property fishdiary.settings.url overrides the built-in base. The package name
     * is appended to it directly, so the base must end with a slash.
     */
    private final String applicationsUrl = System.getProperty("fishdiary.settings.url", "https://vendor.example/applications/");

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any of the setup below that reads resources.
        LocaleUtils.applyLanguage(getBaseContext());

        // Create global configuration and initialize ImageLoader with this configuration
        Context context = getApplicationContext();

        // Images on disk are never evicted for size, and they sit in the cache directory, which
        // Android may clear when storage runs low.
        final UnlimitedDiskCache diskCache = new UnlimitedDiskCache(context.getCacheDir());

        // Get the Display Metrics
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Clearing the view before each load keeps a recycled view from showing the previous image
        // while the new one loads.
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(true);
        // EXACTLY scales each decoded image down to the size of its target view.
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        // RGB_565 takes two bytes per pixel, where ARGB_8888 takes four, so decoded bitmaps use
        // half the memory but have no alpha.
        DisplayImageOptions.Builder rgbOptionsBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        rgbOptionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = rgbOptionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context)
                .diskCache(diskCache)
                .memoryCacheExtraOptions(metrics.widthPixels, metrics.heightPixels);
        WeakMemoryCache memoryCache = new WeakMemoryCache();
        configBuilder.memoryCache(memoryCache);
        // This replaces the full-screen limit set just above. Bitmaps kept in memory are capped at
        // half the screen, for example 540x960 on a 1080x1920 display.
        configBuilder.memoryCacheExtraOptions(metrics.widthPixels / 2, metrics.heightPixels / 2);
        // Four threads load images. Denying multiple sizes keeps one bitmap per image URI in the
        // memory cache, not one per requested size.
        ImageLoaderConfiguration.Builder pooledConfigBuilder = configBuilder.threadPoolSize(4).denyCacheImageMultipleSizesInMemory();
        pooledConfigBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = pooledConfigBuilder.build();

        // The loader must be initialised before any display call; doing it here puts it ahead of
        // every activity.
        ImageLoader.getInstance().init(config);

        Context ctx = getApplicationContext();
        // With the default base, the file name is the package name followed by ".json".
        String settingsUrl = applicationsUrl + getPackageName() + ".json";
        // Creates the shared client that getClient returns below.
        HttpClientHolder.init(getApplicationContext());
        try {
            Request request = new Request.Builder()
                    .url(settingsUrl)
                    .build();
            // enqueue returns at once. The callback runs on an OkHttp worker thread when the
            // response or a failure arrives, so startup never waits on the network.
            HttpClientHolder.getClient().newCall(request).enqueue(new PreferenceUpdateCallback(ctx));
        } catch (Exception e) {
            // Only errors while building or queuing the request reach here, such as a malformed
            // URL from the system property; network failures go to the callback.
            Log.w("RemotePreference", String.format("RemotePreference.update: %s", e.toString()));
        }

        // The map belongs to the MenuActions singleton, so these entries are visible to every
        // screen that reads it. put replaces any earlier value for the same menu id.
        Map<Integer,Integer> iconMap = MenuActions.getInstance().getIconMap();
        iconMap.put(AppResources.MenuIds.app_menu_sky_calendar,
                AppResources.AppInfoIds.app_package_sky_calendar);
        iconMap.put(AppResources.MenuIds.app_menu_traffic_signs_austria,
                AppResources.AppInfoIds.app_package_traffic_signs_austria);
        iconMap.put(AppResources.MenuIds.app_menu_pills,
                AppResources.AppInfoIds.app_package_pills);

        // Ids from here on come from ResourceIds, not AppResources.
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
        // Gets the application context, which lives as long as the process, not as long as an
        // activity.
        PoiRepository.initCache(getApplicationContext());
    }
}
