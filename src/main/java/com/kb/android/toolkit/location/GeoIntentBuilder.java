package com.kb.android.toolkit.location;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * A plain geo: URI with the point as its query, which any installed maps app may handle.
 */
public final class GeoIntentBuilder implements MapIntentLauncher.IntentFactory {
    @Override
    public Intent createIntent(Double latitude, Double longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f",
                latitude, longitude, latitude, longitude)));
    }
}
