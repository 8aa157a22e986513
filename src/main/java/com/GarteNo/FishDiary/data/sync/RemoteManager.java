/*
 * Exchanges diary data with a remote app server over OkHttp and reconciles it with the local
 * content provider. Outgoing, it uploads local images and writes each server-assigned remote id
 * back to its row, and it serialises records changed since a timestamp into JSON. Incoming, it
 * turns JSON records into insert operations, and it downloads listed images into the app's
 * external pictures folder before registering them in MediaStore and the images table. Each
 * request authenticates with the hex SHA-512 of the username plus the password sent as token. The
 * two image methods count per-item outcomes in SyncStats.
 */
package com.GarteNo.FishDiary.data.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncStats;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.GarteNo.FishDiary.data.provider.DiaryContract;
import com.kb.android.toolkit.HttpClientHolder;
import com.kb.android.toolkit.photo.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class RemoteManager {

    /**
     * Builds the form fields shared by authenticated requests, and callers append their own, as
     * downloadImage adds id. The user field is the 128-character lowercase hex of the username's
     * SHA-512 digest, not the name itself.
     */
    public static FormBody.Builder buildAuthParams(String username, String password)
            throws UnsupportedEncodingException {
        return new FormBody.Builder()
                .add("user", new String(Hex.encodeHex(DigestUtils.sha512(username))))
                .add("token", password);
    }

    /**
     * Uploads every row of the local images view. numEntries is the row count, and numUpdates is
     * raised up front and lowered again on every failure path, so it ends as the number of rows
     * whose remote id was stored. With 3 rows, one missing file and one HTTP failure, the result
     * is 1 update, 1 skipped entry and 1 io exception.
     */
    public static SyncStats pushImages(ContentResolver cr, String username, String password) {
        SyncStats stats = new SyncStats();

        String[] projection = {
                DiaryContract.ImagesTable.ImageColumn.ID.columnName,
                DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName,
                DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName,
                DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName};
        Cursor cursor = cr.query(DiaryContract.ImagesTable.LOCAL_CONTENT_URI,
                projection, null, null, null);
        // A null or empty cursor leaves numEntries at 0 and sends no requests.
        if (cursor != null && cursor.moveToFirst()) {
            int id_index = cursor.getColumnIndex(DiaryContract.ImagesTable.ImageColumn.ID.columnName);
            int unique_id_index = cursor.getColumnIndex(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName);
            int media_id_index = cursor.getColumnIndex(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName);

            stats.numEntries = cursor.getCount();
            do {
                stats.numUpdates++;
                // MEDIA_ID holds a content URI string that is resolved to a filesystem path. Rows
                // whose path cannot be resolved, or whose file is gone, are skipped without
                // contacting the server.
                String filePath = MediaHelper.getFilePath(cr,
                        Uri.parse(cursor.getString(media_id_index)));
                if (filePath == null) {
                    stats.numUpdates--;
                    stats.numSkippedEntries++;
                    continue;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    stats.numUpdates--;
                    stats.numSkippedEntries++;
                    continue;
                }

                String remote_id;
                try {
                    String unique_id = cursor.getString(unique_id_index);

                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("user", new String(Hex.encodeHex(DigestUtils.sha512(username))))
                            .addFormDataPart("token", password)
                            .addFormDataPart("record", unique_id)
                            .addPart(MultipartBody.Part.createFormData("image", file.getName(),
                                    RequestBody.create(MediaType.parse("image/jpg"), file)));

                    // URL
                    String url = System.getProperty("fishdiary.appserver.url", "https://app-server.example/") + "sync/pushImages";

                    Request request = new Request.Builder().url(url).method("POST", multipartBuilder.build()).build();

                    // SEND IMAGE DATA
                    Response response = HttpClientHolder.getClient().newCall(request).execute();
                    JSONObject json;
                    // The reply must be a JSON object with success true and an upload object
                    // holding both the unique id and remote id columns. json is reassigned to the
                    // upload object inside the condition, so the remote id is read from it. Any
                    // miss, including a non-2xx status, becomes an IOException; a malformed body
                    // raises JSONException. Both are counted as io exceptions.
                    if (!response.isSuccessful()
                            || !(json = new JSONObject(response.body().string())).has("success")
                            || !json.getBoolean("success")
                            || !json.has("upload")
                            || !(json = json.getJSONObject("upload")).has(DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName)
                            || !json.has(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName)) {
                        response.close();
                        throw new IOException("cannot get remote id");
                    }

                    remote_id = json.getString(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName);
                } catch (IOException | JSONException e) {
                    stats.numUpdates--;
                    stats.numIoExceptions++;
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName, remote_id);
                // The remote id is written through the full images URI with the local row id. If
                // not exactly one row changes, the upload has still happened, but the row counts
                // as skipped.
                if (cr.update(
                        DiaryContract.ImagesTable.CONTENT_URI.buildUpon().appendPath(cursor.getString(id_index)).build(),
                        values, null, null) != 1) {
                    stats.numUpdates--;
                    stats.numSkippedEntries++;
                }
            } while (cursor.moveToNext());
        } else {
            stats.numEntries = 0;
        }
        if (cursor != null)
            cursor.close();
        return stats;
    }

    /**
     * Serialises every column of each record whose update time is strictly greater than since, as
     * column name to string value. since must use the seconds unit that DiaryHelper.touchRecord
     * writes.
     */
    public static JSONArray getRecordsUpdatedSince(ContentResolver contentResolver, long since) {
        JSONArray result = new JSONArray();
        // The column is qualified as records.<column>, which keeps it unambiguous if the
        // provider's query spans several tables.
        Cursor cursor = contentResolver.query(DiaryContract.RecordTable.CONTENT_URI,
                null,
                "records." + DiaryContract.RecordTable.RecordColumn.UPDATE_AT.columnName + " > ?",
                new String[]{String.valueOf(since)},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject jRecord = new JSONObject();
                // A column that cannot be put is logged and skipped, and the record is still added
                // with its other fields. A null column value makes JSONObject.put remove that key,
                // so null fields are absent rather than null.
                for (int col = 0; col < cursor.getColumnCount(); col++) try {
                    jRecord.put(cursor.getColumnName(col), cursor.getString(col));
                } catch (JSONException e) {
                    Log.e("RemoteManager", "JSONException");
                }

                result.put(jRecord);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Turns each JSON record into one insert on the records URI, keeping only keys listed in
     * RecordTable.COLUMNS and silently dropping any others. Every value is inserted as a string.
     * Nothing is written until the returned list is applied, and an empty array yields an empty
     * list.
     */
    public static ArrayList<ContentProviderOperation> buildInsertOperations(JSONArray jRecords)
            throws JSONException {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ArrayList<String> validColumns = new ArrayList<String>(
                Arrays.asList(DiaryContract.RecordTable.COLUMNS));

        for (int i = 0; i < jRecords.length(); i++) {
            ContentValues record = new ContentValues();

            for (Iterator<String> it = jRecords.getJSONObject(i).keys();
                 it.hasNext();
                    ) {
                String key = it.next();
                String value = jRecords.getJSONObject(i).getString(key);

                if (!validColumns.contains(key))
                    continue;

                record.put(key, value);
            }

            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(DiaryContract.RecordTable.CONTENT_URI)
                    .withValues(record)
                    .build();

            ops.add(op);
        }

        return ops;
    }

    /**
     * Makes sure each entry of the images-update array exists locally. An image already in the
     * images table with the same unique id and remote id and a non-empty media id counts as an
     * update without any download. Otherwise downloadImage is tried, and a false return counts as
     * both a skipped entry and an io exception. Exceptions thrown by downloadImage end the loop
     * and propagate to the caller.
     */
    public static SyncStats syncImagesUpdate(Context context, String username, String password, JSONObject result)
            throws JSONException, IOException, OutOfMemoryError {
        // read the list of image updates
        JSONArray imagesUpdate = result.getJSONArray("images-update");
        // loop over the list of updates applying them all locally
        JSONObject update;
        SyncStats stats = new SyncStats();
        stats.numEntries = imagesUpdate.length();
        for (int i = 0; i < imagesUpdate.length(); i++) {
            update = imagesUpdate.getJSONObject(i);
            // download image
            boolean result_b = false;
            // coalesce maps a null media id to the empty string, so both null and empty count as
            // not yet stored.
            Cursor c = context.getContentResolver().query(DiaryContract.ImagesTable.CONTENT_URI, null,
                    DiaryContract.ImagesTable.ImageColumn.UNIQUE_ID.columnName + " = ? AND " +
                            DiaryContract.ImagesTable.ImageColumn.REMOTE_ID.columnName + " = ? AND coalesce(" +
                            DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName + ", '') <> ''",
                    new String[]{update.getString("unique_id"),
                            update.getString("remote_id")},
                    null);
            if (c != null) {
                result_b = c.getCount() > 0;
                c.close();
            }
            if (result_b || downloadImage(context, username, password, update)) {
                ++stats.numUpdates;
            } else {
                ++stats.numSkippedEntries;
                ++stats.numIoExceptions;
            }
        }
        return stats;
    }

    /**
     * Saves the image under FishDiary in the app's external pictures directory as
     * uniqueid_remoteid.extension, downloading only when that file is not already present. It then
     * registers the file with MediaStore and inserts an images row built from the JSON plus the
     * media id and filename. Unique id a1, remote id 7 and extension jpg give a1_7.jpg.
     */
    private static boolean downloadImage(Context context, String username, String password, JSONObject obj)
            throws IOException, JSONException, OutOfMemoryError {
        ContentResolver cr = context.getContentResolver();
        String remote_id = obj.getString("remote_id");
        String unique_id = obj.getString("unique_id");
        String extension = obj.getString("extension");

        File parent = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File path = new File(parent + "/FishDiary");
        if (!path.exists())
            FileUtils.forceMkdir(path);
        String filename = path + "/" + unique_id + "_" + remote_id + "." + extension;
        File file = new File(filename);
        // The name is built from server-supplied fields, so its canonical path must stay strictly
        // inside the folder. A value containing ../ that escapes the folder makes the method
        // return false before any request.
        if (!isInsideFolder(path, file))
            return false;
        if (!file.exists()) {
            FormBody.Builder formBody = buildAuthParams(username, password)
                    .add("id", remote_id);
            // get online image data if local one is empty
            // URL
            String url = System.getProperty("fishdiary.appserver.url", "https://app-server.example/") + "sync/loadImages";
            Request request = new Request.Builder().url(url).method("POST", formBody.build()).build();

            // SEND RETRIEVE IMAGE DATA
            Response response = HttpClientHolder.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                FileOutputStream fos = new FileOutputStream(filename);
                // On a copy failure the partial file is deleted before rethrowing. Otherwise a
                // later run would find the truncated file and skip the download.
                try {
                    IOUtils.copy(response.body().byteStream(), fos);
                } catch (IOException e) {
                    IOUtils.closeQuietly(fos);
                    FileUtils.deleteQuietly(file);
                    throw e;
                } finally {
                    IOUtils.closeQuietly(response.body().byteStream());
                    IOUtils.closeQuietly(fos);
                }
            } else {
                response.close();
                return false;
            }
        }

        //store new image
        try {
            // insertImage returns the new MediaStore URI string, which is stored as MEDIA_ID.
            // Running out of memory here leads to a media scan of the saved file instead and
            // reports failure, and no images row is inserted.
            String media_id = MediaStore.Images.Media.insertImage(cr, filename, null, null);
            ContentValues values = DiaryContract.ImagesTable.contentValuesFromJson(obj);
            values.put(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName, media_id);
            values.put(DiaryContract.ImagesTable.ImageColumn.FILENAME.columnName, filename);
            cr.insert(DiaryContract.ImagesTable.CONTENT_URI, values);
        } catch (OutOfMemoryError ex) {
            String[] filenames = new String[]{filename};

            MediaScannerConnection.scanFile(context, filenames, null, null);

            return false;
        } catch (NullPointerException e) {
            // image could not be stored
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve .. segments and symlinks before the comparison. The trailing
     * separator rejects the folder itself and any sibling with the same prefix: with base
     * /x/FishDiary, /x/FishDiary/a.jpg passes but /x/FishDiary2/a.jpg fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }


}
