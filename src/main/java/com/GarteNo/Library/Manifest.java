/*
 * Holds the Maps receive permission string as a named constant.
 */
package com.GarteNo.Library;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.GarteNo.FishDiary.permission.MAPS_RECEIVE";
	}
}
