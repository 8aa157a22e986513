/*
 * Helpers for picking or capturing photos: resolving content URIs from the media store or Google
 * Photos, looking up file paths, thumbnails, dates and coordinates, and creating files in a public
 * Pictures folder. resolveMediaUri is the common first step, and every lookup returns null when it
 * yields null. handleImageResult finishes a camera or gallery request and reports the image URI
 * through a ResultCallback, either at once or after a media scan completes. readPhotoInfo prefers
 * media-store columns and falls back to EXIF coordinates read from the file path.
 */
package com.kb.android.toolkit.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.kb.android.toolkit.callback.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MediaHelper {

    // MediaStore URIs are returned unchanged; Google Photos URIs are unwrapped to the
    // content URI carried in their path. Any other source yields null.
    public static Uri resolveMediaUri(final Uri uri) {
        // Null passes straight through; a URI without an authority, such as a file URI, yields
        // null.
        if (uri == null || "media".equals(uri.getAuthority())) {
            return uri;
        } else if ("com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())
                && uri.getPathSegments().indexOf("ACTUAL") > 1) {
            return Uri.parse(uri.getPathSegments().get(uri.getPathSegments().indexOf("ACTUAL") - 1));
        } else {
            if ("com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
                // Without a usable ACTUAL marker, the first segment starting with "content" is
                // parsed instead.
                for (final String p : uri.getPathSegments()) {
                    if (p.startsWith("content")) {
                        return Uri.parse(p);
                    }
                }
                return null;
            }
            return null;
        }
    }

    public static String getFilePath(ContentResolver contentResolver, Uri uri) {
        uri = resolveMediaUri(uri);
        if (uri == null) {
            return null;
        }
        // The DATA column holds the file system path, and the cursor is closed on both branches.
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String filePath = cursor.getString(0);
            cursor.close();
            return filePath;
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public static Bitmap getThumbnail(ContentResolver contentResolver, Uri uri) {
        uri = resolveMediaUri(uri);
        if (uri == null) {
            return null;
        }
        // Only the first row is read: its _ID selects the MINI_KIND thumbnail and its ORIENTATION,
        // in degrees, sets the rotation.
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return null;
        }

        long id = cursor.getLong(0);
        int rotation = cursor.getInt(1);
        cursor.close();

        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (thumb != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotation yields a new bitmap, e.g. ORIENTATION 90 turns a 512x384 thumbnail into
            // 384x512.
            return Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
        }
        return thumb;
    }

    public static File getAppPictureFile(String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                    "FishDiary");
            // The folder is created on first use; null is returned when storage isn't mounted or
            // the folder can't be created.
            if (storageDir.exists() || storageDir.mkdirs()) {
                return new File(storageDir.getPath() + File.separator + fileName);
            }
        }
        return null;
    }

    /**
     * A null Intent is treated as a camera result expected in capture.jpg in the app Pictures
     * folder; otherwise the Intent's data URI is the gallery choice. Returns true when the
     * callback has run or a scan is pending, and false when no image URI was obtained.
     */
    public static boolean handleImageResult(final Activity activity, Intent data, ResultCallback<Uri> callback) {
        Uri imageUri = null;
        if (data == null) {
            // analyze captured image
            File captureFile = getAppPictureFile("capture.jpg");
            // The current time in milliseconds gives each capture its own file name.
            File newFile = getAppPictureFile(String.format("%d.jpg", System.currentTimeMillis()));
            if (captureFile != null && newFile != null && captureFile.renameTo(newFile) && newFile.exists()) {
                // The scanned URI arrives later, so true is returned before the callback runs;
                // that URI skips resolveMediaUri and is null if the scan failed.
                MediaScannerConnection.scanFile(activity, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        callback.onResult(uri);
                    }
                });
                return true;
            } else if (captureFile != null) {
                // If renaming fails, the capture is copied into the media store and the temporary
                // file is deleted. A FileNotFoundException or a failed insert leaves imageUri null,
                // so the method returns false. Without storage there is no capture file at all.
                try {
                    String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), captureFile.getAbsolutePath(), null, null);
                    if (inserted != null) imageUri = Uri.parse(inserted);
                } catch (FileNotFoundException e) {
                }
                captureFile.delete();
            }
        } else {
            // gallery choicer
            imageUri = data.getData();
        }

        if (imageUri == null) {
            return false;
        }

        // Gallery and inserted URIs are normalised here, and an unsupported provider ends in false
        // without a callback.
        imageUri = MediaHelper.resolveMediaUri(imageUri);
        if (imageUri == null) {
            return false;
        }

        callback.onResult(imageUri);
        return true;
    }

    public static PhotoInfo readPhotoInfo(ContentResolver contentResolver, Uri uri) {
        uri = resolveMediaUri(uri);
        if (uri == null) {
            return null;
        }
        PhotoInfo result = new PhotoInfo(uri);
        // Only the first row is used.
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE));
            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE));
            cursor.close();

            // A zero date is treated as unknown and leaves the field null.
            if (dateTaken != 0) {
                result.dateTaken = dateTaken;
            }

            // A zero in either coordinate counts as missing, so a point on the equator or the
            // prime meridian falls back to EXIF.
            if (latitude != 0 && longitude != 0) {
                result.latitude = latitude;
                result.longitude = longitude;
            } else {
                // try fetch latlong from exif
                String path = getFilePath(contentResolver, uri);
                if (path != null) {
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        float[] latlong = new float[2];
                        // getLatLong fills the array with latitude then longitude and returns
                        // false when the EXIF tags are absent.
                        if (!exif.getLatLong(latlong)) {
                            latlong = null;
                        }
                        if (latlong != null) {
                            result.latitude = (double) latlong[0];
                            result.longitude = (double) latlong[1];
                        }
                    } catch (IOException e) {
                    }
                }
            }
            // The result is returned even without a date or location, holding only the resolved
            // URI.
            return result;
        } else {
            if (cursor != null) cursor.close();
            // When the query finds no row, the PhotoInfo still carries the URI with every other
            // field null.
            return result;
        }
    }
}
