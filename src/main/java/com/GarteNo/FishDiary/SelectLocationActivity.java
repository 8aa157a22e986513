/*
 * Guards leaving the location picker. Pressing back with no marker set asks whether to exit
 * without a location. Pressing back with a marker behaves as in the base activity.
 */
package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kb.android.toolkit.LocationActivity;

@SuppressWarnings({"PublicClass"})
public class SelectLocationActivity extends LocationActivity {
    @Override
    public void onBackPressed() {
        if (!hasMarker()) {
            // One listener serves both buttons and tells them apart by the which argument.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Only the positive button finishes the activity. The negative button and
                    // cancelling just close the dialog and keep the picker open.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            };

            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_map_empty_location)
                    .setMessage(String.format("%1$s. %2$s",
                            getString(R.string.text_map_empty_location),
                            getString(R.string.want_to_exit)))
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.no, onClickListener)
                    .setCancelable(true)
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
