/*
 * When the screen is created, it first moves any records from a legacy SQLite file into the diary
 * content provider. It then starts the Google account chooser, wires the two floating buttons and
 * asks for storage permission. The chosen account name is stored in the "settings" preferences and
 * used to preselect that account on later starts. After a successful choice, an AccountSyncTask
 * fetches a token and turns on provider sync; that task reads and writes the account and token
 * fields. onActivityResult also reapplies the sync preference after the settings screen closes,
 * and reruns the account check after a Google Play services prompt.
 */
package com.GarteNo.FishDiary;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable;
import com.GarteNo.FishDiary.data.provider.DiaryContract.RecordTable.RecordColumn;
import com.GarteNo.Library.ApplicationsRequest;
import com.google.firebase.crash.FirebaseCrash;
import com.kb.android.toolkit.StandardActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class MainActivity extends StandardActivity {

    /**
     * Null until an account has been chosen. AccountSyncTask reads it on a background thread.
     */
    Account account;
    /**
     * Written by AccountSyncTask once a token has been fetched.
     */
    String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title);

        // Move the records of the old "database.db" into the diary provider
        Context ctx = getBaseContext();
        // getDatabasePath only builds a path, so the file may not exist, which is why exists is
        // checked.
        File db = ctx.getDatabasePath("database.db");
        if (db.exists()) {
            SQLiteDatabase oldDb = null;
            Cursor cur = null;
            // Unique ids of the records inserted so far, so that a failure part way through can
            // undo them.
            ArrayList<String> imported = new ArrayList<String>();
            try {
                // Opened read-only, so the import never changes the legacy file.
                oldDb = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

                // A file without a FishingModel table imports nothing, but it is still deleted
                // below.
                cur = oldDb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'FishingModel'", null);
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        // The probe cursor is closed before the variable is reused for the row
                        // query.
                        cur.close();
                        cur = oldDb.rawQuery("SELECT * FROM FishingModel", null);
                        while (cur.moveToNext()) {
                            ContentValues values = new ContentValues();
                            // Each old column is copied as text into its new column, and a null
                            // old value stays null.
                            values.put(RecordColumn.TROPHY_FISH.columnName, cur.getString(cur.getColumnIndex("fish")));
                            values.put(RecordColumn.TROPHY_SIZE.columnName, cur.getString(cur.getColumnIndex("fish_size")));
                            values.put(RecordColumn.TROPHY_WEIGHT.columnName, cur.getString(cur.getColumnIndex("fish_weight")));
                            values.put(RecordColumn.FISH_TOOL.columnName, cur.getString(cur.getColumnIndex("fish_tool")));
                            values.put(RecordColumn.FISH_BAIT.columnName, cur.getString(cur.getColumnIndex("fish_bait")));
                            values.put(RecordColumn.WEATHER.columnName, cur.getString(cur.getColumnIndex("weather")));
                            values.put(RecordColumn.TEMPERATURE.columnName, cur.getString(cur.getColumnIndex("temperature")));
                            values.put(RecordColumn.PRESSURE.columnName, cur.getString(cur.getColumnIndex("pressure")));
                            values.put(RecordColumn.COMMENTS.columnName, cur.getString(cur.getColumnIndex("comments")));

                            String sLoc = cur.getString(cur.getColumnIndex("location"));
                            if (sLoc != null && sLoc.length()>0) {
                                // The old location is one "lat,lon" string. "48.2,16.37" gives
                                // latitude "48.2" and longitude "16.37". A null or empty value,
                                // or one without both parts, leaves both columns unset.
                                String[] ll = sLoc.split(",");
                                if (ll.length > 1) {
                                    values.put(RecordColumn.LOCATION_LATITUDE.columnName, ll[0]);
                                    values.put(RecordColumn.LOCATION_LONGITUDE.columnName, ll[1]);
                                }
                            }

                            String sDt = cur.getString(cur.getColumnIndex("datetime"));
                            if (sDt!=null && sDt.length()>0) {
                                // The old value is in milliseconds and the new column holds
                                // seconds. "1234567890123" becomes "1234567890"; integer division
                                // drops the remainder. A value that is no number leaves the column unset.
                                try {
                                    values.put(RecordColumn.DATETIME.columnName, String.valueOf(Long.valueOf(sDt) / 1000));
                                } catch (NumberFormatException ne) {
                                }
                            }

                            // Each record gets a fresh id: the MD5 of a random int followed by the
                            // current milliseconds, written as 32 lowercase hex characters.
                            String sId = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(String.valueOf(new Random().nextInt()) +String.valueOf(System.currentTimeMillis()))));
                            values.put(RecordColumn.UNIQUE_ID.columnName, sId);

                            // insert returns null when the provider creates no row. That record is
                            // then left out of imported, and its images are skipped.
                            Uri recordUri = MainActivity.this.getBaseContext().getContentResolver().insert(RecordTable.CONTENT_URI, values);
                            if (recordUri != null) {
                                imported.add(sId);
                                if (cur.getString(cur.getColumnIndex("images")) != null) {
                                    // The old images value is a comma-separated list of media ids.
                                    // "a,b" gives two ids, both linked to the new record's URI.
                                    String[] sImgs = cur.getString(cur.getColumnIndex("images")).split(",");
                                    if (sImgs.length > 0) {
                                        ArrayList<String> mediaIds = new ArrayList<String>(Arrays.asList(sImgs));
                                        ImagesManager.insertImagesForRecord(MainActivity.this.getBaseContext().getContentResolver(), recordUri, mediaIds);
                                    }
                                }
                            }
                        }
                    }
                    // Closes the row cursor, or only the probe cursor when the table was missing.
                    cur.close();
                }
                oldDb.close();
                // Reached only after every row has been read. deleteDatabase also removes the
                // file's journal files.
                ctx.deleteDatabase("database.db");
            } catch (SQLiteException se) {
                // the old database is left in place and the records taken from it so far are
                // removed, so the next start imports them once
                for (String id : imported) {
                    // Removes the images linked to each imported id as well as its record row.
                    ImagesManager.deleteRecordImages(getContentResolver(), id);
                    getContentResolver().delete(RecordTable.CONTENT_URI, RecordColumn.UNIQUE_ID.columnName + "=?", new String[]{id});
                }
                if (cur != null) cur.close();
                if (oldDb != null) oldDb.close();
            }
        }

        // Runs on every creation, so the chooser appears each time, with the stored account
        // preselected.
        checkAccount();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // findViewById returns null when the layout has no such view, so each listener is attached
        // only when its button exists.
        if (fab != null) fab.setOnClickListener(FishDiaryActions.fishAddListener(this));

        FloatingActionButton fabMap = (FloatingActionButton) findViewById(R.id.poi);
        if (fabMap != null) fabMap.setOnClickListener(FishDiaryActions.poiEditListener(this));

        StoragePermissionHelper.requestStoragePermission(this);
    }

    //region Navigation Menu
    /**
     * Add menu that is handled by current activity
     *
     * @param view NavigationView object created for current activity
     */
    @Override
    public final void setupNavigationMenu(NavigationView view) {
        super.setupNavigationMenu(view);
        // The orders 10, 15 and 20 place the add, map and list entries in that sequence among the
        // menu's items.
        view.getMenu().add(0, R.id.app_menu_add,
                10, R.string.text_create_record)
                .setIcon(R.drawable.ic_add_white_24dp);
        view.getMenu().add(0, R.id.app_menu_map,
                15, R.string.text_map_type_normal)
                .setIcon(R.drawable.ic_map_white_24dp);
        // Checked and disabled, it marks the list as the current screen and cannot be chosen
        // again.
        view.getMenu().add(0, R.id.app_menu_list,     // menu group
                20, R.string.text_list)
                .setIcon(R.drawable.ic_nav_fishing_diary_overlay)
                .setEnabled(false)
                .setChecked(true);
    }
    //endregion

    //region Account selection

    //check google account
    private void checkAccount() {
        SharedPreferences settings = getSharedPreferences("settings", 0);
        // An empty default means no account has been stored yet.
        String accountName = settings.getString("account", "");

        if (accountName.length() > 0) {
            // A stored name becomes a Google account that the picker preselects and is limited to.
            // With none, any Google account is offered.
            chooseAccount(new Account(accountName, "com.google"));
        } else {
            chooseAccount(null);
        }
    }

    // Setup google account selection logic
    private void chooseAccount(Account account) {
        ArrayList accounts = null;
        if (account != null) {
            accounts = new ArrayList(Collections.singletonList(account));
        }

        String[] accountTypes = new String[] { "com.google",};

        Intent intent = new Intent();

        com.google.android.gms.common.internal.Preconditions.checkArgument(true, "We only support hostedDomain filter for account chip styled account picker");

        // The intent targets the Play services account picker by action and package. If nothing
        // handles it, startActivityForResult throws and the failure is only logged to crash
        // reporting.
        intent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("allowableAccounts", accounts);
        intent.putExtra("allowableAccountTypes", accountTypes);
        intent.putExtra("addAccountOptions", (Bundle) null);
        intent.putExtra("selectedAccount", account);
        // With false, the picker may return at once when only one account matches, without showing
        // its screen.
        intent.putExtra("alwaysPromptForAccount", false);
        intent.putExtra("descriptionTextOverride", (String) null);
        intent.putExtra("authTokenType", (String) null);
        intent.putExtra("addAccountRequiredFeatures", (String[]) null);
        intent.putExtra("setGmsCoreAccount", false);
        intent.putExtra("overrideTheme", 0);
        intent.putExtra("overrideCustomTheme", 0);
        intent.putExtra("hostedDomainFilter", (String) null);

        try {
            startActivityForResult(intent, RemoteConfig.REQUEST_CODE_ACCOUNTS);
        } catch (Exception e) {
            FirebaseCrash.log("no Google Account support");
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RemoteConfig.REQUEST_CODE_ACCOUNTS) {
            if (resultCode == RESULT_OK) {
                // authAccount is the name of the chosen account.
                String accountName = data.getStringExtra("authAccount");
                this.account = new Account(accountName, "com.google");

                SharedPreferences settings = getSharedPreferences("settings", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("account", this.account.name);
                // commit writes synchronously, so the name is saved before the sync task starts.
                editor.commit();
                // account must be set before the task runs, because the task reads it.
                new AccountSyncTask(this).execute(new Void[0]);
            } else {

                // If the picker is cancelled, a dialog that cannot be dismissed appears. OK
                // reopens the picker with nothing preselected; No closes it and leaves account
                // null.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                chooseAccount(null);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            default:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.text_sign_in_with_google))
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.no, listener)
                        .setCancelable(false);
                builder.show();
            }
        }
        else if (requestCode == ApplicationsRequest.REQUEST_CODE_SETTINGS) {
            // Skipped while no account has been chosen, because sync settings are per account.
            if (this.account != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                boolean allowSync = prefs.getBoolean("sync", true);
                ContentResolver.setSyncAutomatically(
                        account, "com.GarteNo.FishDiary.provider.DiaryProvider", allowSync);
            }
        } else if (requestCode == ApplicationsRequest.REQUEST_CODE_GOOGLE_PLAY_SERVICES) {
            // If the Play services fix is cancelled, the screen closes; any other result reruns
            // the account check.
            if (resultCode==RESULT_CANCELED) {
                this.finish();
            } else {
                checkAccount();
            }
        }
    }
    //endregion

    //region Menu
    @Override
    public final boolean isDrawerEnabled() { return true; }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // No items are inflated, so the options menu shows nothing.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The base class gets the item first, and FishDiaryActions only handles what it declines.
        // Returning true marks every selection as handled.
        if (!super.onNavigationItemSelected(item)) {
            FishDiaryActions.handleMenuItem(item.getItemId(), this);
        }
        return true;
    }
    //endregion

    @Override
    public final String getActivityName() {
        return "MainActivity";
    }

    @Override
    public final int getLayoutId () { return R.layout.activity_main; }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Lets the helper act on the storage permission result after the base class has seen it.
        StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
