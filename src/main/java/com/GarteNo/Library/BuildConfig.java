package com.GarteNo.Library;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
