package com.GarteNo.Library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A hint shown until the user confirms it: the flag under the dialog key in the default
 * preferences starts true, and OK clears it.
 */
public class DialogHint {

    protected Context mContext;
    protected String mDialogKey;
    protected String mTitle;
    protected CharSequence mMessage;

    public DialogHint(Context context, String key, String title, CharSequence message) {
        mContext = context;
        mDialogKey = key;
        mTitle = title;
        mMessage = message;
    }

    /**
     * Returns true when the dialog is on screen.
     */
    public boolean show() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!prefs.getBoolean(mDialogKey, true)) {
            return false;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(mDialogKey, false).commit();
                    }
                })
                .show();
        return true;
    }
}
