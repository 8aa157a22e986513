/*
 * Declares one string constant naming a custom permission for the application.
 */
package com.kb.DroidSeekBar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.GarteNo.FishDiary.permission.MAPS_RECEIVE";
    }
}
