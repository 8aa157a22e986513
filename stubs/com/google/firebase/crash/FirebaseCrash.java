/*
 * Stand-in for Firebase Crash Reporting (not served for the support library): messages and
 * reports go to the log instead of a crash server.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.w("FirebaseCrash", message);
    }

    public static void report(Throwable throwable) {
        Log.w("FirebaseCrash", throwable);
    }
}
