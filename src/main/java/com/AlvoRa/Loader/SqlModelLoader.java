/*
 * Loads rows through a raw SQL query. The constructor stores the database source, the query text
 * and its arguments, and queryCursor passes them unchanged to the source's findAll each time it is
 * called.
 */
package com.AlvoRa.Loader;

import android.content.Context;
import android.database.Cursor;

import com.AlvoRa.Database.BaseDatabaseSource;

/**
 * Загрузчик данных из SQLite
 * по SQL-запросу с аргументами
 */
public class SqlModelLoader extends BaseLoader {

    protected BaseDatabaseSource mSqlSource;
    protected String mSqlQuery;
    protected String[] mSqlQueryArgs;

    public SqlModelLoader( Context context, BaseDatabaseSource databaseSource, String sqlQuery, String[] sqlQueryArgs ){

        super( context );
        mSqlQuery = sqlQuery;
        mSqlQueryArgs = sqlQueryArgs;
        mSqlSource = databaseSource;

    }


    @Override
    protected Cursor queryCursor(){

        return mSqlSource.findAll( mSqlQuery, mSqlQueryArgs );

    }


    @Override
    protected Cursor buildCursor() {

        return null;

    }



}
