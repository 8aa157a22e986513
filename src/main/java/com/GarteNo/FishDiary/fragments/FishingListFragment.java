/*
 * Shows diary records newest first in a recycler list and opens the matching screen when a row,
 * the header or a marker is tapped. Loader results arrive through onLoadFinished and are split by
 * loader id in onCursorLoaded: id 1 feeds the adapter's header cursor, and every other id goes to
 * the base class's list handling. Listeners are attached in onViewCreated by casting adapter to
 * FishingListAdapter, the type that createAdapter returns.
 */
package com.GarteNo.FishDiary.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.GarteNo.FishDiary.FishActivity;
import com.GarteNo.FishDiary.MainMapActivity;
import com.GarteNo.FishDiary.PoiViewActivity;
import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.config.RemoteConfig;
import com.GarteNo.FishDiary.data.FishingListAdapter;
import com.GarteNo.FishDiary.data.SyncMode;
import com.GarteNo.FishDiary.data.provider.DiaryContract;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;
import com.kb.android.toolkit.fragment.CursorRecyclerFragment;

/**
 * Lists diary records newest first. Loader id 1 belongs to the header row: its cursor goes to the
 * adapter's headerCursor instead of the list.
 */
public class FishingListFragment extends CursorRecyclerFragment {

    /**
     * The raw Loader signature delivers an untyped result; the cast assumes every loader here
     * returns a Cursor.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public final CursorRecyclerAdapter createAdapter() {
        return new FishingListAdapter();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_fishing_list;
    }

    @Override
    public final String getContentDescription() {
        return "Fishing Listing";
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((FishingListAdapter)adapter).setItemActionListener(new FishingListAdapter.ItemActionListener() {
            @Override
            public void onHeaderClick() {
                Intent intent = new Intent(getActivity(), MainMapActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMarkerClick(Long id, int type) {
                // A fish marker opens the record screen for a result under the "item-id" extra,
                // and a POI marker opens a plain view under "id"; any other type does nothing.
                if (type == SyncMode.TYPE_FISH) {
                    Intent detailIntent = new Intent(getActivity(), FishActivity.class);
                    detailIntent.putExtra("item-id", id);
                    startActivityForResult(detailIntent, RemoteConfig.REQUEST_CODE_UPDATE);
                }
                if (type == SyncMode.TYPE_POI) {
                    Intent detailIntent = new Intent(getActivity(), PoiViewActivity.class);
                    detailIntent.putExtra("id", id);
                    startActivity(detailIntent);
                }
            }
        });
        ((FishingListAdapter)adapter).setClickListener(new FishingListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent detailIntent = new Intent(getActivity(), FishActivity.class);
                // Sends the adapter's id for the tapped position, with the same extra key and
                // request code as a fish marker.
                detailIntent.putExtra("item-id", adapter.getItemId(position));
                startActivityForResult(detailIntent, RemoteConfig.REQUEST_CODE_UPDATE);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int actionId, Bundle bundle) {
        // Id 1 gets no loader and null is returned; every other id queries all record columns with
        // no filter, sorted by DATETIME descending.
        Loader<Cursor> loader = null;
        if (actionId != 1) {
            loader = new CursorLoader(getActivity(),
                    DiaryContract.RecordTable.CONTENT_URI,
                    null,
                    null,
                    null,
                    DiaryContract.RecordTable.RecordColumn.DATETIME.columnName + " DESC");
        }
        return loader;
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The header cursor is set directly and only position 0 is redrawn, so the list rows stay
        // as they are.
        if (loader.getId() == 1) {
            ((FishingListAdapter)recyclerView.getAdapter()).headerCursor = cursor;
            ((FishingListAdapter)recyclerView.getAdapter()).notifyItemChanged(0);
        } else {
            super.onCursorLoaded(loader, cursor);
        }
    }
}
