/*
 * Declares a permission-name string constant inside a nested permission class.
 */
package com.GarteNo.FishDiary;

public final class Manifest {
    public static final class permission {
	    public static final String MAPS_RECEIVE = "com.GarteNo.FishDiary.permission.MAPS_RECEIVE";
	}
}
