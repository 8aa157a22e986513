/*
 * Supplies the loader for CursorRecyclerFragment as a CursorLoader whose background work calls the
 * subclass's queryCursor with the loader's context. The subclass therefore returns its Cursor
 * directly, with no content URI involved.
 */
package com.kb.android.toolkit.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public abstract class SQLiteRecyclerFragment extends CursorRecyclerFragment {

    private static String LOG_TAG = SQLiteRecyclerFragment.class.getSimpleName();

    public abstract Cursor queryCursor(Context context);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this.getActivity()) {

            @Override
            public Cursor loadInBackground() {
                return SQLiteRecyclerFragment.this.queryCursor(this.getContext());
            }

            // Does nothing, so a queryCursor call already running is not interrupted when the load
            // is cancelled.
            @Override
            public void cancelLoadInBackground() {
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
