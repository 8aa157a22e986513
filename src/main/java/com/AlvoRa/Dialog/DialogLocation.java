/*
 * Shows a yes/no alert only when the GPS location provider is turned off. Confirming opens the
 * system location settings screen from the given activity; declining just closes the dialog. An
 * empty message is replaced with a fixed default prompt before the dialog is built.
 */
package com.AlvoRa.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class DialogLocation {

    /**
     * Предложить включить GPS, если он выключен
     */
    public static void show( final Activity activity, String message ){

        final LocationManager manage = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // If GPS is already on, nothing is shown and the method returns without any effect.
        if ( !manage.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){

            // One listener serves both buttons and tells them apart by the which code it receives.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch ( which ){
                        case DialogInterface.BUTTON_POSITIVE:

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            // message must not be null, since length() on null throws NullPointerException.
            if ( message.length() == 0 ){
                message = "Внимание! Служба GPS выключена. Хотите включить GPS для точного позиционирования?";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder (activity);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setNegativeButton(android.R.string.no, dialogClickListener)
                    .show();
        }




    }



}
