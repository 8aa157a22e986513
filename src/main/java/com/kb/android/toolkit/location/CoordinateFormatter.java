/*
 * Turns integer coordinates in millionths of a degree into text with whole degrees, whole minutes
 * and a hemisphere letter; zero counts as N or E.
 */
package com.kb.android.toolkit.location;

public final class CoordinateFormatter {
    public static String formatCoordinates(int lat, int lng) {
        String latHemisphere = lat < 0 ? "S" : "N";
        String lngHemisphere = lng < 0 ? "W" : "E";

        return formatDegrees(lat) + " " + latHemisphere + ", " + formatDegrees(lng) + " " + lngHemisphere;
    }

    private static String formatDegrees(int coord) {
        // The sign is carried by the S or W letter.
        double dblCoord = Math.abs((double) coord / 1E6);

        String degrees = String.valueOf((int)dblCoord);
        // Minutes are the fractional degree times 60, truncated, and seconds are dropped: 55752224
        // gives 55.752224, so 55 degrees and 0.752224 * 60 = 45.13, giving 55°45'.
        String minutes = String.valueOf((int)((dblCoord % 1) * 60));

        return degrees + "\u00B0" + minutes + "\'";
    }
}
