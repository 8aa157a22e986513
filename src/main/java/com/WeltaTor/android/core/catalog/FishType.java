/*
 * Holds one type row read from a Cursor, with the _id, name, nameForLatin, baseId and count
 * columns, and picks an icon for it. getIconResId prefers a drawable derived from baseId.
 * Otherwise it maps a few nameForLatin values through ICON_NAMES to a field of
 * ResourceIds.Drawables.
 */
package com.WeltaTor.android.core.catalog;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.WeltaTor.android.core.ResourceIds;
import com.kb.android.toolkit.util.ReflectUtils;

import java.util.HashMap;

/**
 * Fish type holder
 */
public final class FishType {

    protected int id;
    protected int baseId;
    protected int count;
    protected String name;
    protected String nameForLatin;

    /**
     * Icon drawable names for the default type names
     */
    private static final HashMap<String, String> ICON_NAMES = new HashMap<String, String>() {{
        put("Freshwater", "ic_freshwater");
        put("Other freshwater fishes", "ic_freshwater_other");
        put("Saltwater", "ic_marine");
        put("Other saltwater fishes", "ic_marine_other");
    }};

    public FishType(Cursor cursor) {
        final int idIdx = cursor.getColumnIndex(BaseColumns._ID);
        final int nameIdx = cursor.getColumnIndex("name");
        final int nameForLatinIdx = cursor.getColumnIndex("nameForLatin");
        final int baseIdIdx = cursor.getColumnIndex("baseId");
        final int countIdx = cursor.getColumnIndex("count");

        id = cursor.getInt(idIdx);
        name = cursor.getString(nameIdx);
        nameForLatin = cursor.getString(nameForLatinIdx);
        baseId = cursor.getInt(baseIdIdx);
        count = cursor.getInt(countIdx);

    }

    public final int getId() {
        return id;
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
     * @return Icon resource id
     */
    public final int getIconResId(final Context context) {
        int result = 0;
        // A non-zero baseId decides alone. For baseId 7 the lookup is "item_7_1_164x110", and a
        // missing drawable gives 0 without trying ICON_NAMES.
        if (baseId != 0) {
            result = context.getResources().getIdentifier(String.format("item_%1$d_%2$d_164x110", baseId, 1), "drawable", context.getPackageName());
        } else if (ICON_NAMES.containsKey(nameForLatin)) {
            result = ReflectUtils.getStaticInt(ResourceIds.Drawables.class, ICON_NAMES.get(nameForLatin));
        }
        // 0 means no icon, for example when baseId is 0 and nameForLatin is not one of the four
        // keys.
        return result;
    }
}
