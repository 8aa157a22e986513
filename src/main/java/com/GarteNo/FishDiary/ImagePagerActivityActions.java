package com.GarteNo.FishDiary;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.AlvoRa.Image.ExifHelper;
import com.AlvoRa.Image.MediaStoreHelper;
import com.GarteNo.FishDiary.data.ImagePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;

public class ImagePagerActivityActions {

    public static OnClickListener imageRotateCCW(final Activity activity, final ViewPager viewPager) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String imageUri = ((ImagePagerAdapter) viewPager.getAdapter()).getImagePath(viewPager.getCurrentItem());
                    // The adapter's value is parsed as a Uri and resolved to a file path; both
                    // rotation and the cache keys below use this path.
                    imageUri = MediaStoreHelper.mediaUriToPath(activity.getContentResolver(), Uri.parse(imageUri));
                    ExifHelper.rotateImage(activity, imageUri, ExifHelper.ROTATE_CCW);
                    // Eviction has to follow the rotation and precede the reload, otherwise the
                    // loader would serve the stale unrotated bitmap cached under this key.
                    MemoryCacheUtils.removeFromCache("file://" + imageUri, ImageLoader.getInstance().getMemoryCache());
                    // Both caches are cleared so that the reload on the next line has to decode
                    // the rotated file again.
                    DiskCacheUtils.removeFromCache("file://" + imageUri, ImageLoader.getInstance().getDiscCache());
                    ((ImagePagerAdapter) viewPager.getAdapter()).loadImage(viewPager.findViewWithTag("POS-" + viewPager.getCurrentItem()), viewPager.getCurrentItem());
                } catch (IOException e) {
                    // Any IOException from resolving or rotating ends up here; the caches are left
                    // untouched in that case.
                    Toast.makeText(activity, R.string.error_save_photo, Toast.LENGTH_SHORT).show();
                }
            }
        };
        return listener;
    }

    public static OnClickListener imageRotateCW(final Activity activity, final ViewPager viewPager) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String imageUri = ((ImagePagerAdapter) viewPager.getAdapter()).getImagePath(viewPager.getCurrentItem());
                    imageUri = MediaStoreHelper.mediaUriToPath(activity.getContentResolver(), Uri.parse(imageUri));
                    // Same sequence as the counter-clockwise listener; only the rotation constant
                    // differs.
                    ExifHelper.rotateImage(activity, imageUri, ExifHelper.ROTATE_CW);
                    MemoryCacheUtils.removeFromCache("file://" + imageUri, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache("file://" + imageUri, ImageLoader.getInstance().getDiscCache());
                    ((ImagePagerAdapter) viewPager.getAdapter()).loadImage(viewPager.findViewWithTag("POS-" + viewPager.getCurrentItem()), viewPager.getCurrentItem());
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.error_save_photo, Toast.LENGTH_SHORT).show();
                }
            }
        };
        return listener;
    }
}
