/*
 * Lists the visible fish categories that contain at least one species, with a per-category species
 * count, in a recycler grid. The host activity must implement OnTypeSelectListener, and a tap
 * hands it the FishType at that position. queryCursor groups the category mapping rows by category
 * id, and onResume logs a list view and resets the action bar's up icon.
 */
package com.WeltaTor.android.core.fishes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.WeltaTor.android.core.ResourceIds;
import com.WeltaTor.android.core.catalog.FishType;
import com.WeltaTor.android.core.catalog.FishTypeAdapter;
import com.WeltaTor.android.core.catalog.NameDatabase;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;
import com.kb.android.toolkit.analytics.AnalyticsLogger;
import com.kb.android.toolkit.fragment.SQLiteRecyclerFragment;
import com.kb.android.toolkit.widgets.DividerItemDecoration;

/**
 * Shows the visible fish categories that contain species
 */
public final class FishesTypesFragment extends SQLiteRecyclerFragment {
    /**
     * The host activity must implement this; it receives the category tapped in the grid.
     */
    public interface OnTypeSelectListener {
        void onTypeSelected(FishType type);
    }

    protected OnTypeSelectListener typeSelectListener;

    /* implement SQLiteRecyclerFragment features */
    @Override
    public final String getContentDescription() {
        return "FishesTypesFragment";
    }

    /* create new instances */
    public static FishesTypesFragment newInstance() {
        FishesTypesFragment fragment = new FishesTypesFragment();
        return fragment;
    }

    /* initialization */
    @Override
    public final int getMinSpanCount() {
        return getResources().getInteger(ResourceIds.IntegerIds.fishes_collections_column_count);
    }

    @Override
    public final float getMinColumnWidth() {
        return getResources().getDimension(ResourceIds.DimenIds.fishes_collections_column_width);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // make sure the container activity is implementing the interface
        try {
            // A failed cast is rethrown with a message that names the missing interface, so the
            // host fails as soon as it attaches.
            typeSelectListener = (OnTypeSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTypeSelectListener");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logItemListView(getContext(), "Fishes Categories", getContentDescription());

        // reset the up indicator
        if (getActivity() != null) {
            // Assumes the host is an AppCompatActivity; passing 0 restores the theme's default up
            // icon.
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setHomeAsUpIndicator(0);
            }
        }
    }

    @Override
    public final Cursor queryCursor(Context context) {
        // database to query from
        NameDatabase database = NameDatabase.getInstance(context);

        // extra args, none to be passed
        String selection = null;
        String[] selectionArgs = null;

        // prepare query
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The count is aliased so that the HAVING clause can refer to it by name.
        String[] columns = new String[] {
                "categories._id",
                database.getNameColumns(),
                "nameForLatin",
                "categories.baseId",
                "count(categories_map.fish_id) as count"
        };
        // The INNER JOIN keeps only categories that have mapping rows; HAVING count > 0 states the
        // same rule on the grouped count.
        String tables = "categories INNER JOIN categories_map ON categories_map.category_id = categories._id";
        String groupBy = "categories_map.category_id";
        String having = "count > 0";
        String sortOrder = "categories._id COLLATE UNICODE";

        // Hidden categories, where visible is anything but 1, are left out.
        selection = "categories.visible = 1";

        qb.setTables(tables);
        Cursor cursor = qb.query(database.getReadableDatabase(),
                columns, selection, selectionArgs,
                groupBy, having, sortOrder);
        // The cursor is returned positioned at its first row, or unmoved when no category
        // qualifies.
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);

        // add separators to the grid, once per list view
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        }
    }

    @Override
    public final CursorRecyclerAdapter createAdapter() {
        return new FishTypeAdapter();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.positionCallback = new CursorRecyclerAdapter.PositionCallback() {
            @Override
            public final void onPosition(int position) {
                // The adapter turns the tapped position into a FishType for the host.
                typeSelectListener.onTypeSelected(((FishTypeAdapter) FishesTypesFragment.this.adapter).getTypeAt(position));
            }
        };
    }
}
