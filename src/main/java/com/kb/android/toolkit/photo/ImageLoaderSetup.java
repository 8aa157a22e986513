/*
 * Configures the global Universal Image Loader singleton with default display options, a memory
 * cache bounded by the screen size and an unlimited disk cache in the app cache directory. Images
 * are decoded as ARGB_8888, scaled to exactly the target size and cached both in memory and on
 * disk, and each view is cleared before its load starts. The settings apply only to loads made
 * after this method runs.
 */
package com.kb.android.toolkit.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public final class ImageLoaderSetup {
    public static void initImageLoader(Context context) {
        UnlimitedDiskCache cacheDir = new UnlimitedDiskCache(context.getCacheDir());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = optionsBuilder.build();

        // Bitmaps kept in memory are capped at the screen's pixel width and height, and only one
        // decoded size per image is held in memory.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(metrics.widthPixels, metrics.heightPixels)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory();
        configBuilder.writeDebugLogs();
        configBuilder.defaultDisplayImageOptions(options);
        configBuilder.diskCache(cacheDir);

        // Must run before any other code uses ImageLoader to display images.
        ImageLoader.getInstance().init(configBuilder.build());
    }
}
