/*
 * Robolectric test of account sign-in in MainActivity. A Google account is registered with the
 * shadow AccountManager, and the activity's account-chooser request is answered with that account.
 * The test then checks that the name is stored in the "settings" preferences and that automatic
 * sync is on for the diary provider authority. It also checks that the account is syncable and
 * that a token and a repository user exist.
 */
package com.GarteNo.FishDiary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;

import com.GarteNo.FishDiary.data.poi.PoiRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    private static final String AUTHORITY = "com.GarteNo.FishDiary.provider.DiaryProvider";

    @Test
    public void choosingAccountStoresItAndTurnsSyncOn() throws Exception {
        Account account = new Account("angler@example.com", "com.google");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.IntentForResult chooser;
        // Skips any other activities started during setup until the chooser appears; if none does,
        // the loop reaches a null entry and the test fails with an exception.
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        } while (!"com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(chooser.intent.getAction()));
        assertEquals(15001, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", account.name));

        assertEquals(account.name, activity.getSharedPreferences("settings", 0).getString("account", ""));
        // Sync is switched on asynchronously, so the main looper is pumped every 50 ms for up to
        // 10 s before the final assertions.
        long end = System.currentTimeMillis() + 10000;
        while (!ContentResolver.getSyncAutomatically(account, AUTHORITY) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertNotNull(activity.token);
        assertNotNull(PoiRepository.getUser());
    }
}
