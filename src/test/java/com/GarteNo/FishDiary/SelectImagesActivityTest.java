/*
 * Robolectric tests of the photo gallery screen. Each test writes real JPEG files, registers them
 * in a fake media store, opens SelectImagesActivity on a list of content URIs, acts on it, then
 * reads the list the activity returns when it finishes. Media and the Scanner shadow share one
 * static path list, so a file added by either resolves through the same content URIs.
 * MediaHelper.getFilePath can then turn those URIs back into files for EXIF and byte checks.
 */
package com.GarteNo.FishDiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.kb.android.toolkit.photo.ImageLoaderSetup;
import com.kb.android.toolkit.photo.MediaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery screen, with a small media store and media scanner standing in for the device's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SelectImagesActivityTest.Scanner.class)
public class SelectImagesActivityTest {
    /** The device's media store: rows of _id and _data under content://media/external/images/media. */
    public static class Media extends ContentProvider {
        /**
         * A URI's id is its 1-based position in this list. The list is static, shared with
         * Scanner, and cleared in setUp.
         */
        static final List<String> paths = new ArrayList<>();

        /**
         * Each path is stored once, so the same path always gets the same URI: the first path
         * gives …/media/1, a second gives …/2, and the first again gives …/1.
         */
        static Uri add(String path) {
            if (!paths.contains(path)) paths.add(path);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (paths.indexOf(path) + 1));
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Ignores selection and sort order, and returns one row for the id in the URI's last
            // segment. Only the DATA column is filled; the other columns are null. A non-numeric
            // segment throws NumberFormatException, and an id beyond the list throws
            // IndexOutOfBoundsException.
            MatrixCursor c = new MatrixCursor(projection);
            int id = Integer.parseInt(uri.getLastPathSegment());
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? paths.get(id - 1) : null;
            }
            c.addRow(row);
            return c;
        }

        /** MediaStore.scanFile, which the framework calls on a file:// EXTRA_OUTPUT. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Registers the path passed in arg, so the returned URI resolves in later queries.
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's media scanner: indexes the file and reports its content URI. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Registers each path in the shared list and reports its URI; a null callback is
            // skipped.
            for (String path : paths) {
                Uri uri = Media.add(path);
                if (callback != null) callback.onScanCompleted(path, uri);
            }
        }
    }

    private Context context;

    @Before
    public void setUp() {
        // Cleared before each test so ids start again from 1.
        Media.paths.clear();
        // Registers Media under the authority "media", which the MediaStore image URIs use, so the
        // resolver routes them here.
        Robolectric.setupContentProvider(Media.class, "media");
        context = RuntimeEnvironment.getApplication();
        ImageLoaderSetup.initImageLoader(context);
    }

    private static byte[] jpeg(File file) throws IOException {
        // Draws an 8×4 bitmap in one colour and compresses it at quality 90. It returns the bytes
        // as written so a later check can compare a copy exactly.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    private Uri photo(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        jpeg(file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Writes ORIENTATION_NORMAL explicitly so the rotate test starts from a known tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
        exif.saveAttributes();
        return Media.add(file.getPath());
    }

    private SelectImagesActivity open(Uri... photos) {
        ArrayList<String> list = new ArrayList<>();
        for (Uri uri : photos) list.add(uri.toString());
        Intent intent = new Intent(context, SelectImagesActivity.class)
                .putStringArrayListExtra("ImagePagerImageList", list)
                .putExtra("ImagePagerImageSelect", photos.length - 1);
        SelectImagesActivity activity = Robolectric.buildActivity(SelectImagesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> result(Activity activity) {
        // Finishing is what sets the result intent. The assertion requires the activity to report
        // a modification.
        activity.finish();
        Intent out = shadowOf(activity).getResultIntent();
        assertTrue(out.getBooleanExtra("hasModified", false));
        return out.getStringArrayListExtra("ImagePagerImageList");
    }

    private int orientation(Uri photo) throws IOException {
        // Resolves the URI to a file through the provider and reads the orientation, with normal
        // as the default when the tag is absent.
        return new ExifInterface(MediaHelper.getFilePath(context.getContentResolver(), photo))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    @Test
    public void galleryPickAddsThePhoto() throws IOException {
        Uri picked = photo("picked.jpg");
        SelectImagesActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.add_from_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2550, pick.requestCode);
        // The test expects an ACTION_PICK with request code 2550; returning the picked URI must
        // yield exactly that one entry.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Arrays.asList(picked.toString()), result(activity));
    }

    @Test
    public void cameraResultAddsTheCapturedFile() throws IOException {
        // The camera entry needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectImagesActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.add_from_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(2550, capture.requestCode);
        // the camera app writes the photo where EXTRA_OUTPUT points (the framework hands it on as
        // a media URI) and returns no data
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG to the file behind EXTRA_OUTPUT, as the camera would.
        byte[] captured = jpeg(new File(MediaHelper.getFilePath(context.getContentResolver(), output)));
        // The result carries no data, as the camera returns none. Idling lets the activity finish
        // handling the result.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> list = result(activity);
        assertEquals(1, list.size());
        File added = new File(MediaHelper.getFilePath(context.getContentResolver(), Uri.parse(list.get(0))));
        // The listed file must hold the captured bytes under a name other than capture.jpg.
        assertNotEquals("capture.jpg", added.getName());
        assertArrayEquals(captured, Files.readAllBytes(added.toPath()));
    }

    @Test
    public void deleteRemovesTheCurrentPhotoAfterTheConfirm() throws IOException {
        Uri first = photo("first.jpg");
        // Opens on two photos with the second one selected, so deleting removes the second.
        SelectImagesActivity activity = open(first, photo("second.jpg"));

        activity.findViewById(R.id.imageDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(first.toString()), result(activity));
    }

    @Test
    public void rotateRewritesTheExifOrientation() throws IOException {
        Uri photo = photo("rotate.jpg");
        SelectImagesActivity activity = open(photo);

        int before = orientation(photo);
        // Each rotation is written to the file at once: counter-clockwise then clockwise cancel
        // out, and one more clockwise gives ORIENTATION_ROTATE_90.
        activity.findViewById(R.id.buttonRotateCCW).performClick();
        activity.findViewById(R.id.buttonRotateCW).performClick();
        assertEquals(before, orientation(photo));
        activity.findViewById(R.id.buttonRotateCW).performClick();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation(photo));
    }

    @Test
    public void shareSendsTheCurrentPhoto() throws IOException {
        Uri photo = photo("share.jpg");
        SelectImagesActivity activity = open(photo);

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryFileUriAddsNothing() {
        SelectImagesActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.add_from_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A file: URI from the gallery is not added, so the returned list is empty.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:/sdcard/DCIM/pike.jpg")));
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getStringArrayListExtra("ImagePagerImageList").isEmpty());
    }

    @Test
    public void cameraResultAfterStorageWentAwayAddsNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectImagesActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.add_from_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Storage is unmounted between starting the capture and receiving its result, so nothing
        // is added.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getStringArrayListExtra("ImagePagerImageList").isEmpty());
    }
}
