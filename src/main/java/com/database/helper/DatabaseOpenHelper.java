package com.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens a database whose content ships with the app as the SQL script
 * assets/databases/&lt;name without ".db"&gt;.sql. The file is built from the script when it is
 * missing or has another version. It is kept in its own folder (app_shipped_databases), apart from
 * the app's own databases, so a database of the same name there is a different file.
 */
public abstract class DatabaseOpenHelper {
    /**
     * Open flags of a shipped database: the app only reads it.
     */
    protected static final int defaultMode = SQLiteDatabase.OPEN_READONLY;

    /**
     * Flags passed to SQLiteDatabase.openDatabase
     */
    protected int mode;

    private final Context appContext;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    protected DatabaseOpenHelper(Context context, String name, int version, byte mode) {
        this.appContext = context.getApplicationContext();
        this.name = name;
        this.version = version;
        this.mode = mode;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        if (database == null || !database.isOpen()) {
            final File file = new File(appContext.getDir("shipped_databases", Context.MODE_PRIVATE), name);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (db.getVersion() != version) {
                db.close();
                SQLiteDatabase.deleteDatabase(file);
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                build(db);
            }
            db.close();
            database = SQLiteDatabase.openDatabase(file.getPath(), null, mode);
        }
        return database;
    }

    /**
     * Runs the shipped script, one statement per line ending in ";", and sets the version.
     */
    private void build(SQLiteDatabase db) {
        final String script;
        try (InputStream in = appContext.getAssets().open("databases/" + name.replaceFirst("\\.db$", "") + ".sql")) {
            script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException("no script for " + name, e);
        }
        db.beginTransaction();
        try {
            for (String statement : script.split(";\\s*\\n")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
