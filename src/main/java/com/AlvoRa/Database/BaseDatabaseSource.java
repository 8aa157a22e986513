/*
 * Wraps one SQLite database for BaseModel subclasses: the constructor opens it, and every data
 * method goes through getDatabase, which reopens the connection if it was closed. Each model
 * supplies its table name, id column and CREATE TABLE IF NOT EXISTS statement. Several readers
 * catch a "no such table:" SQLiteException, create the table from that statement and retry once.
 * checkModel and checkDictionary fill a newly created table from a JSON asset through
 * importFromFile and importFromJSON, and translate reads the dictionary table by language column.
 */
package com.AlvoRa.Database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDatabaseSource {
    /**
     * Static, so every instance opens the same file name.
     */
    private static String databaseName = "database.db";
    /**
     * Static and overwritten by each open call, so all instances end up passing the same version
     * to their helpers.
     */
    private static int databaseVersion = 1;

    protected Context context;
    protected BaseDatabaseHelper databaseHelper;
    protected SQLiteDatabase database;

    /**
     * open runs here, so constructing an instance already opens or creates the database file.
     */
    public BaseDatabaseSource(Context context) {
        this.context = context;
        open();
    }
    
    public void open() {
        try {
            // The version follows the installed app's versionCode, so an app update that raises
            // versionCode hands the helper a higher version than the stored file has.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            databaseVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to version 1 when the package lookup fails.
            databaseVersion = 1;
        }

        databaseHelper = new BaseDatabaseHelper(context, databaseName, databaseVersion);
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        if (databaseHelper != null) {
            database.close();
            databaseHelper.close();
        }
    }

    /**
     * Query methods call this instead of reading the field, so a connection closed by close is
     * replaced through the same helper before use.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Reads the whole asset into memory and expects a JSON object with a "data" array. Each
     * element goes to importFromJSON with the same model object, and setAttributes only overwrites
     * keys present in that element. For example, elements {"_uid":1,"en":"Yes"} then {"_uid":2}
     * store the second row with en still "Yes". IOException from opening or reading the asset
     * reaches the caller.
     */
    public void importFromFile(BaseModel modelObject, String localFilePath) throws IOException {
        InputStream is = context.getAssets().open(localFilePath);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        is.close();

        try {
            JSONObject json = new JSONObject(sb.toString());
            JSONArray data = json.getJSONArray("data");
            for (int index = 0; index < data.length(); index++) {
                try {
                    JSONObject attributes = data.getJSONObject(index);
                    importFromJSON(modelObject, attributes);
                } catch (JSONException imjex) {
                    Log.w("RuntimeActivity", "Error parsing data " + imjex.toString());
                }
            }
        } catch (JSONException jex) {
            Log.w("RuntimeActivity", "Error parsing data " + jex.toString());
        }
    }

    /**
     * Upsert keyed on the model id: copies matching JSON keys into the model, looks up a row with
     * that id, and updates it if one is found, otherwise inserts. In the update branch the value
     * compared with -1 is the affected-row count.
     */
    public boolean importFromJSON(BaseModel modelObject, JSONObject attributes) throws JSONException {
        modelObject.setAttributes(attributes);

        long id = -1;
        Cursor cursor = null;
        try {
            // If the JSON had no id key on a fresh model, getId is null and String.valueOf gives
            // "null". No row matches, so the row is inserted and the autoincrement key assigns an
            // id.
            cursor = getDatabase().query(modelObject.tableName(),
                                         new String[]{modelObject.getIdColumn()},
                                         modelObject.getIdColumn() + " = ?",
                                         new String[]{String.valueOf(modelObject.getId())},
                                         null, null, null, null);
        } catch (SQLiteException ex) {
            // Only a missing table is handled. Any other SQLiteException leaves cursor null, which
            // falls through to an insert.
            if (ex.getMessage().contains("no such table:")) {
                getDatabase().execSQL(modelObject.tableScheme());
                cursor = getDatabase().query(modelObject.tableName(),
                                             new String[]{modelObject.getIdColumn()},
                                             modelObject.getIdColumn() + " = ?",
                                             new String[]{String.valueOf(modelObject.getId())},
                                             null, null, null, null);
            }
        }
        if (cursor != null && cursor.getCount() > 0) {
            id = getDatabase().update(modelObject.tableName(),
                                      modelObject.getAttributesValues(),
                                      modelObject.getIdColumn() + " = ?",
                                      new String[] { String.valueOf(modelObject.getId()) });
        } else {
            // insert returns the new rowid, or -1 on failure such as a constraint conflict.
            id = getDatabase().insert(modelObject.tableName(), null, modelObject.getAttributesValues());
        }
        if (cursor != null)
            cursor.close();

        return id != -1;
    }

    /**
     * Because the statement is CREATE TABLE IF NOT EXISTS, calling this on an existing table
     * changes nothing.
     */
    public void verify(BaseModel modelObject) {
        getDatabase().execSQL(modelObject.tableScheme());
    }

    /**
     * All attribute values are inserted, including the id. A null id lets the integer primary key
     * assign one, while an id that is already used makes insert return -1.
     */
    public boolean create(BaseModel modelObject) {
        long id = getDatabase().insert(modelObject.tableName(), null, modelObject.getAttributesValues());
        return id != -1;
    }

    /**
     * True only when at least one row with the model's id was changed.
     */
    public boolean update(BaseModel modelObject) {
        int id = getDatabase().update(modelObject.tableName(),
                                      modelObject.getAttributesValues(),
                                      modelObject.getIdColumn() + " = ?",
                                      new String[] { String.valueOf(modelObject.getId()) });
        return id > 0;
    }

    public boolean delete(BaseModel modelObject) {
        int count = getDatabase().delete(modelObject.tableName(),
                                         modelObject.getIdColumn() + " = ?",
                                         new String[] { String.valueOf(modelObject.getId()) });
        return count != 0;
    }

    /**
     * Removes every row but keeps the table, and returns false if the table was already empty.
     */
    public boolean deleteAll(BaseModel modelObject) {
        int count = getDatabase().delete(modelObject.tableName(), null, null);
        return count != 0;
    }

    /**
     * The id column is also returned as _id, the column name Android's CursorAdapter requires.
     * Unlike findAll, a missing table is not created here, and the exception reaches the caller.
     */
    public Cursor findById(BaseModel modelObject, int modelID) {
        String sql = "SELECT " + modelObject.getIdColumn() + " as _id, * FROM " + modelObject.tableName() + " WHERE " + modelObject.getIdColumn() + " = ?";
        return getDatabase().rawQuery(sql, new String[]{Integer.toString(modelID)});
    }

    /**
     * Runs the caller's SQL unchanged, with no missing-table handling.
     */
    public Cursor findAll(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor findAll(BaseModel modelObject) {
        return findAll(modelObject, "");
    }

    /**
     * orderBy is appended verbatim after ORDER BY, and must not be null because length() is called
     * on it.
     */
    public Cursor findAll(BaseModel modelObject, String orderBy) {
        Cursor cursor = null;

        String sql = "SELECT " + modelObject.getIdColumn() + " as _id, * FROM " + modelObject.tableName();
        if (orderBy.length() > 0)
            sql += " ORDER BY " + orderBy;

        try {
            cursor = getDatabase().rawQuery(sql, null);
        } catch (SQLiteException ex) {
            // Any SQLiteException other than a missing table makes the method return null.
            if (ex.getMessage().contains("no such table:")) {
                getDatabase().execSQL(modelObject.tableScheme());
                cursor = getDatabase().rawQuery(sql, null);
            }
        }

        return cursor;
    }

    /**
     * Counts rows per distinct value of columnName. HAVING <> '' drops the empty-string group and
     * also the NULL group, since NULL <> '' is not true. For example, values a, a, b, '' and NULL
     * yield (a,2) and (b,1). _id comes from an arbitrary row of each group.
     */
    public Cursor findRange(BaseModel modelObject, String columnName) {
        Cursor cursor = null;

        String sql = "SELECT " + modelObject.getIdColumn() + " as _id, COUNT(*) as total, " + columnName + " FROM " + modelObject.tableName() + " GROUP BY " + columnName + " HAVING " + columnName + " <> ''";

        try {
            cursor = getDatabase().rawQuery(sql, null);
        } catch (SQLiteException ex) {
            if (ex.getMessage().contains("no such table:")) {
                getDatabase().execSQL(modelObject.tableScheme());
                cursor = getDatabase().rawQuery(sql, null);
            }
        }

        return cursor;
    }

    /**
     * A LIMIT 1 probe tests whether the table exists, and its cursor is closed at once. Only when
     * the table is missing is it created and filled from the "items" asset.
     */
    public void checkModel(BaseModel modelObject) {
        String sql = "SELECT " + modelObject.getIdColumn() + " FROM " + modelObject.tableName() + " LIMIT 1";

        try {
            getDatabase().rawQuery(sql, null).close();
        } catch (SQLiteException eSQL) {
            if (eSQL.getMessage().contains("no such table:")) {
                getDatabase().execSQL(modelObject.tableScheme());
                try {
                    // One transaction commits all imported rows together. JSON errors are caught
                    // inside importFromFile, so the rows parsed before them are still committed,
                    // while an IOException skips setTransactionSuccessful and endTransaction rolls
                    // back.
                    getDatabase().beginTransaction();
                    try {
                        importFromFile(modelObject, "items");
                        getDatabase().setTransactionSuccessful();
                    } finally {
                        getDatabase().endTransaction();
                    }
                } catch (IOException ioex) {
                    // Missing or unreadable asset: the table stays empty
                }
            }
        }
    }

    /**
     * Same probe, but the caller's runnable fills the new table on the calling thread without a
     * transaction, and it runs only when the table was just created.
     */
    public void checkModel(BaseModel modelObject, final Runnable runnable) {
        String sql = "SELECT " + modelObject.getIdColumn() + " FROM " + modelObject.tableName() + " LIMIT 1";

        try {
            getDatabase().rawQuery(sql, null).close();
        } catch (SQLiteException eSQL) {
            if (eSQL.getMessage().contains("no such table:")) {
                getDatabase().execSQL(modelObject.tableScheme());
                try {
                    runnable.run();
                } catch (Exception ex) {
                    // Failures while filling the new table are ignored
                }
            }
        }
    }

    /**
     * Same create-and-import path as checkModel, for DictionaryModel and the "i18n.json" asset.
     */
    public void checkDictionary() {
        DictionaryModel dictionaryModel = new DictionaryModel();
        String sql = "SELECT " + dictionaryModel.getIdColumn() + " FROM " + dictionaryModel.tableName() + " LIMIT 1";

        try {
            getDatabase().rawQuery(sql, null).close();
        } catch (SQLiteException eSQL) {
            if (eSQL.getMessage().contains("no such table:")) {
                getDatabase().execSQL(dictionaryModel.tableScheme());
                try {
                    getDatabase().beginTransaction();
                    try {
                        importFromFile(dictionaryModel, "i18n.json");
                        getDatabase().setTransactionSuccessful();
                    } finally {
                        getDatabase().endTransaction();
                    }
                } catch (IOException ioex) {
                    // Missing or unreadable asset: the dictionary stays empty
                }
            }
        }
    }

    /**
     * fromLanguage goes into the SQL as a column name. A toLanguage that is not a model column
     * falls back to "en". Returns the word itself when no row matches and on SQLiteException.
     */
    public String translate(String word, String fromLanguage, String toLanguage) {
        DictionaryModel dictionaryModel = new DictionaryModel();
        // Only toLanguage is checked against the model's columns; fromLanguage is not.
        boolean attributeExists = dictionaryModel.getAttributes().contains(toLanguage);

        try {
            Cursor cursor = getDatabase().query(
                    dictionaryModel.tableName(),
                    new String[]{attributeExists ? toLanguage : "en"},
                    fromLanguage + " = ?",
                    new String[]{word},
                    null, null, null
            );

            try {
                if (cursor.getCount() == 0)
                    return word;

                // If several rows match, the first row returned is used.
                cursor.moveToFirst();
                return cursor.getString(0);
            } finally {
                cursor.close();
            }
        } catch (SQLiteException ex) {
            // An SQLiteException, for example from a fromLanguage that is not a column, also
            // returns the word untranslated.
            return word;
        }
    }

    /**
     * The source column is fixed to "ru" and the target is the device language code. A code that
     * is not one of the dictionary's columns reads "en" instead.
     */
    public String translate(String word) {
        return translate(word, "ru", Locale.getDefault().getLanguage());
    }
}
