/*
 * Shows a list of image URIs as ViewPager pages. For each page it inflates a layout, resolves the
 * URI to a file path and loads it with Universal Image Loader. A progress bar on the page is shown
 * while the image loads. One shared DisplayImageOptions keeps disk and memory caching and EXIF
 * orientation the same for every page.
 */
package com.GarteNo.FishDiary.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.GarteNo.FishDiary.R;
import com.kb.android.toolkit.photo.MediaHelper;
import com.kb.android.toolkit.widgets.VisibilityImageListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * Адаптер просмотра картинок с прокруткой
 */
public final class ImagePagerAdapter extends PagerAdapter {

    protected ArrayList<String> imagePaths;
    protected Context context;
    protected DisplayImageOptions displayOptions;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.ic_fish);
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory at
        // the cost of alpha.
        this.displayOptions = displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity with the
        // view is the whole check.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_pager_item, null);
        // The tag is "POS-" plus the index, for example "POS-3", so a page's view can be found
        // with findViewWithTag.
        view.setTag("POS-" + position);

        loadImage(view, position);

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void loadImage(View view, int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);

        ImageLoader.getInstance().displayImage(
            "file://" + MediaHelper.getFilePath(context.getContentResolver(), Uri.parse(this.imagePaths.get(position))),
            new ImageViewAware(imageView),
            this.displayOptions,
            new VisibilityImageListener(progressBar)
        );
    }

    /**
     * Returns the stored URI string, not the resolved file path.
     */
    public String getImagePath(int position) {
        return this.imagePaths.get(position);
    }
}
