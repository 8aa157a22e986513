/*
 * Edits the image list of one diary item in a swipeable pager and returns the list to the caller.
 * The list arrives in the ImagePagerImageList extra, and the pager starts at the
 * ImagePagerImageSelect position. Gallery picks and camera captures add images, and deletion
 * removes them. Each change rebuilds the pager adapter and sets the modified flag. finish always
 * returns RESULT_OK with the current list and hasModified. Rotating an image also marks the item's
 * record through DiaryHelper.touchRecord.
 */
package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.actions.RotateLeftListener;
import com.GarteNo.FishDiary.actions.RotateRightListener;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.DiaryHelper;
import com.GarteNo.FishDiary.data.ImagePagerAdapter;
import com.kb.android.toolkit.StandardActivity;
import com.kb.android.toolkit.callback.ResultCallback;
import com.kb.android.toolkit.photo.MediaHelper;

import java.util.ArrayList;

@SuppressWarnings({"PMD.TooManyMethods", "PublicMethod"})
public class SelectImagesActivity extends StandardActivity {
    protected ViewPager pager;
    // Passed to touchRecord after each rotation; it stays null when the intent has no item-id
    // extra.
    private String itemId = null;

    private ArrayList<String> imageList = new ArrayList<>();
    // Becomes true after any add or delete and is never reset. Rotations do not set it.
    private boolean modified = false;

    /**
     * Called At start of the activity, do basic stuff to initiate
     *
     * @param savedInstanceState The app last data when it last runs
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemId = getIntent().getStringExtra("item-id");
        imageList = getIntent().getStringArrayListExtra("ImagePagerImageList");
        // A missing extra leaves null, which is replaced by an empty list so that later size,
        // contains, add and remove calls work.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(this, imageList));
        // Defaults to the first image when no start position is given.
        pager.setCurrentItem(getIntent().getIntExtra("ImagePagerImageSelect", 0));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // REQUEST_CODE_SELECT_IMAGES returns a content URI directly. REQUEST_CODE_CAPTURE_IMAGES
        // goes through MediaHelper.
        if (requestCode == RemoteConfig.REQUEST_CODE_SELECT_IMAGES && resultCode == RESULT_OK && data != null) {
            addImage(data.getData());
        }

        if (requestCode == RemoteConfig.REQUEST_CODE_CAPTURE_IMAGES && resultCode == RESULT_OK) {
            MediaHelper.handleImageResult(this, data, new ResultCallback() {
                @Override
                public void onResult(@NonNull final Object data) {
                    final Uri resourceUri = (Uri) data;
                    // Runs addImage, which changes the pager, on the UI thread, whichever thread
                    // delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addImage(resourceUri);
                        }
                    });
                }
            });
        }

        // The superclass still receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        Intent output = new Intent();
        // The list and the flag are returned on every finish, whether or not anything changed; the
        // caller reads hasModified to tell.
        output.putStringArrayListExtra("ImagePagerImageList", imageList);
        output.putExtra("hasModified", modified);
        setResult(RESULT_OK, output);

        super.finish();
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gallery, menu);
        return true;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean res = true;
        if (item.getItemId() == R.id.add_from_gallery) {
            FishDiaryActions.galleryListener(this).onClick(null);
        } else if (item.getItemId() == R.id.add_from_camera) {
            FishDiaryActions.cameraListener(this).onClick(null);
        } else {
            // Sharing uses the path of the page currently shown. The item still goes to the
            // superclass, and its answer is returned.
            if (item.getItemId() == R.id.share) {
                Uri shareSrc = Uri.parse(((ImagePagerAdapter) pager.getAdapter())
                        .getImagePath(pager.getCurrentItem()));

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareSrc);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share)));
            }
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    @NonNull
    public final String getActivityName() {
        return "Gallery Activity";
    }

    @Override
    @LayoutRes
    public final int getLayoutId() {
        return R.layout.image_pager_activity;
    }

    public void onConfirmDelete(@SuppressWarnings("UnusedParameters") final View view) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.question_delete_photo)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        deleteCurrentImage();
                    }
                })
                .setNegativeButton(R.string.text_no, null)
                .setCancelable(true)
                .show();
    }

    @SuppressWarnings("ChainOfInstanceofChecks")
    public final void deleteCurrentImage() {
        // An empty list is left alone, so a delete with no images changes nothing and leaves
        // modified unset.
        if (imageList.size() != 0) {
            modified = true;
            int tempPosition = pager.getCurrentItem();
            imageList.remove(tempPosition);
            pager.setAdapter(new ImagePagerAdapter(this, imageList));
            // Moves to the previous page. With three images and page 2 removed, two remain and
            // page 1 is shown. Removing page 0 keeps page 0, which now holds the former second
            // image.
            pager.setCurrentItem(tempPosition > 0 ? tempPosition - 1 : 0);
        }
    }

    public final void addImage(final Uri resourceUri) {
        Uri realUri = MediaHelper.resolveMediaUri(resourceUri);
        // The URI is resolved first and compared as a string. A null resolution, or an image
        // already in the list, is ignored and leaves modified unchanged.
        if (realUri != null && !imageList.contains(realUri.toString())) {
            modified = true;
            imageList.add(realUri.toString());
            pager.setAdapter(new ImagePagerAdapter(this, imageList));
            // Jumps to the new image at the end, for example index 2 after a third image is added.
            pager.setCurrentItem(imageList.size() - 1);
        }
    }

    public void onRotateCCW(final View view) {
        new RotateLeftListener(this, pager).onClick(view);
        // After the listener rotates the current image, the item's record is marked through
        // touchRecord with itemId.
        DiaryHelper.touchRecord(getContentResolver(), itemId);
    }

    public void onRotateCW(final View view) {
        new RotateRightListener(this, pager).onClick(view);
        DiaryHelper.touchRecord(getContentResolver(), itemId);
    }
}
