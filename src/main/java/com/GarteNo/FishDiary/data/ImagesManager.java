/*
 * Static helpers over the diary Images table, which links a record's unique id to media ids
 * holding image URIs. Lookups return the first or all non-empty media ids of a record, and writes
 * insert a list in one batch, replace a record's set, or delete it entirely. Reads skip rows whose
 * media id is NULL or empty through coalesce, and batch writes go through the diary provider's
 * authority. Other helpers resolve a media Uri to its file via the MediaStore DATA column and
 * check whether an image received as JSON already exists locally.
 */
package com.GarteNo.FishDiary.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.GarteNo.FishDiary.data.provider.DiaryContent;
import com.GarteNo.FishDiary.data.provider.DiaryContent.Images;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagesManager {

    /**
     * Returns the media id of the image row with the lowest id, or null when the record has none.
     */
    public static String getImageUriForRecord(ContentResolver cr, String recordUniqueId) {
        String imageId = null;

        // coalesce turns NULL into '' so one comparison drops both NULL and empty media ids;
        // "LIMIT 1" rides on the end of the sort order string.
        Cursor cursor = cr.query(Images.CONTENT_URI, new String[]{Images.Columns.MEDIA_ID.getName()},
                Images.Columns.UNIQUE_ID.getName() + " = ? AND coalesce(" + Images.Columns.MEDIA_ID.getName() + ", '') <> ''",
                new String[]{recordUniqueId}, Images.Columns.ID.getName() + " LIMIT 1");

        // The cursor is assumed non-null; with no rows the method returns null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            imageId = cursor.getString(0);
        }

        cursor.close();

        return imageId;
    }

    /**
     * Returns null, not an empty list, when nothing matches, so callers must check for null.
     */
    public static ArrayList<String> getAllImageUriForRecord(ContentResolver cr, String recordUniqueId) {
        ArrayList<String> imageId = null;

        Cursor cursor = cr.query(Images.CONTENT_URI, new String[]{Images.Columns.MEDIA_ID.getName()},
                Images.Columns.UNIQUE_ID.getName() + " = ? AND coalesce(" + Images.Columns.MEDIA_ID.getName() + ", '') <> ''",
                new String[]{recordUniqueId}, Images.Columns.ID.getName());

        if (cursor.getCount() > 0) {
            imageId = new ArrayList<String>();
            // A fresh cursor sits before the first row, so moveToNext visits every row in id
            // order.
            while (cursor.moveToNext())
                imageId.add(cursor.getString(0));
        }

        cursor.close();

        return imageId;
    }

    /**
     * Looks up the record's unique id from its Uri; unless exactly one row comes back, nothing is
     * inserted and 0 is returned.
     */
    public static int insertImagesForRecord(ContentResolver cr, Uri recordsUri, ArrayList<String> ImagesUri) {
        Cursor cursor = cr.query(recordsUri, DiaryContent.Record.PROJECTION_UNIQUE_ID, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return 0;
        }

        cursor.moveToFirst();

        String recordUniqueId = cursor.getString(0);
        cursor.close();

        return insertImagesForRecord(cr, recordUniqueId, ImagesUri);
    }

    /**
     * Returns the number of inserts applied, and 0 for a null or empty list or when the batch
     * fails.
     */
    public static int insertImagesForRecord(ContentResolver cr, String recordUniqueId, ArrayList<String> ImagesUri) {
        if (ImagesUri != null && ImagesUri.size() != 0) {
            ArrayList<ContentProviderOperation> values = new ArrayList<ContentProviderOperation>();
            for (String image : ImagesUri) {
                // Entries equal to the literal text "null" and empty entries are skipped.
                if (!image.contentEquals("null") && image.length() > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put(Images.Columns.UNIQUE_ID.getName(), recordUniqueId);
                    cv.put(Images.Columns.MEDIA_ID.getName(), image);
                    values.add(ContentProviderOperation.newInsert(Images.CONTENT_URI).withValues(cv).build());
                }
            }

            try {
                // All inserts go in one call; if every entry was skipped the empty batch gives a
                // length of 0.
                ContentProviderResult[] results = cr.applyBatch(
                        "com.GarteNo.FishDiary.provider.DiaryProvider", values);
                return results.length;
            } catch (RemoteException e) {

                Log.e("FishDiary/ImagesManager", e.toString(), e);

            } catch (OperationApplicationException e) {

                Log.e("FishDiary/ImagesManager", e.toString(), e);
            }
        }
        return 0;
    }

    /**
     * Replaces a record's image set: rows not in the new list are deleted, then every list entry
     * is inserted. With stored {a, b} and list {b, c}, a is deleted and rows for b and c are
     * inserted. Always returns 1.
     */
    public static int updateRecordImages(ContentResolver cr, String recordUniqueId, ArrayList<String> ImagesUri) {
        if (ImagesUri != null && ImagesUri.size() > 0) {
            ArrayList<String> deleteParams = new ArrayList<String>();
            deleteParams.add(recordUniqueId);
            // The first placeholder takes the unique id and the rest fill the IN list, in the same
            // order as the selection string.
            deleteParams.addAll(ImagesUri);

            // makeQueryParams yields one placeholder per list entry, matching the arguments after
            // the unique id.
            cr.delete(Images.CONTENT_URI, Images.Columns.UNIQUE_ID.getName() + " = ? AND " + Images.Columns.MEDIA_ID.getName() + " NOT IN (" + makeQueryParams(ImagesUri.size()) + ")",
                    deleteParams.toArray(new String[deleteParams.size()]));

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            for (String img : ImagesUri) {
                ContentValues cv = new ContentValues();
                cv.put(Images.Columns.UNIQUE_ID.getName(), recordUniqueId);
                cv.put(Images.Columns.MEDIA_ID.getName(), img);
                batch.add(ContentProviderOperation.newInsert(Images.CONTENT_URI).withValues(cv).build());
            }
            try {
                cr.applyBatch(
                        "com.GarteNo.FishDiary.provider.DiaryProvider", batch);
            } catch (RemoteException e) {

                Log.e("FishDiary/ImagesManager", e.toString(), e);

            } catch (OperationApplicationException e) {

                Log.e("FishDiary/ImagesManager", e.toString(), e);
            }
        } else {
            // A null or empty list removes all of the record's images.
            deleteRecordImages(cr, recordUniqueId);
        }
        return 1;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the record had no images.
     */
    public static int deleteRecordImages(ContentResolver cr, String recordUniqueId) {
        return cr.delete(Images.CONTENT_URI, Images.Columns.UNIQUE_ID.getName() + " = ?",
                new String[]{recordUniqueId});
    }

    /**
     * Builds a comma-separated placeholder list; 3 gives "?,?,?", whose length 5 equals 3 * 2 - 1,
     * the builder's initial capacity. A count below 1 throws.
     */
    static String makeQueryParams(int parametersCount) {
        if (parametersCount < 1)
            throw new IllegalArgumentException("no parameters");

        StringBuilder sb = new StringBuilder(parametersCount * 2 - 1);
        sb.append("?");
        for (int i = 1; i < parametersCount; ++i)
            sb.append(",?");
        return sb.toString();
    }

    /**
     * Reads the DATA column of the given media Uri; returns null when the query gives no row.
     */
    public static File getImageFile(ContentResolver cr, Uri imgUri) {
        File file = null;

        Cursor cursor = cr.query(imgUri, new String[]{MediaColumns.DATA},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        cursor.close();

        return file;
    }

    /**
     * True when a local row has the JSON's unique_id and remote_id and a non-empty media id;
     * getString throws JSONException if either key is absent.
     */
    public static boolean isExistingImage(ContentResolver cr, JSONObject image) throws JSONException {
        Cursor cursor = cr.query(Images.CONTENT_URI, null, Images.Columns.UNIQUE_ID.getName() + " = ? AND " + Images.Columns.REMOTE_ID.getName() + " = ? AND coalesce(" + Images.Columns.MEDIA_ID.getName() + ", '') <> ''",
                new String[]{image.getString("unique_id"), image.getString("remote_id")}, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
