/*
 * Builds a Google Maps navigation intent to the given point that only the Google Maps package may
 * handle.
 */
package com.kb.android.toolkit.location;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Turn-by-turn navigation to the point in the Google Maps app.
 */
public final class PrimaryMapIntentBuilder implements MapIntentLauncher.IntentFactory {
    @Override
    public Intent createIntent(Double latitude, Double longitude) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and
        // setPackage stops any other app from resolving the intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
                latitude, longitude))).setPackage("com.google.android.apps.maps");
    }
}
