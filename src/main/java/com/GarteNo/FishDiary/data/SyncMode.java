package com.GarteNo.FishDiary.data;

// Integer constants used in place of enum values
public final class SyncMode {
    protected SyncMode() {

    }

    public static final int TYPE_FISH = 0x1;
    public static final int TYPE_POI = 0x2;

    private static final int[] STATE_VALUES = new int[]{
            TYPE_FISH,
            TYPE_POI
    };
}
