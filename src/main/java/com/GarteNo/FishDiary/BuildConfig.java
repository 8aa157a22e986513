package com.GarteNo.FishDiary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
