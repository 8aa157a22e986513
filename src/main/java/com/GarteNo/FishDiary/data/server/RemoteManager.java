/*
 * Exchanges diary data with a sync server through multipart HTTP POSTs and maps between the
 * server's JSON and the local content provider. Every request carries the same two auth parts: a
 * SHA-512 hash of the user name and the raw token. The record pull, record push and image pull
 * calls also send a sync marker plus dataUpdate and dataDelete parts. Outgoing records are
 * gathered by selectDeviceRecords into the JSON array that pushServerRecords sends. Incoming
 * records arrive as records-insert, records-update and records-delete arrays, which
 * updateDeviceRecords applies as one provider batch. Images move one file per request in each
 * direction, and each network call builds its own client, so the class holds no shared state.
 */
package com.GarteNo.FishDiary.data.server;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncStats;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.AlvoRa.StringHash;
import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.provider.DiaryContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteManager {
    /**
     * Log tag for the request and response traces written by the pull and push calls.
     */
    private static final String TAG = "RemoteManager";

    /**
     * Builds a fresh client per call with HTTP/1.1 set explicitly; the callers shown shut its
     * connection manager down once they have the response body.
     */
    public static HttpClient createHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        return httpClient;
    }

    /**
     * Starts each authenticated form in browser-compatible multipart mode with UTF-8 string parts.
     * The user name goes only as its SHA-512 hash, while the token is sent as given.
     */
    public static MultipartEntity createAuthQuery(String userName, String userAuth) throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("user", new StringBody(StringHash.sha512(userName), Charset.forName("UTF-8")));
        entity.addPart("token", new StringBody(userAuth, Charset.forName("UTF-8")));
        return entity;
    }

    /**
     * Sends serverSyncState as syncMarker, with the same five parts as the push request but with
     * dataUpdate and dataDelete empty. Returns the parsed reply once its success flag is true.
     */
    public static JSONObject pullServerRecords(String userName, String userAuth, long serverSyncState) throws IOException, JSONException {
        HttpClient httpClient = createHttpClient();
        MultipartEntity entity = createAuthQuery(userName, userAuth);
        entity.addPart("syncMarker", new StringBody(String.valueOf(serverSyncState), Charset.forName("UTF-8")));
        entity.addPart("dataUpdate", new StringBody("", Charset.forName("UTF-8")));
        entity.addPart("dataDelete", new StringBody("", Charset.forName("UTF-8")));
        HttpPost post = new HttpPost("https://diary-sync.example/sync/pull");
        post.setEntity(entity);
        Log.d(TAG, "Syncing(pull) to: https://diary-sync.example/sync/pull; " + userName + "; @" + String.valueOf(serverSyncState));
        HttpResponse httpResponse = httpClient.execute(post);
        // The body is read in full here because the shutdown on the next line closes the
        // connection the entity streams from.
        String responseBody = EntityUtils.toString(httpResponse.getEntity());
        httpClient.getConnectionManager().shutdown();
        Log.d(TAG, "response: " + responseBody);
        JSONObject responseJson = new JSONObject(responseBody);
        // A false success flag becomes an IllegalArgumentException carrying result.message; a
        // reply without a success key makes getBoolean throw JSONException instead.
        if(!responseJson.getBoolean("success"))
            throw new IllegalArgumentException(responseJson.getJSONObject("result").getString("message"));
        return responseJson;
    }

    /**
     * Sends the JSON text of deviceRecords as dataUpdate, then builds SyncStats by counting the
     * reply's arrays: records-insert to numInserts, records-update to numUpdates, records-delete
     * to numDeletes and records-reject to numSkippedEntries. An absent array leaves its count at
     * 0. For example, a reply with two inserts and one reject yields numInserts 2 and
     * numSkippedEntries 1. Nothing in the reply is applied to the device here.
     */
    public static SyncStats pushServerRecords(String userName, String userAuth, long serverSyncState, JSONArray deviceRecords) throws IOException, JSONException {
        HttpClient httpClient = createHttpClient();
        MultipartEntity entity = createAuthQuery(userName, userAuth);
        entity.addPart("syncMarker", new StringBody(String.valueOf(serverSyncState), Charset.forName("UTF-8")));
        entity.addPart("dataUpdate", new StringBody(deviceRecords.toString(), Charset.forName("UTF-8")));
        entity.addPart("dataDelete", new StringBody("", Charset.forName("UTF-8")));
        HttpPost post = new HttpPost("https://diary-sync.example/sync/push");
        post.setEntity(entity);
        Log.d(TAG, "Syncing(push) to: https://diary-sync.example/sync/push; " + userName + "; @" + String.valueOf(serverSyncState));
        HttpResponse httpResponse = httpClient.execute(post);
        String responseBody = EntityUtils.toString(httpResponse.getEntity());
        httpClient.getConnectionManager().shutdown();
        Log.d(TAG, "response: " + responseBody);
        JSONObject responseJson = new JSONObject(responseBody);
        if(!responseJson.getBoolean("success")) {
            throw new IllegalArgumentException(responseJson.getJSONObject("result").getString("message"));
        }
        SyncStats syncStats = new SyncStats();
        if(responseJson.has("records-insert")) {
            syncStats.numInserts = responseJson.getJSONArray("records-insert").length();
        }
        if(responseJson.has("records-update")) {
            syncStats.numUpdates = responseJson.getJSONArray("records-update").length();
        }
        if(responseJson.has("records-delete")) {
            syncStats.numDeletes = responseJson.getJSONArray("records-delete").length();
        }
        if(responseJson.has("records-reject")) {
            syncStats.numSkippedEntries = responseJson.getJSONArray("records-reject").length();
        }
        return syncStats;
    }

    /**
     * Same request shape and success check as pullServerRecords, sent to the image pull endpoint.
     * updateDeviceImages later reads the images-update array from the returned JSON.
     */
    public static JSONObject pullServerImages(String userName, String userAuth, long serverSyncState) throws IOException, JSONException {
        HttpClient httpClient = createHttpClient();
        MultipartEntity entity = createAuthQuery(userName, userAuth);
        entity.addPart("syncMarker", new StringBody(String.valueOf(serverSyncState), Charset.forName("UTF-8")));
        entity.addPart("dataUpdate", new StringBody("", Charset.forName("UTF-8")));
        entity.addPart("dataDelete", new StringBody("", Charset.forName("UTF-8")));
        HttpPost post = new HttpPost("https://diary-sync.example/sync/pullImages");
        post.setEntity(entity);
        Log.d(TAG, "Syncing(pull) to: https://diary-sync.example/sync/pullImages; " + userName + "; @" + String.valueOf(serverSyncState));
        HttpResponse httpResponse = httpClient.execute(post);
        String responseBody = EntityUtils.toString(httpResponse.getEntity());
        httpClient.getConnectionManager().shutdown();
        Log.d(TAG, "response: " + responseBody);
        JSONObject responseJson = new JSONObject(responseBody);
        if(!responseJson.getBoolean("success"))
            throw new IllegalArgumentException(responseJson.getJSONObject("result").getString("message"));
        return responseJson;
    }

    /**
     * Uploads each row returned from the local images URI, one request per row, and writes the
     * server's remote id back to that row. numEntries is the cursor count. Each row is first
     * counted as skipped and moves from skipped to updated only when the row update reports
     * exactly one changed row. For example, three rows, one with no resolvable file, give
     * numUpdates 2 and numSkippedEntries 1.
     */
    public static SyncStats pushServerImages(ContentResolver contentResolver, String user, String userAuth) {
        SyncStats syncStats = new SyncStats();
        String[] projection = {
                DiaryContent.Images.Columns.ID.getName(),
                DiaryContent.Images.Columns.UNIQUE_ID.getName(),
                DiaryContent.Images.Columns.REMOTE_ID.getName(),
                DiaryContent.Images.Columns.MEDIA_ID.getName()
        };
        Cursor cursor = contentResolver.query(DiaryContent.Images.CONTENT_URI_LOCAL, projection, null, null, null);
        int columnId = cursor.getColumnIndex(DiaryContent.Images.Columns.ID.getName());
        int columnUniqueId = cursor.getColumnIndex(DiaryContent.Images.Columns.UNIQUE_ID.getName());
        cursor.getColumnIndex(DiaryContent.Images.Columns.REMOTE_ID.getName());
        int columnLocal = cursor.getColumnIndex(DiaryContent.Images.Columns.MEDIA_ID.getName());
        syncStats.numEntries = cursor.getCount();
        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                syncStats.numSkippedEntries++;
                try {
                    // MEDIA_ID holds a URI string that ImagesManager resolves to a file; a null
                    // file skips the row, which then stays counted as skipped.
                    File imageFile = ImagesManager.getImageFile(contentResolver, Uri.parse(cursor.getString(columnLocal)));
                    if(imageFile == null)
                        continue;
                    String remoteId = uploadImage(user, userAuth, imageFile, cursor.getString(columnUniqueId));
                    if (remoteId != null) {
                        ContentValues cv = new ContentValues();
                        cv.put(DiaryContent.Images.Columns.REMOTE_ID.getName(), remoteId);
                        // The row is addressed by appending its ID column value to CONTENT_URI;
                        // any count other than 1 leaves the row counted as skipped.
                        if(contentResolver.update(Uri.parse(DiaryContent.Images.CONTENT_URI + "/" + cursor.getString(columnId)), cv, null, null) == 1) {
                            syncStats.numUpdates++;
                            syncStats.numSkippedEntries--;
                        }
                    }
                }
                catch (JSONException je) {
                    // A JSON or IO failure only logs this row's ID and moves on to the next row,
                    // leaving it counted as skipped.
                    Log.e("DEBUG", "upload failure, id = " + cursor.getString(columnId));
                }
                catch (IOException ioe) {
                    Log.e("DEBUG", "upload failure, id = " + cursor.getString(columnId));
                }
            }
        }
        cursor.close();
        return syncStats;
    }

    /**
     * Collects every record whose UPDATE_AT is greater than serverSyncState into a JSON array with
     * one object per row, keyed by column name and with every value read as a string. A column
     * whose getString is null is left out, since JSONObject.put with a null value removes the key.
     */
    public static JSONArray selectDeviceRecords(ContentResolver contentResolver, long serverSyncState) {
        JSONArray result = new JSONArray();
        Cursor c = contentResolver.query(DiaryContent.Record.CONTENT_URI, DiaryContent.Record.PROJECTION, DiaryContent.Record.Columns.UPDATE_AT.getName() + " > ?", new String[]{String.valueOf(serverSyncState)}, null);
        while(c.moveToNext()){
            JSONObject item = new JSONObject();
            for(int i = 0; i < c.getColumnCount(); i++) {
                try {
                    item.put(c.getColumnName(i), c.getString(i));
                } catch (JSONException je) {
                    // A failed put drops only that column; the rest of the row is still added to
                    // the result.
                    Log.e("RemoteManager", "JSONException");
                }
            }
            result.put(item);
        }
        c.close();
        return result;
    }

    /**
     * Builds operations in a fixed order: inserts from records-insert, then inserts from
     * records-update, then whatever deleteRecords returns for records-delete. All of them run in
     * one applyBatch against the DiaryProvider authority, and an absent array adds nothing.
     * numUpdates is result.length, the number of operations applied, without splitting it into
     * inserts and deletes, so an empty batch gives 0.
     */
    public static SyncStats updateDeviceRecords(ContentResolver contentResolver, JSONObject records) throws JSONException, RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> recordsCreated;
        if(records.has("records-insert")) {
            recordsCreated = updateRecords(records.getJSONArray("records-insert"));
            batch.addAll(recordsCreated);
        }
        if(records.has("records-update")) {
            recordsCreated = updateRecords(records.getJSONArray("records-update"));
            batch.addAll(recordsCreated);
        }
        ArrayList<ContentProviderOperation> recordsDeleted;
        if(records.has("records-delete")) {
            recordsDeleted = deleteRecords(records.getJSONArray("records-delete"));
            batch.addAll(recordsDeleted);
        }
        ContentProviderResult[] result = contentResolver.applyBatch("com.GarteNo.FishDiary.provider.DiaryProvider", batch);
        SyncStats syncStats = new SyncStats();
        syncStats.numUpdates = result.length;
        return syncStats;
    }

    /**
     * Builds one insert per JSON object, keeping only keys listed in Record.PROJECTION, so extra
     * server fields never reach the provider. Both the insert and the update arrays pass through
     * here, so server updates are also issued as inserts.
     */
    public static ArrayList<ContentProviderOperation> updateRecords(JSONArray records) throws JSONException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        ArrayList<String> attributes = new ArrayList<String>(Arrays.asList(DiaryContent.Record.PROJECTION));
        for(int i = 0; i < records.length(); i++) {
            ContentValues record = new ContentValues();
            for(Iterator<String> keys = records.getJSONObject(i).keys(); keys.hasNext();) {
                String key = keys.next();
                // getString turns non-string JSON values into text, so the number 5 becomes "5"
                // and a JSON null becomes the text null.
                String val = records.getJSONObject(i).getString(key);
                if(attributes.contains(key)) {
                    record.put(key, val);
                }
            }
            batch.add(ContentProviderOperation.newInsert(DiaryContent.Record.CONTENT_URI).withValues(record).build());
        }
        return batch;
    }

    public static ArrayList<ContentProviderOperation> deleteRecords(JSONArray records) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        return batch;
    }

    /**
     * Downloads each images-update entry that isExistingImage does not report as already present.
     * A missing images-update key throws JSONException. A false return from downloadImage adds one
     * to both numIoExceptions and numSkippedEntries. Exceptions from downloadImage, including
     * OutOfMemoryError, end the loop and reach the caller without the stats gathered so far.
     */
    public static SyncStats updateDeviceImages(Context context, String userName, String userAuth, JSONObject serverImages) throws JSONException, IOException, OutOfMemoryError {
        JSONArray images = serverImages.getJSONArray("images-update");
        SyncStats syncStats = new SyncStats();
        for(int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            if(!ImagesManager.isExistingImage(context.getContentResolver(), image)) {
                boolean result = downloadImage(context, userName, userAuth, image);
                if(!result) {
                    syncStats.numIoExceptions++;
                    syncStats.numSkippedEntries++;
                }
            }
        }
        return syncStats;
    }

    /**
     * Posts one image as a file part together with the auth parts and the record's unique id. The
     * remote id is returned only when the reply is HTTP 200, its success flag is true, and its
     * upload object carries both the UNIQUE_ID and REMOTE_ID keys. Any other outcome returns null,
     * which pushServerImages counts as skipped.
     */
    public static String uploadImage(String userName, String userAuth, File localImage, String recordUniqueId) throws IOException, JSONException {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("user", new StringBody(StringHash.sha512(userName), Charset.forName("UTF-8")));
        entity.addPart("token", new StringBody(userAuth, Charset.forName("UTF-8")));
        entity.addPart("record", new StringBody(recordUniqueId, Charset.forName("UTF-8")));
        entity.addPart("image", new FileBody(localImage));

        HttpPost post = new HttpPost("https://diary-sync.example/sync/pushImages");
        post.setEntity(entity);
        HttpResponse response = httpClient.execute(post);
        if(response.getStatusLine().getStatusCode() == 200) {
            String responseBody = EntityUtils.toString(response.getEntity());
            httpClient.getConnectionManager().shutdown();
            JSONObject responseJSON = new JSONObject(responseBody);
            if(responseJSON.has("success") && responseJSON.getBoolean("success") && responseJSON.has("upload")) {
                JSONObject upload = responseJSON.getJSONObject("upload");
                if(upload.has(DiaryContent.Images.Columns.UNIQUE_ID.getName()) && upload.has(DiaryContent.Images.Columns.REMOTE_ID.getName())) {
                    return upload.getString(DiaryContent.Images.Columns.REMOTE_ID.getName());
                }
            }
        }
        return null;
    }

    /**
     * Saves one image into the FishDiary folder under the app's external pictures directory, named
     * unique_id_remote_id.extension. For example, a1, 42 and jpg give a1_42.jpg. An existing file
     * is reused without a request. The file is then inserted into the media store, and an images
     * row is built from the JSON plus the media URI and path.
     */
    public static boolean downloadImage(Context context, String userName, String userAuth, JSONObject image) throws IOException, JSONException, OutOfMemoryError {
        ContentResolver contentResolver = context.getContentResolver();
        String remote_id = image.getString("remote_id");
        String unique_id = image.getString("unique_id");
        String extension = image.getString("extension");
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File uploadsDir = new File(picturesDir + "/FishDiary");
        if(!uploadsDir.exists())
            FileUtils.forceMkdir(uploadsDir);

        String path = uploadsDir + "/" + unique_id + "_" + remote_id + "." + extension;
        // The three name parts come from the server's JSON, so the joined path is resolved and
        // must stay under uploadsDir. A value such as ../x would resolve elsewhere, and the method
        // returns false without downloading.
        if(!isInsideDirectory(uploadsDir, new File(path)))
            return false;
        if(!(new File(path)).exists()) {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("user", new StringBody(StringHash.sha512(userName), Charset.forName("UTF-8")));
            entity.addPart("token", new StringBody(userAuth, Charset.forName("UTF-8")));
            entity.addPart("id", new StringBody(remote_id, Charset.forName("UTF-8")));

            HttpPost post = new HttpPost("https://diary-sync.example/sync/loadImages");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                // On a copy failure the partly written file is deleted before rethrowing, so the
                // exists check above cannot later reuse a truncated image. The finally block
                // closes both streams and shuts the client down in every case.
                FileOutputStream outputStream = new FileOutputStream(path);
                InputStream inputStream = response.getEntity().getContent();
                try {
                    IOUtils.copy(inputStream, outputStream);
                } catch (IOException e) {
                    IOUtils.closeQuietly(outputStream);
                    FileUtils.deleteQuietly(new File(path));
                    throw e;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                    httpClient.getConnectionManager().shutdown();
                }
            } else {
                return false;
            }
        }
        try {
            String mediaUri = MediaStore.Images.Media.insertImage(contentResolver, path, null, null);
            ContentValues cv = DiaryContent.Images.toContentValues(image);
            cv.put(DiaryContent.Images.Columns.MEDIA_ID.getName(), mediaUri);
            cv.put(DiaryContent.Images.Columns.FILENAME.getName(), path);
            contentResolver.insert(DiaryContent.Images.CONTENT_URI, cv);
        }
        catch (OutOfMemoryError error) {
            // An OutOfMemoryError from the media store insert falls back to asking the media
            // scanner to index the file; no images row is inserted and false is returned.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            return false;
        }
        catch (NullPointerException npe) {
            // A NullPointerException anywhere in the registration block likewise returns false
            // without an images row.
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
     * separator keeps a sibling such as FishDiary2 from matching FishDiary as a prefix.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
