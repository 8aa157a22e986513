/*
 * Turns the rating dialog's button choice into a "rate" analytics event. The event is tagged with
 * the calling activity's name as its origin.
 */
package com.kb.android.toolkit;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

final class RateListener implements hotchemi.android.rate.OnClickButtonListener {

    final StandardActivity activity;

    RateListener(StandardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickButton(int which) {
        // A button other than positive, neutral or negative is logged as "unknown".
        String result = "unknown";
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                result = "ok";
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                result = "later";
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                result = "no";
                break;
        }

        Bundle params = new Bundle();
        params.putString("origin", activity.getActivityName());
        params.putString("value", result);
        FirebaseAnalytics.getInstance(activity).logEvent("rate", params);
    }
}
