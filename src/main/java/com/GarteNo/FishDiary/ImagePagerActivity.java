/*
 * Full-screen pager for viewing and editing a list of image URIs. The list comes in through the
 * IMAGE_LIST extra, optionally opening at IMAGE_SELECTED. Buttons rotate the current image, delete
 * it after confirmation, or add a new one from the camera or the gallery; results come back
 * through onActivityResult. Each change to the list rebuilds the pager adapter. finish() always
 * returns the current list under IMAGE_LIST with RESULT_OK. The shared ImageLoader is configured
 * in onCreate before the pager is created.
 */
package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.ImagePagerAdapter;
import com.GarteNo.Library.Applications;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImagePagerActivity extends SherlockFragmentActivity {

    /**
     * The same key is used for the incoming list and for the list returned in finish.
     */
    public static String IMAGE_LIST                             = "ImagePagerImageList";
    public static String IMAGE_SELECTED                         = "ImagePagerImageSelect";

    protected ViewPager viewPager;

    protected ArrayList<String> mImageList = new ArrayList<String>();
    protected int mImageSelected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_pager_activity);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get intent image list
        Intent intent = getIntent();
        if (intent.hasExtra(IMAGE_LIST)) {
            // The list from the intent replaces the empty default and is edited in place from then
            // on.
            mImageList = intent.getStringArrayListExtra(IMAGE_LIST);
        }

        // Init UIL
        initImageLoaderOptions();

        // Get images list adapter
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, mImageList);

        // Init view pager
        viewPager = (ViewPager) findViewById(R.id.pager);
        // initImageLoaderOptions has already run at this point, so the loader is configured before
        // the pager starts showing pages.
        viewPager.setAdapter(pagerAdapter);

        // Set image preview by selected image
        if (intent.hasExtra(IMAGE_SELECTED)) {
            mImageSelected = intent.getIntExtra(IMAGE_SELECTED,0);
            // Without the extra, the pager stays on page 0 and mImageSelected stays 0.
            viewPager.setCurrentItem(mImageSelected);
        }

        // Init actions
        initActions();

    }

    protected void initActions() {

        // rotate counter-clockwise
        ImageButton buttonRotateCCW = (ImageButton) findViewById(R.id.buttonRotateCCW);
        // The rotate listeners get the pager so they can act on the image on its current page.
        buttonRotateCCW.setOnClickListener(ImagePagerActivityActions.imageRotateCCW(this, viewPager));

        // rotate clockwise
        ImageButton buttonRotateCW = (ImageButton) findViewById(R.id.buttonRotateCW);
        buttonRotateCW.setOnClickListener(ImagePagerActivityActions.imageRotateCW(this, viewPager));

        // delete the current image after confirmation
        ImageButton imageDelete = (ImageButton) findViewById(R.id.imageDelete);
        imageDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                int currentIndex = viewPager.getCurrentItem();

                                // This guards an empty list: with no images the current item is 0
                                // and the size is 0, so nothing is removed.
                                if (currentIndex >= mImageList.size()) {
                                    break;
                                }

                                mImageList.remove(currentIndex);

                                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ImagePagerActivity.this, mImageList);
                                // A fresh adapter is installed rather than updating the old one,
                                // so every page is rebuilt from the changed list.
                                viewPager.setAdapter(pagerAdapter);

                                // Moves back one page when possible. For example, deleting index 2
                                // of 3 leaves 2 images and shows index 1. Deleting index 0 stays
                                // at 0, which is now the former second image.
                                viewPager.setCurrentItem((currentIndex > 0) ? (currentIndex - 1) : currentIndex);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerActivity.this);
                // setCancelable(false) means the dialog can only be closed through OK or No.
                builder.setMessage(ImagePagerActivity.this.getString(R.string.select_photo_activity_delete)).setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.no, dialogClickListener).setCancelable(false).show();

            }
        });

        // add a photo from the camera
        Button imageInsertCamera = (Button) findViewById(R.id.buttonPhotoCamera);
        // Results of the camera and gallery actions come back through onActivityResult, which
        // accepts only REQUEST_CODE_CAPTURE_IMAGES.
        imageInsertCamera.setOnClickListener(FishDiaryActions.cameraListener(this));

        // add a photo from the gallery
        Button imageInsertGallery = (Button) findViewById(R.id.buttonPhotoSelect);
        imageInsertGallery.setOnClickListener(FishDiaryActions.galleryListener(this));

    }

    /**
     * This is the intent result.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with no data intent is ignored entirely.
        if (data!=null) {

            if (requestCode == RemoteConfig.REQUEST_CODE_CAPTURE_IMAGES && resultCode == RESULT_OK) {

                Uri imageUri = data.getData();

                if (imageUri == null) {
                    // When the result carries no URI, the newest MediaStore image, by _id DESC, is
                    // taken as the one just captured.
                    Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null, "_id DESC");
                    // If the media table is empty, imageUri stays null and nothing is added.
                    if (cursor.moveToFirst()) {
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndex("_id")));
                    }
                }

                // image added
                if (imageUri!=null) {

                    // A URI already in the list is not added a second time, and the pager is left
                    // unchanged.
                    if (!mImageList.contains(imageUri.toString())) {

                        mImageList.add(imageUri.toString());

                        // Get images list adapter
                        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, mImageList);
                        viewPager.setAdapter(pagerAdapter);

                        // Moves the pager to the image just appended; for example, after adding a
                        // fourth image it shows index 3.
                        viewPager.setCurrentItem(mImageList.size() - 1);

                    }

                }

            }

            //------------------------ вызываем метод предка
            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Return image list as activity result
     */
    @Override
    public void finish() {

        Intent resultData = new Intent();
        // The list is returned even if nothing changed, so the caller always gets the current
        // state back.
        resultData.putStringArrayListExtra(IMAGE_LIST, mImageList);

        setResult(RESULT_OK, resultData);

        super.finish();

    }

    protected void initImageLoaderOptions() {

        // Get screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // The display size read here caps the size of images written to the disc cache.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888. Images fade in over 300 ms, and
        // views are cleared before each load so a reused page does not show its previous image.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Disc-cached images are capped to the screen size. Five loader threads run at priority
        // MIN_PRIORITY + 2 = 3.
        ImageLoaderConfiguration imageLoaderOptions = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .discCacheExtraOptions(metrics.widthPixels, metrics.heightPixels, null)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .threadPoolSize(5)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(displayImageOptions)
                .writeDebugLogs()
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every image it
        // loads.
        ImageLoader.getInstance().init(imageLoaderOptions);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //------------------------ перегружаем меню
        getSupportMenuInflater().inflate(R.menu.settings, menu);
        //------------------------
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id and the settings activity class are passed on, and the result of the call is
        // returned as the handled flag.
        return Applications.launcher(this, item.getItemId(), SettingsActivity.class);
    }

}
