/*
 * Holds one catalog row read from a Cursor. The constructor copies the baseId, name, nameForLatin
 * and available columns at the cursor's current position, and getImageResId turns baseId into a
 * drawable lookup.
 */
package com.WeltaTor.android.core.catalog;

import android.content.Context;
import android.database.Cursor;

/**
 * Fish item holder
 */
public final class FishItem {

    protected String name;
    protected String nameForLatin;
    protected int baseId;
    protected boolean available;

    public FishItem(Cursor cursor) {
        final int baseIdIdx = cursor.getColumnIndex("baseId");
        final int nameIdx = cursor.getColumnIndex("name");
        final int nameForLatinIdx = cursor.getColumnIndex("nameForLatin");
        final int isAvailableIdx = cursor.getColumnIndex("available");
        baseId = cursor.getInt(baseIdIdx);
        name = cursor.getString(nameIdx);
        nameForLatin = cursor.getString(nameForLatinIdx);
        // Any non-null, non-empty text counts as available, so "0" or "no" also give true; only a
        // null or empty column gives false.
        available = cursor.getString(isAvailableIdx) != null && !cursor.getString(isAvailableIdx).equals("");
    }

    public final boolean isAvailable() {
        return available;
    }

    public final int getBaseId() {
        return baseId;
    }

    public final String getName() {
        return name;
    }

    public final String getNameForLatin() {
        return nameForLatin;
    }

    /**
     * @param context Actual context
     *
     * @return Resource id for item picture
     */
    public final int getImageResId(final Context context) {
        // For baseId 42 the name looked up is "item_42_1_164x110"; getIdentifier returns 0 when no
        // such drawable exists, and callers then hide the image.
        return context.getResources().getIdentifier(String.format("item_%1$d_%2$d_164x110", baseId, 1), "drawable", context.getPackageName());
    }
}
