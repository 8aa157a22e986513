package com.AlvoRa.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class ApplicationLauncher {

    /**
     * Cтарт приложения или переход в Google Play Market для его установки
     * @param applicationName - название пакета устанавливаемого приложения
     * @param activity - масло масленное, но так просто и удобно
     */
    public static void launchApplication(Activity activity, String applicationName) {

        try {

            PackageManager pm = activity.getPackageManager();

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and that null serves as the "not installed" test.
            Intent appStartIntent = pm.getLaunchIntentForPackage(applicationName);

            if (appStartIntent != null) {
                activity.startActivity(appStartIntent);
            } else {
                Intent applicationLink = new Intent(Intent.ACTION_VIEW);
                applicationLink.setData(Uri.parse("market://details?id=" + applicationName));
                activity.startActivity(applicationLink);
            }


        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Возникли проблемы при загрузке приложения: " + applicationName, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Проверка наличия приложения на устройстве
     */
    public static boolean checkApplication(final Activity activity, final String applicationName) {

        boolean result = false;

        try {

            PackageManager pm = activity.getPackageManager();

            Intent appStartIntent = pm.getLaunchIntentForPackage(applicationName);

            if (appStartIntent != null) {
                result = true;
            } else {

                // The OK button opens the store page; the negative button does nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            //------------------------ Кнопка ОК
                            case DialogInterface.BUTTON_POSITIVE:
                                //------------------------ значит идем в маркет
                                Intent applicationLink = new Intent(Intent.ACTION_VIEW);
                                applicationLink.setData(Uri.parse("market://details?id=" + applicationName));
                                // This call runs later in the click callback, outside the method's
                                // try block, so it needs its own catch.
                                try {
                                    activity.startActivity(applicationLink);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(activity.getApplicationContext(), "Возникли проблемы при загрузке приложения: " + applicationName, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            //------------------------ Кнопка Отмена
                            case DialogInterface.BUTTON_NEGATIVE:
                                //------------------------ ничего не делаем.
                                break;
                        }
                    }
                };

                // show() does not wait for an answer, so the method returns false at once and the
                // store opens later from the listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Приложение не установлено! Перейти в Google Play Маркет для установки?").setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.no, dialogClickListener).show();

            }


        } catch (ActivityNotFoundException e) {

            Toast toast = Toast.makeText(activity.getApplicationContext(), "Возникли проблемы при загрузке приложения: " + applicationName, Toast.LENGTH_SHORT);
            toast.show();

        }

        // true only when a launch intent exists; a shown dialog still returns false.
        return result;

    }

}
