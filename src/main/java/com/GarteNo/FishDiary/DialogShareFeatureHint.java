/*
 * Offers a one-time dialog for turning on sharing of diary records, then asks the sync adapter to
 * run. show() checks a once-only preference flag under mDialogKey and returns whether a dialog was
 * displayed. If there are no records, it clears the flag silently. Otherwise it shows four
 * checkboxes. OK stores the sharing preferences, can mark every existing record as shared, and
 * requests a sync. Cancel only requests the sync.
 */
package com.GarteNo.FishDiary;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.GarteNo.FishDiary.data.RecordManager;
import com.GarteNo.FishDiary.data.provider.DiaryContent;
import com.GarteNo.Library.DialogHint;

public class DialogShareFeatureHint extends DialogHint {

    protected Account mAccount;

    public DialogShareFeatureHint(Context context, String title, CharSequence message, Account account) {
        // The key "share_feature_activate" goes to the base class, and mAccount is kept for the
        // sync requests.
        super(context, "share_feature_activate", title, message);
        mAccount = account;
    }

    @Override
    public boolean show() {

        boolean shown = false;
        //--------------
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The flag defaults to true, so the hint is offered until one of the paths below clears
        // it.
        if (prefs.getBoolean(mDialogKey, true)) {

            // With no records, the flag is cleared without showing anything, so the hint is not
            // offered later even after records are added.
            if (RecordManager.count(mContext.getContentResolver()) == 0) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(mDialogKey, false);
                editor.commit();

            } else {

                //--------------
                final AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                //--------------
                final View eulaLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_feature_hint, null);

                final CheckBox share_location = (CheckBox) eulaLayout.findViewById(R.id.share_location);
                final CheckBox share_method = (CheckBox) eulaLayout.findViewById(R.id.share_method);
                final CheckBox share_images = (CheckBox) eulaLayout.findViewById(R.id.share_images);
                final CheckBox share_existing = (CheckBox) eulaLayout.findViewById(R.id.share_existing);

                adb.setView(eulaLayout);
                adb.setTitle(mTitle);
                adb.setMessage(mMessage);

                adb.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(mDialogKey, false);
                        // "share" is always set to true on OK, while the three detail flags follow
                        // their checkboxes.
                        editor.putBoolean("share", true);
                        editor.putBoolean("share_location", share_location.isChecked());
                        editor.putBoolean("share_method", share_method.isChecked());
                        editor.putBoolean("share_images", share_images.isChecked());
                        editor.commit();

                        // The update below passes no selection, so with share_existing checked it
                        // applies to every row under the record URI.
                        if (share_existing.isChecked()) {

                            ContentValues values = new ContentValues();
                            values.put(mContext.getString(R.string.record_share), 1);
                            values.put(mContext.getString(R.string.record_share_location), share_location.isChecked() ? 1 : 0);
                            values.put(mContext.getString(R.string.record_share_method), share_method.isChecked() ? 1 : 0);
                            values.put(mContext.getString(R.string.record_share_images), share_images.isChecked() ? 1 : 0);
                            // The update time is stored in whole seconds; for example, 12,345,678
                            // ms becomes 12,345, because integer division drops the remainder.
                            values.put(DiaryContent.Record.Columns.UPDATE_AT.getName(), System.currentTimeMillis() / 1000L);

                            mContext.getContentResolver().update(DiaryContent.Record.CONTENT_URI, values, null, null);

                        }

                        Bundle settingsBundle = new Bundle();
                        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        // The expedited and manual extras ask for the sync to run now, regardless
                        // of the automatic sync settings. The authority string has to match the
                        // provider that the sync adapter serves.
                        ContentResolver.requestSync(mAccount, "com.GarteNo.FishDiary.provider.DiaryProvider", settingsBundle);

                    }
                });
                // Cancel leaves the flag set, so a later show() offers the hint again; a sync is
                // still requested.
                adb.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Bundle settingsBundle = new Bundle();
                        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        ContentResolver.requestSync(mAccount, "com.GarteNo.FishDiary.provider.DiaryProvider", settingsBundle);

                    }
                });
                adb.show();

                // true means only that the dialog was displayed; the user's answer arrives later
                // in the listeners.
                shown = true;

            }

        }

        return shown;

    }

}
