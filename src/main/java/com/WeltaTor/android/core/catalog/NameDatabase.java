package com.WeltaTor.android.core.catalog;

import android.content.Context;
import android.database.Cursor;

import com.WeltaTor.android.core.ResourceIds;
import com.database.helper.DatabaseOpenHelper;
import com.kb.android.toolkit.menu.MenuActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared helper for the bundled fish database
 */
public final class NameDatabase extends DatabaseOpenHelper {
    /**
     * Filled once on first call and shared by every instance for the life of the process.
     */
    private static NameDatabase instance;
    protected Context context;
    private static ArrayList<String> availableLanguages;

    /**
     * Singleton accessor
     *
     * @param context Valid context
     *
     * @return Instance of the holder
     */
    public static synchronized NameDatabase getInstance(final Context context) {
        if (instance == null) {
            // Holds only the application context, so the singleton never keeps an activity alive.
            instance = new NameDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Constructor
     *
     * @param context Valid context
     */
    private NameDatabase(final Context context) {
        super(context, "database.db", MenuActions.getVersionCode(context), (byte) 0);
        mode = defaultMode;
        this.context = context.getApplicationContext();
    }

    /**
     * @return List of available languages from DB
     */
    public final List<String> getAvailableLanguages() {
        if (availableLanguages == null) {
            availableLanguages = new ArrayList<>();
            final List localeList = Arrays
                    .asList(context.getResources().getStringArray(ResourceIds.ArrayIds.languagePreferenceUnit));
            // Only the column names are needed, and a cursor exposes them even when the table has
            // no rows; LIMIT 1 keeps the query cheap.
            final Cursor c = getReadableDatabase().rawQuery("SELECT * FROM fishes_names LIMIT 1", null);
            if (c == null) {
                return new ArrayList<>();
            }
            final String[] columnNames = c.getColumnNames();
            c.close();
            for (String column : columnNames) {
                // A column counts only if it has the name_ prefix and its suffix appears in the
                // language preference array, so stray columns are ignored.
                if (column.startsWith("name_") && localeList.contains(column.replace("name_", ""))) {
                    availableLanguages.add(column.replace("name_", ""));
                }
            }
        }
        return availableLanguages;
    }

    /**
     * @return Coalesce expression selecting the localized name as "name"
     */
    public final String getNameColumns() {
        final String currentLangCode = Locale.getDefault().getLanguage();
        // Example: default language "de" available and priority array {"en", "fr"} gives
        // "coalesce(name_de, name_en, name_fr,  nameForLatin) as name".
        String defaultColumns = "name_" + currentLangCode + ", ";
        // If there is no records in current locale, we fallback to strict prioritized locales and finally we fallback to Latin
        if (!getAvailableLanguages().contains(currentLangCode)) {
            defaultColumns = "";
        }
        // Priority codes are not checked against getAvailableLanguages, so each one needs a
        // matching name_ column or the query fails.
        for (String defaultLanguage : context.getResources().getStringArray(ResourceIds.ArrayIds.languagePriority)) {
            defaultColumns += "name_" + defaultLanguage + ", ";
        }
        defaultColumns += " nameForLatin";
        return "coalesce(" + defaultColumns + ") as name";
    }

}
