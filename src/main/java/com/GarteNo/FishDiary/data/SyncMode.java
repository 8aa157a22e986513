package com.GarteNo.FishDiary.data;

// Integer constants used in place of enum values
public final class SyncMode {
    protected SyncMode() {

    }

    public static final int STATE_ONE = 0x1;
    public static final int STATE_TWO = 0x2;

    private static final int[] STATE_VALUES = new int[]{
            STATE_ONE,
            STATE_TWO
    };
}
