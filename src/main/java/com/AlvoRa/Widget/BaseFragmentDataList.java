/*
 * Base for fragments that show a database cursor in a list or grid fed by a LoaderManager. Once
 * the activity is created, it opens a BaseDatabaseSource and finds the data view tagged "grid" in
 * its layout. The loader callbacks then swap cursors into that view's adapter, which must be a
 * CursorAdapter set by the subclass before loading ends. The database is closed in onDestroy.
 */
package com.AlvoRa.Widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

import com.AlvoRa.Database.BaseDatabaseSource;
import com.actionbarsherlock.app.SherlockFragment;

abstract public class BaseFragmentDataList <DataView extends AbsListView> extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private BaseDatabaseSource mDatabase = null;
    private DataView mDataView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setDatabase(new BaseDatabaseSource(getActivity()));

        // The fragment's layout must contain a view tagged "grid"; otherwise the data view stays
        // null and the loader callbacks fail.
        setDataView((DataView) getView().findViewWithTag("grid"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated created the
        // database.
        if (getDatabase() != null ) {
            getDatabase().close();
        }
    }

    /**
     * Вызывается загрузчиком, когда запрос завершен и набор данных доступен
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //------------------------ В списке остается использовать только переданный новый Cursor
        ((CursorAdapter) getDataView().getAdapter()).changeCursor(cursor);
    }

    /**
     * Вызывается загрузчиком, когда его данные сбрасываются.
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) getDataView().getAdapter()).changeCursor(null);
    }

    public BaseDatabaseSource getDatabase() {
        return mDatabase;
    }

    protected void setDatabase(BaseDatabaseSource database) {
        mDatabase = database;
    }

    public DataView getDataView() {
        return mDataView;
    }

    public void setDataView(DataView dataView) {
        mDataView = dataView;
    }

}
