/*
 * Dialog click handler that opens the system location-source settings screen when the positive
 * button is pressed; other buttons do nothing. The Activity given at construction launches the
 * settings intent, so it must still be alive when the dialog is clicked.
 */
package com.kb.android.toolkit.location;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public LocationDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                break;
        }
    }
}
