/*
 * Runs full syncs of one signed-in account against a local SyncServer started fresh for each test,
 * and checks what lands on the device and in the sync markers kept in the 'settings' preferences.
 * setUp points both server URL properties at that server, registers the account, stores it as the
 * chosen one and inserts one record, catch-1. tearDown stops the server and clears the properties,
 * so no later test reaches a stopped server. Syncs go through the sync service's binder, the way
 * the platform starts them, while two tests call RemoteManager directly to check image download
 * failures.
 */
package com.GarteNo.FishDiary.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStats;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.GarteNo.FishDiary.data.provider.DiaryProvider;
import com.GarteNo.FishDiary.data.sync.RemoteManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.SyncServer;

// native graphics: the downloaded photo is decoded when it is stored in the media store
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FishDiarySyncAdapterTest {

    private static final String AUTHORITY = "com.GarteNo.FishDiary.provider.DiaryProvider";
    /**
     * These URIs are built from raw strings rather than the contract, so the tests also pin the
     * provider's authority and paths.
     */
    private static final Uri RECORDS = Uri.parse("content://" + AUTHORITY + "/record");
    private static final Uri IMAGES = Uri.parse("content://" + AUTHORITY + "/images");

    private final Account account = new Account("angler@example.com", "com.google");
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        System.setProperty("fishdiary.api.url", server.url());
        System.setProperty("fishdiary.appserver.url", server.url());
        // The shadow account manager must know the account before any sync runs.
        shadowOf(AccountManager.get(context)).addAccount(account);
        signIn();

        ContentValues record = new ContentValues();
        record.put("unique_id", "catch-1");
        record.put("fish", "Pike");
        resolver.insert(RECORDS, record);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fishdiary.api.url");
        System.clearProperty("fishdiary.appserver.url");
    }

    /** The account chosen at sign-in, with no sync markers yet. */
    private void signIn() {
        // Clearing the whole preferences file drops every sync marker, so the next sync starts
        // from nothing.
        context.getSharedPreferences("settings", 0).edit().clear().putString("account", account.name).commit();
    }

    /** Starts a sync the way the sync manager does, through the sync service's binder. */
    private SyncResult sync() throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter");
        // create() then onBind gives the binder the sync manager would get, and asInterface wraps
        // it as an ISyncAdapter.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(FishDiarySyncService.class, intent).create().get().onBind(intent));
        final SyncResult[] result = new SyncResult[1];
        // startSync can return before the sync ends, so the latch waits until onFinished reports
        // the result.
        final CountDownLatch finished = new CountDownLatch(1);
        Bundle extras = new Bundle();
        // These are the extras of a sync the user asked for.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // the sync manager calls as the system
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, AUTHORITY, account, extras);
        // Fails the test if the sync has not finished within 60 seconds.
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        return result[0];
    }

    private String imageColumn(String column) {
        // Reads one column of the record's first image row and fails if there is no such row.
        Cursor cursor = resolver.query(IMAGES, new String[]{column}, "unique_id = ?", new String[]{"catch-1"}, null);
        assertTrue(cursor.moveToFirst());
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** A photo of the record, as the gallery leaves it in the media store. */
    private File addPhoto(byte[] jpeg) throws Exception {
        ContentValues media = new ContentValues();
        media.put(MediaStore.MediaColumns.DISPLAY_NAME, "pike");
        media.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The media store assigns a file path, which is read back from DATA; the bytes are then
        // written there, after its folder is created.
        Uri mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        Cursor cursor = resolver.query(mediaUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(cursor.moveToFirst());
        File photo = new File(cursor.getString(0));
        cursor.close();
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg);
        ContentValues image = new ContentValues();
        image.put("unique_id", "catch-1");
        // The image row links the media entry to catch-1.
        image.put("media_id", mediaUri.toString());
        resolver.insert(IMAGES, image);
        return photo;
    }

    @Test
    public void syncCarriesRecordAndPhotoToAnotherDevice() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 JPEG at quality 90, whose exact bytes are compared after the round trip.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        addPhoto(jpeg.toByteArray());

        assertFalse(sync().hasError());
        // A remote id on the image row shows that the upload was accepted.
        assertTrue(imageColumn("remote_id") != null);

        // a second device of the same user: an empty diary and no markers
        context.deleteDatabase("DiaryProvider.db");
        Robolectric.setupContentProvider(DiaryProvider.class, AUTHORITY);
        signIn();
        assertFalse(sync().hasError());

        // The column is qualified as records.unique_id because the record query also returns image
        // columns.
        Cursor cursor = resolver.query(RECORDS, null, "records.unique_id = ?", new String[]{"catch-1"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Pike", cursor.getString(cursor.getColumnIndex("fish")));
        cursor.close();
        // The downloaded file, found through the image's filename column, must match the uploaded
        // bytes exactly.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(imageColumn("filename")).toPath()));
    }

    @Test
    public void refusedTokenLeavesDataUntouched() throws Exception {
        // With the account removed, the sync must end with one auth exception and leave the data
        // as it was.
        AccountManager.get(context).removeAccountExplicitly(account);

        SyncResult result = sync();

        assertEquals(1, result.stats.numAuthExceptions);
        // No records marker is written, and the local record is still there.
        assertFalse(context.getSharedPreferences("settings", 0).contains(account.name + "-lastSyncRecords"));
        Cursor cursor = resolver.query(RECORDS, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void wifiOnlySyncWaitsForWifi() throws Exception {
        // With Wi-Fi-only set and Wi-Fi disconnected, the sync writes no marker; once Wi-Fi is
        // connected, the next sync does.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("syncWiFi", true).commit();
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        sync();
        assertFalse(context.getSharedPreferences("settings", 0).contains(account.name + "-lastSyncRecords"));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sync();
        assertTrue(context.getSharedPreferences("settings", 0).contains(account.name + "-lastSyncRecords"));
    }

    @Test
    public void photoFileGoneIsSkipped() throws Exception {
        // A one-byte photo whose file is then deleted, leaving its media and image rows pointing
        // at nothing.
        addPhoto(new byte[]{1}).delete();

        assertFalse(sync().hasError());
        // The images marker is still written, so a missing file does not fail the images step.
        assertTrue(context.getSharedPreferences("settings", 0).contains(account.name + "-lastSyncImages"));
    }

    /** A pull answer listing one image of the record. */
    private static JSONObject pulledImage(String remoteId) throws Exception {
        // Both times are set to 1.
        return new JSONObject().put("images-update", new JSONArray().put(new JSONObject().put("unique_id", "catch-1")
                .put("remote_id", remoteId).put("extension", "jpg").put("create_at", 1).put("update_at", 1)));
    }

    @Test
    public void imageTheServerCannotSendIsCounted() throws Exception {
        // Remote id 99 is one the sync server cannot send. The failure comes back as one I/O
        // exception in the stats rather than being thrown.
        SyncStats stats = RemoteManager.syncImagesUpdate(context, account.name, "token", pulledImage("99"));

        assertEquals(1, stats.numIoExceptions);
    }

    @Test
    public void brokenDownloadLeavesNoFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            exchange.getRequestBody().close();
            // the connection drops after 3 of 100 bytes
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cut.start();
        // Overrides the image server set in setUp; tearDown clears it.
        System.setProperty("fishdiary.appserver.url", "http://127.0.0.1:" + cut.getAddress().getPort() + "/");
        try {
            // A truncated body surfaces as a thrown IOException, unlike the unsendable image
            // above.
            RemoteManager.syncImagesUpdate(context, account.name, "token", pulledImage("7"));
            fail();
        } catch (IOException expected) {
        } finally {
            cut.stop(0);
        }
        // The file name joins unique id, remote id and extension, so catch-1, 7 and jpg give
        // catch-1_7.jpg. No partial file may remain.
        assertFalse(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FishDiary/catch-1_7.jpg").exists());
    }
}
