package com.kb.android.toolkit.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.a.a.b.e_2;

public final class ImageLoaderSetup {
    /**
     * Passes the app cache directory and the screen size in pixels to the image loader setup; run
     * it before loading any image.
     */
    public static void initImageLoader(Context context) {
        com.a.a.a.a.a.b_2 cacheDir = new com.a.a.a.a.a.b_2(context.getCacheDir());

        // Screen width and height in pixels are handed to the configuration builder below.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        com.a.a.b.c_2.a_2 optionsBuilder = new com.a.a.b.c_2.a_2();
        optionsBuilder.g = true;
        optionsBuilder.i = true;
        optionsBuilder.h = true;
        optionsBuilder.j = com.a.a.b.a.d_2.e;
        optionsBuilder = optionsBuilder.a(Bitmap.Config.ARGB_8888);
        optionsBuilder.q = new com.a.a.b.c.b_2();
        com.a.a.b.c_2 options = optionsBuilder.a();

        e_2.a_2 configBuilder = new e_2.a_2(context)
                .a(metrics.widthPixels, metrics.heightPixels)
                .a(5)
                .a();
        configBuilder.d = true;
        configBuilder.g_3 = options;
        configBuilder.a(cacheDir);

        com.a.a.b.d_2.a().a(configBuilder.b());
    }
}
