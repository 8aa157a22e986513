/*
 * Holds the request codes used with startActivityForResult and Play services dialogs.
 */
package com.GarteNo.Library;

public class ApplicationsRequest {

	public static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 10001;
	public static final int REQUEST_CODE_SETTINGS = 10501;

}
