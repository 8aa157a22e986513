package com.kb.android.toolkit.location;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Directions to the point on the Google Maps web site, for any app that opens such links.
 */
public final class AlternativeMapIntentBuilder implements MapIntentLauncher.IntentFactory {
    @Override
    public Intent createIntent(Double latitude, Double longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US,
                "https://www.google.com/maps/dir/?api=1&destination=%f,%f", latitude, longitude)));
    }
}
