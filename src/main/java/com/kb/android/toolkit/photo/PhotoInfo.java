/*
 * Holds a photo's URI plus an optional date taken and coordinates, where null means unknown.
 */
package com.kb.android.toolkit.photo;

import android.net.Uri;

public final class PhotoInfo {
    public Uri uri;

    public Long dateTaken;
    public Double latitude;
    public Double longitude;

    public PhotoInfo(Uri uri) {
        this.uri = uri;
    }
}
