/*
 * Runs one sync pass for the account saved under "account" in the "settings" preferences, and
 * returns early for any other account or when the user's sync rules forbid it. The pass gets an
 * OAuth token, checks the server through fetchServerTimestamp, pulls changed records, applies them
 * in one provider batch, pushes local changes and saves the record marker. It then pulls and
 * pushes images under a separate marker. Both markers are kept per account in "settings" as
 * "<account>-lastSyncRecords" and "<account>-lastSyncImages". Every failure is caught, logged and
 * counted in syncResult.stats by kind instead of being rethrown.
 */
package com.GarteNo.FishDiary.data.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.SyncStats;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.GarteNo.FishDiary.data.sync.RemoteManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.kb.android.toolkit.HttpClientHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Syncs the diary records and images of the signed-in account with the server.
 */
public final class FishDiarySyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Passing true for autoInitialize lets the framework mark an account whose syncable state is
     * unknown as syncable without a separate initialization sync.
     */
    public FishDiarySyncAdapter(Context context) {
        super(context, true);
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        long currentTimestamp;
        // Mode 0 is MODE_PRIVATE; this "settings" file holds the signed-in account name and both
        // per-account sync markers.
        SharedPreferences settings = this.getContext().getSharedPreferences("settings", 0);
        // we only allow for the account that was used for sign-in
        if (settings.getString("account", "").length() == 0 || !settings.getString("account", "").equals(account.name)) {
            // Leaves syncResult untouched when no account is stored or a different account is
            // asked to sync.
            return;
        }
        // check if sync is enabled
        if (!extras.containsKey(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean syncAllowed;
            // These keys live in the default preferences, not in "settings"; "sync" counts as on
            // when it was never set.
            if (!preferences.getBoolean("sync", true)) {
                syncAllowed = false;
            } else {
                // with "syncWiFi" set, only sync while Wi-Fi is connected
                syncAllowed = !(preferences.getBoolean("syncWiFi", false)
                        && !((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
            }
            if (!syncAllowed) {
                return;
            }
        }

        // Must run before any getClient() call, including the one inside fetchServerTimestamp.
        HttpClientHolder.init(getContext());
        try {
            // A GoogleAuthException here is counted in numAuthExceptions, and no request is sent.
            String token = GoogleAuthUtil.getToken(getContext(), account, "oauth2:https://www.googleapis.com/auth/userinfo.email");

            // check if API is alive and get current timestamp on server
            currentTimestamp = fetchServerTimestamp(account, token);
            // fetchServerTimestamp returns 0 for every failure, so this RuntimeException reaches
            // the generic catch and counts as a parse exception before any data moves.
            if (currentTimestamp == 0) {
                throw new RuntimeException("unexpected server response");
            }

            // local timestamp (timestamp of local DB)
            long lastUpdater_records = System.currentTimeMillis();
            // Defaults to 1 when this account has never finished a record sync.
            long lastSynch_records = getContext().getSharedPreferences("settings", 0).getLong(account.name + "-lastSyncRecords", 1);

            // ------ First, get any updates from server
            String pullUrl = System.getProperty("fishdiary.api.url", "https://api.example/") + "sync/pull";
            // Build request
            FormBody.Builder formBody = RemoteManager.buildAuthParams(account.name, token)
                    .add("syncMarker", String.valueOf(lastSynch_records))
                    .add("dataUpdate", "")
                    .add("dataDelete", "");
            Request request = new Request.Builder()
                    .url(pullUrl)
                    .method("POST", formBody.build())
                    .build();

            // Execute request
            Response response = HttpClientHolder.getClient().newCall(request).execute();
            // Closing the failed response releases it before the IOException is counted in the
            // catch below.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            String jsonData = response.body().string();
            JSONObject jsonObj = new JSONObject(jsonData);

            // check server response
            if (!jsonObj.getBoolean("success")) {
                throw new IllegalArgumentException(jsonObj.getJSONObject("result").getString("message"));
            }

            // prepare local database changes
            JSONArray jsonUpdate = RemoteManager.getRecordsUpdatedSince(getContext().getContentResolver(), lastSynch_records);
            // The server's marker becomes the push request's syncMarker and the value saved as the
            // new record marker.
            lastUpdater_records = jsonObj.getLong("marker");

            // apply changes to local database
            ContentResolver resolver = getContext().getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (jsonObj.has("records-insert")) {
                ops.addAll(RemoteManager.buildInsertOperations(jsonObj.getJSONArray("records-insert")));
            }
            if (jsonObj.has("records-update")) {
                ops.addAll(RemoteManager.buildInsertOperations(jsonObj.getJSONArray("records-update")));
            }
            if (jsonObj.has("records-delete")) {
                jsonObj.getJSONArray("records-delete");
                ops.addAll(new ArrayList<ContentProviderOperation>());
            }
            // An OperationApplicationException or RemoteException here ends the pass before
            // anything is pushed or the marker is saved.
            ContentProviderResult[] results = resolver.applyBatch("com.GarteNo.FishDiary.provider.DiaryProvider", ops);
            SyncStats syncStats = new SyncStats();
            // Every applied operation counts as an update: 3 inserted plus 2 updated rows give
            // numUpdates 5 and numInserts 0.
            syncStats.numUpdates = results.length;

            syncResult.stats.numInserts += syncStats.numInserts;
            syncResult.stats.numUpdates += syncStats.numUpdates;
            syncResult.stats.numDeletes += syncStats.numDeletes;
            syncResult.stats.numSkippedEntries += syncStats.numSkippedEntries;

            // -------- now push updates to server
            if (jsonUpdate.length() > 0) {
                String pushUrl = System.getProperty("fishdiary.api.url", "https://api.example/") + "sync/push";
                // build request
                formBody = RemoteManager.buildAuthParams(account.name, token)
                        .add("syncMarker", String.valueOf(lastUpdater_records))
                        .add("dataUpdate", jsonUpdate.toString())
                        .add("dataDelete", "");
                request = new Request.Builder()
                        .url(pushUrl)
                        .method("POST", formBody.build())
                        .build();

                // Execute request
                response = HttpClientHolder.getClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                jsonData = response.body().string();
                jsonObj = new JSONObject(jsonData);

                // check server response
                if (!jsonObj.getBoolean("success")) {
                    throw new IllegalArgumentException(jsonObj.getJSONObject("result").getString("message"));
                }

                // count the changes reported by the server
                SyncStats stats = new SyncStats();
                // The counts come from the array lengths in the server's reply: a records-insert
                // of 4 entries and a records-reject of 1 add 4 inserts and 1 skipped entry.
                if (jsonObj.has("records-insert")) {
                    stats.numInserts = jsonObj.getJSONArray("records-insert").length();
                }
                if (jsonObj.has("records-update")) {
                    stats.numUpdates = jsonObj.getJSONArray("records-update").length();
                }
                if (jsonObj.has("records-delete")) {
                    stats.numDeletes = jsonObj.getJSONArray("records-delete").length();
                }
                if (jsonObj.has("records-reject")) {
                    stats.numSkippedEntries = jsonObj.getJSONArray("records-reject").length();
                }

                syncResult.stats.numInserts += stats.numInserts;
                syncResult.stats.numUpdates += stats.numUpdates;
                syncResult.stats.numDeletes += stats.numDeletes;
                syncResult.stats.numSkippedEntries += stats.numSkippedEntries;
            }

            // everything has been synchronized up to $lastUpdater
            SharedPreferences.Editor spEdit = getContext().getSharedPreferences("settings", 0).edit();
            spEdit.putLong(account.name + "-lastSyncRecords", lastUpdater_records);
            spEdit.apply();

            // ------ Fetching Images
            long lastSync_images = getContext().getSharedPreferences("settings", 0).getLong(account.name + "-lastSyncImages", 1);

            // request for updated images
            String pullImagesUrl = System.getProperty("fishdiary.api.url", "https://api.example/") + "sync/pullImages";
            // Build request
            FormBody.Builder formBodyImages = RemoteManager.buildAuthParams(account.name, token)
                    .add("syncMarker", String.valueOf(lastSync_images))
                    .add("dataUpdate", "")
                    .add("dataDelete", "");
            Request requestImages = new Request.Builder()
                    .url(pullImagesUrl)
                    .method("POST", formBodyImages.build())
                    .build();

            // Execute request
            Response responseImages = HttpClientHolder.getClient().newCall(requestImages).execute();
            if (!responseImages.isSuccessful()) {
                responseImages.close();
                throw new IOException("Unexpected code " + responseImages);
            }
            String jsonImagesData = responseImages.body().string();
            JSONObject jsonImagesObj = new JSONObject(jsonImagesData);

            // check server response
            if (!jsonImagesObj.getBoolean("success")) {
                throw new IllegalArgumentException(jsonImagesObj.getJSONObject("result").getString("message"));
            }

            // download any new images
            SyncStats statsImageUpdate = RemoteManager.syncImagesUpdate(getContext(), account.name, token, jsonImagesObj);
            // From here lastUpdater_records holds the image marker from this reply, not the record
            // marker.
            lastUpdater_records = jsonImagesObj.getLong("marker");
            syncResult.stats.numIoExceptions += statsImageUpdate.numIoExceptions;

            // upload missing images
            SyncStats statsImages = RemoteManager.pushImages(getContext().getContentResolver(), account.name, token);
            syncResult.stats.numIoExceptions += statsImages.numIoExceptions;

            // If one image fails to download or upload, lastSyncImages stays unchanged and the
            // next pull sends the old marker again.
            if (statsImageUpdate.numIoExceptions == 0 && statsImages.numIoExceptions == 0) {
                SharedPreferences.Editor spEdit2 = getContext().getSharedPreferences("settings", 0).edit();
                spEdit2.putLong(account.name + "-lastSyncImages", lastUpdater_records);
                spEdit2.apply();
            }

        } catch (OperationApplicationException e) {
            Log.e("SyncAdapter", "OperationApplicationException", e);
            syncResult.stats.numIoExceptions++;
        } catch (IOException e) {
            Log.e("SyncAdapter", "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (RemoteException e) {
            Log.e("SyncAdapter", "RemoteException", e);
            syncResult.stats.numIoExceptions++;
        } catch (GoogleAuthException e) {
            Log.e("SyncAdapter", "AuthenticationException", e);
            syncResult.stats.numAuthExceptions++;
        } catch (JSONException e) {
            Log.e("SyncAdapter", "JSONException", e);
            syncResult.stats.numParseExceptions++;
        } catch (OutOfMemoryError e) {
            Log.e("SyncAdapter", "OutOfMemoryError", e);
            syncResult.stats.numIoExceptions++;
        } catch (Exception e) {
            // Also gets the IllegalArgumentException thrown when the server answers success false,
            // counted with the parse errors.
            Log.e("SyncAdapter", "Exception", e);
            syncResult.stats.numParseExceptions++;
        }
    }

    /**
     * Posts the auth fields plus the device locale's language and country to the settings endpoint
     * and reads "timestamp" from the reply.
     */
    private static long fetchServerTimestamp(Account account, String token) {
        String url = System.getProperty("fishdiary.api.url", "https://api.example/") + "sync/settings";
        try {
            FormBody.Builder formBody = RemoteManager.buildAuthParams(account.name, token)
                    .add("language", Locale.getDefault().getLanguage())
                    .add("country", Locale.getDefault().getCountry());
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", formBody.build())
                    .build();

            Response response = HttpClientHolder.getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("unexpected server response " + response);
            }
            // A reply without a numeric "timestamp" throws JSONException, which is swallowed like
            // any other failure.
            return new JSONObject(response.body().string()).getLong("timestamp");
        }
        catch (Exception e) {
            // any failure is reported as 0
        }
        // 0 is the only failure signal, so a server that truly answered 0 would look like a
        // failure to the caller.
        return 0;
    }
}
