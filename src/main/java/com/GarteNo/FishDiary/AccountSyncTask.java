/*
 * Runs in the background after an account is picked in MainActivity: it fetches an OAuth token for
 * the activity's account, gives the account name and token to PoiRepository, marks the account as
 * syncable with the diary provider, applies the "sync" preference as its automatic sync flag, and
 * then asks for an immediate manual sync. The token is written back into the activity's token
 * field, so the activity must set account before the task starts. An auth failure the user can
 * resolve opens the screen carried by the exception; other failures are only logged.
 */
package com.GarteNo.FishDiary;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

final class AccountSyncTask extends AsyncTask {

    final MainActivity activity;

    /**
     * Only set to true by the sole constructor, so every run ends by requesting a sync.
     */
    final boolean requestSync;

    AccountSyncTask( MainActivity activity) {
        this.activity = activity;
        this.requestSync = true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return syncAccount();
    }

    private Void syncAccount() {
        try {
            // getToken blocks on the network, which is why this runs in doInBackground and not on
            // the main thread.
            activity.token = GoogleAuthUtil.getToken(activity.getBaseContext(), activity.account,
                    "oauth2:https://www.googleapis.com/auth/userinfo.email");

            PoiRepository.setCredentials(activity.account.name, activity.token);

            ContentResolver.setIsSyncable(
                    activity.account, "com.GarteNo.FishDiary.provider.DiaryProvider", 1);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ContentResolver.setSyncAutomatically(
                    activity.account, "com.GarteNo.FishDiary.provider.DiaryProvider",
                    prefs.getBoolean("sync", true));
            if(requestSync) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(activity.account,
                        "com.GarteNo.FishDiary.provider.DiaryProvider", bundle);
            }

        } catch (GooglePlayServicesAvailabilityException e) {
            Log.e("FishDiary", e.toString());
        } catch (UserRecoverableAuthException e) {
            // Opens the recovery or consent screen, whose result comes back to MainActivity under
            // REQUEST_CODE_OAUTH2.
            activity.startActivityForResult(e.getIntent(),
                    RemoteConfig.REQUEST_CODE_OAUTH2);
        } catch (IOException e) {
            Log.w("FishDiary/IOException", e.toString());
        } catch (GoogleAuthException e) {
            Log.w("FishDiary", e.toString());
        }
        return null;
    }
}
