package com.AlvoRa.Loader;

import android.content.Context;
import android.database.Cursor;

import com.AlvoRa.Database.BaseDatabaseSource;
import com.AlvoRa.Database.BaseModel;

import java.io.IOException;

/**
 * Базовый загрузчик данных
 * из таблицы SQLite, указанной в DatabaseSource и DatabaseModel
 */
public class BaseModelLoader extends BaseLoader {

    protected BaseDatabaseSource mDatabaseSource;
    protected BaseModel mDatabaseModel;
    /**
     * Passed to findAll along with the model; an empty string is the default.
     */
    protected String mSqlParams = "";

    public BaseModelLoader( Context context, BaseDatabaseSource databaseSource, BaseModel databaseModel, String sqlParams ) {

        super( context ) ;
        mDatabaseSource = databaseSource;
        mDatabaseModel = databaseModel;
        setSqlParams(sqlParams);

    }

    public BaseModelLoader( Context context, BaseDatabaseSource databaseSource, BaseModel databaseModel ) {

        // Queries without extra SQL parameters.
        this( context, databaseSource, databaseModel, "" );

    }

    @Override
    protected Cursor queryCursor() {

        // Reads the table only; unlike buildCursor, it does not import first.
        return mDatabaseSource.findAll( mDatabaseModel, getSqlParams() );

    }

    @Override
    protected Cursor buildCursor() {

        // Records from "items" are imported before every query, so the import runs on each
        // rebuild. After an IOException the table is queried as it is.
        Cursor cr = null;
        try {

            // импортировать записи из файла
            mDatabaseSource.importFromFile(mDatabaseModel, "items");
            // пересборка и возврат курсора
            cr = queryCursor();

        } catch ( IOException exc ) {
            // ошибка импорта: курсор по таблице как есть
            cr = queryCursor();
        }

        return cr;

    }


    public String getSqlParams() {
        return mSqlParams;
    }

    public void setSqlParams(String mSqlParams) {
        this.mSqlParams = mSqlParams;
    }
}
