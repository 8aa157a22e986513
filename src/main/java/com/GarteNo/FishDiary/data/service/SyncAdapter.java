/*
 * Runs an account sync against a remote server in two phases, diary records first and then images.
 * It proceeds only when the account matches the one saved in the "settings" preferences and the
 * user's sync options allow it, unless the "ignore_settings" extra is present. It then gets an
 * OAuth token, posts the user's settings to learn the server time, and hands the token to
 * RemoteManager for pulling and pushing. Each phase keeps its own per-account marker in
 * "settings", defaulting to 1, and every failure is logged and counted in SyncResult stats instead
 * of being thrown.
 */
package com.GarteNo.FishDiary.data.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.SyncStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AlvoRa.StringHash;
import com.GarteNo.FishDiary.data.server.RemoteManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = "SyncAdapter";

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		SharedPreferences settings = getContext().getSharedPreferences("settings", 0);
		// An empty default means no account was ever chosen; in that case, or when the chosen
		// account differs from the one being synced, the pass ends without touching stats.
		if (settings.getString("account", "").length() == 0 || !settings.getString("account", "").equals(account.name)) {
			return;
		}
		// Only the presence of the key matters, not its value; when present, both the "sync"
		// switch and the Wi-Fi-only check are bypassed.
		if (!extras.containsKey("ignore_settings")) {
			if (!getSyncState()) {
				return;
			}
		}
		try {
			String userName = account.name;
			// The token is requested for the email scope; a GoogleAuthException from here is
			// counted as an authentication error below.
			String userAuth = GoogleAuthUtil.getTokenWithNotification(getContext(), userName, "oauth2:https://www.googleapis.com/auth/userinfo.email", null);
			long serverTimestamp = saveSettings(userName, userAuth);
			// saveSettings returns 0 for every failure, so 0 means no usable server reply; it
			// becomes a RemoteException, counted as an I/O error, and neither phase runs.
			if (serverTimestamp == 0) {
				throw new RemoteException();
			}
			// The difference is in seconds; for example, a device clock at 1000100 and a server
			// timestamp of 1000000 give 100.
			long deltaTimestamp = System.currentTimeMillis() / 1000 - serverTimestamp;
			// Records run before images, so an exception thrown while syncing records also skips
			// the image phase.
			preformSyncForRecords(account, syncResult, userName, userAuth, deltaTimestamp);
			preformSyncForImages(account, syncResult, userName, userAuth, deltaTimestamp);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "OperationApplicationException", e);
			syncResult.stats.numIoExceptions++;
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
			syncResult.stats.numIoExceptions++;
		} catch (RemoteException e) {
			Log.e(TAG, "IOException", e);
			syncResult.stats.numIoExceptions++;
		} catch (GoogleAuthException e) {
			Log.e(TAG, "AuthenticationException", e);
			syncResult.stats.numAuthExceptions++;
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
			syncResult.stats.numParseExceptions++;
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			syncResult.stats.numParseExceptions++;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError", e);
			syncResult.stats.numIoExceptions++;
		} catch (Exception e) {
			// Any other unexpected exception is counted as a parse error.
			Log.e(TAG, "Exception", e);
			syncResult.stats.numParseExceptions++;
		}
	}

	/**
	 * Save settings
	 *
	 * @param userEmail String
	 * @param userAuth  String
	 * @return long
	 */
	private long saveSettings(String userEmail, String userAuth) {
		// This stays 0 if any step in the block throws, including a reply with no "timestamp"
		// field.
		long result = 0;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The email is sent only as a SHA-512 hash, while the token is sent as is; all parts
			// use UTF-8.
			entity.addPart("user", new StringBody(StringHash.sha512(userEmail), Charset.forName(HTTP.UTF_8)));
			entity.addPart("token", new StringBody(userAuth, Charset.forName(HTTP.UTF_8)));
			// Language and country come from the device's default locale, for example "en" and
			// "US".
			entity.addPart("language", new StringBody(Locale.getDefault().getLanguage(), Charset.forName(HTTP.UTF_8)));
			entity.addPart("country", new StringBody(Locale.getDefault().getCountry(), Charset.forName(HTTP.UTF_8)));
			HttpPost httpPost = new HttpPost("https://fishdiary.example/sync/settings");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String response = EntityUtils.toString(httpResponse.getEntity());
			httpClient.getConnectionManager().shutdown();
			JSONObject jResultObject = new JSONObject(response);
			result = jResultObject.getLong("timestamp");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @param account        Account
	 * @param syncResult     SyncResult
	 * @param userEmail      String
	 * @param userAuth       String
	 * @param deltaTimestamp long
	 * @return long
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 * @throws java.lang.OutOfMemoryError
	 */
	private long preformSyncForImages(Account account, SyncResult syncResult, String userEmail, String userAuth, long deltaTimestamp) throws IOException, JSONException, OutOfMemoryError {
		// A value of 1 means images were never synced for this account.
		long lastSyncMarker = getServerImagesSyncMarker(account);
//		inserts, updates and soft-deletes from the server.
		JSONObject serverImages = RemoteManager.pullServerImages(userEmail, userAuth, lastSyncMarker);
		SyncStats deviceResults = RemoteManager.updateDeviceImages(getContext(), userEmail, userAuth, serverImages);
		// The new marker is read only after the device was updated, so a throw from
		// updateDeviceImages leaves the stored marker as it was.
		lastSyncMarker = serverImages.getLong("marker");
		// From the image stats only I/O error counts are added; inserts and updates are not
		// reported.
		syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + deviceResults.numIoExceptions;
		SyncStats serverResults = RemoteManager.pushServerImages(getContext().getContentResolver(), userEmail, userAuth);
		syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + serverResults.numIoExceptions;
		// The image marker is saved only when neither side reports an I/O error; otherwise the
		// next pass pulls from the old marker again.
		if (deviceResults.numIoExceptions == 0 && serverResults.numIoExceptions == 0) {
			setServerImagesSyncMarker(account, lastSyncMarker);
		}
		return lastSyncMarker;
	}

	/**
	 * @param account        Account
	 * @param syncResult     SyncResult
	 * @param userEmail      String
	 * @param userAuth       String
	 * @param deltaTimestamp long
	 * @return long
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 * @throws android.os.RemoteException
	 * @throws android.content.OperationApplicationException
	 */
	private long preformSyncForRecords(Account account, SyncResult syncResult, String userEmail, String userAuth, long deltaTimestamp) throws IOException, JSONException, RemoteException, OperationApplicationException {
		// A value of 1 means records were never synced for this account.
		long lastSyncMarker = getServerRecordsSyncMarker(account);
//		Fetch local device records' updates to be pushed to the server
		JSONObject serverRecords = RemoteManager.pullServerRecords(userEmail, userAuth, lastSyncMarker);
		// Local changes are selected with the old marker before the server's records are written,
		// so the outgoing set is fixed before updateDeviceRecords runs.
		JSONArray deviceRecords = RemoteManager.selectDeviceRecords(getContext().getContentResolver(), lastSyncMarker);
		// A reply without "marker" throws JSONException here, before any device changes, and the
		// stored marker stays as it was.
		lastSyncMarker = serverRecords.getLong("marker");
		//  inserts, updates and soft-deletes from the server.
		SyncStats deviceResults = RemoteManager.updateDeviceRecords(getContext().getContentResolver(), serverRecords);
		// Insert, update, delete and skip counts from both directions are added into the same
		// SyncResult totals.
		syncResult.stats.numInserts = syncResult.stats.numInserts + deviceResults.numInserts;
		syncResult.stats.numUpdates = syncResult.stats.numUpdates + deviceResults.numUpdates;
		syncResult.stats.numDeletes = syncResult.stats.numDeletes + deviceResults.numDeletes;
		syncResult.stats.numSkippedEntries = syncResult.stats.numSkippedEntries + deviceResults.numSkippedEntries;
		// The push request is made only when there are local records to send.
		if (deviceRecords.length() > 0) {
			//  push all dirty records to the server
			SyncStats serverResults = RemoteManager.pushServerRecords(userEmail, userAuth, lastSyncMarker, deviceRecords);
			syncResult.stats.numInserts = syncResult.stats.numInserts + serverResults.numInserts;
			syncResult.stats.numUpdates = syncResult.stats.numUpdates + serverResults.numUpdates;
			syncResult.stats.numDeletes = syncResult.stats.numDeletes + serverResults.numDeletes;
			syncResult.stats.numSkippedEntries = syncResult.stats.numSkippedEntries + serverResults.numSkippedEntries;
		}
		//  update marker
		setServerRecordsSyncMarker(account, lastSyncMarker);
		// When this point is reached, the records marker has already been saved, with no I/O-error
		// check like the one for images.
		return lastSyncMarker;
	}

	/**
	 * @param account Account
	 * @return long
	 */
	private long getServerRecordsSyncMarker(Account account) {
		SharedPreferences settings = getContext().getSharedPreferences("settings", 0);
		// The key is the account name plus "-lastSyncRecords", so each account keeps its own
		// marker.
		return settings.getLong(account.name + "-lastSyncRecords", 1L);
	}

	/**
	 * @param account Account
	 * @return long
	 */
	private long getServerImagesSyncMarker(Account account) {
		SharedPreferences settings = getContext().getSharedPreferences("settings", 0);
		// The key is the account name plus "-lastSyncImages", which is separate from the records
		// marker.
		return settings.getLong(account.name + "-lastSyncImages", 1L);
	}

	/**
	 * @param account Account
	 * @param marker  long
	 */
	private void setServerRecordsSyncMarker(Account account, long marker) {
		SharedPreferences settings = getContext().getSharedPreferences("settings", 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putLong(account.name + "-lastSyncRecords", marker);
		// commit() writes to disk synchronously before the sync continues.
		settingsEditor.commit();
	}

	/**
	 * @param account Account
	 * @param marker  long
	 */
	private void setServerImagesSyncMarker(Account account, long marker) {
		SharedPreferences settings = getContext().getSharedPreferences("settings", 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putLong(account.name + "-lastSyncImages", marker);
		settingsEditor.commit();
	}

	/**
	 * @return boolean
	 */
	private boolean getSyncState() {
		boolean result = false;
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		// These flags are read from the default preferences, not the "settings" file: sync is on
		// by default and Wi-Fi-only is off by default.
		if (settings.getBoolean("sync", true)) {
			if (settings.getBoolean("syncWiFi", false)) {
				final ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// getNetworkInfo can return null on devices without Wi-Fi, which then counts as
				// not connected.
				if (mWifi != null && mWifi.isConnected()) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}
}
