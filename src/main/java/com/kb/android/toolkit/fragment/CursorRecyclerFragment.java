/*
 * Shows rows from a Cursor in a RecyclerView laid out as a vertical staggered grid, with the
 * loader supplied by subclasses. onViewCreated builds the view, the layout manager and the
 * adapter, then starts loader 0. onLoadFinished hands the cursor to the adapter and, on the first
 * load only, restores the scroll state saved under the content description key. When a minimum
 * column width is set, the span count is widened after the first layout so the columns fill the
 * measured width.
 */
package com.kb.android.toolkit.fragment;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.kb.android.toolkit.AppResources;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;

public abstract class CursorRecyclerFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static String TAG = CursorRecyclerFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    public CursorRecyclerAdapter adapter;
    /**
     * Passed to initLoader; it stays null unless a subclass sets it before onViewCreated runs.
     */
    protected Bundle loaderArgs;
    /**
     * Layout manager state read back from the saved bundle, held until the first cursor arrives
     * and then cleared.
     */
    protected Parcelable savedScrollState;

    public abstract CursorRecyclerAdapter createAdapter();

    public abstract String getContentDescription();

    public int getLayoutResId() {
        return AppResources.Layout.fragment_recycler_view;
    }

    /**
     * Span count used at first, and the lower bound when columns are fitted to the width.
     */
    public int getMinSpanCount() {
        return 2;
    }

    /**
     * Zero or less turns off fitting columns to the width.
     */
    public float getMinColumnWidth() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(AppResources.Id.list);
        recyclerView.setContentDescription(getContentDescription());
        layoutManager = new StaggeredGridLayoutManager(getMinSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(0);

        if (getMinColumnWidth() > 0) {
            recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first so it runs on the first
                                    // layout pass only; before Jelly Bean only the older removal
                                    // method exists.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    // Example: a measured width of 1080 px and a minimum column
                                    // width of 300 give floor(3.6) = 3 columns. A width of 400
                                    // gives floor(1.33) = 1, which max raises to the minimum of 2.
                                    // The division is in float because the width is divided by a
                                    // float.
                                    int recyclerViewWidth = recyclerView.getMeasuredWidth();
                                    int numColumns = Math
                                            .max(getMinSpanCount(), (int) Math.floor(recyclerViewWidth / getMinColumnWidth()));

                                    // A new layout is requested only when the count actually
                                    // changes.
                                    if (((StaggeredGridLayoutManager) layoutManager).getSpanCount() != numColumns) {
                                        ((StaggeredGridLayoutManager) layoutManager).setSpanCount(numColumns);
                                        layoutManager.requestLayout();
                                    }
                                }
                            }
                    );
        }

        // Loader id 0. The loader itself comes from onCreateLoader, which subclasses implement.
        getLoaderManager().initLoader(0, loaderArgs, this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The key is the content description, as in onSaveInstanceState, so the state comes
            // back only if getContentDescription returns the same string as when it was saved.
            savedScrollState = savedInstanceState.getParcelable(getContentDescription());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when the view has not been created yet or has no layout manager.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(getContentDescription(), recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        CursorRecyclerAdapter adapter = (CursorRecyclerAdapter) recyclerView.getAdapter();
        adapter.changeCursor(data);
        // Restored after the cursor swap so the positions exist, and only once, so later loads
        // keep the current position.
        if (savedScrollState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedScrollState);
            savedScrollState = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked casts: the loader is expected to deliver a Cursor.
        onCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    /**
     * Gives the adapter a null cursor when the loader's data stops being valid.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        ((CursorRecyclerAdapter) recyclerView.getAdapter()).changeCursor(null);
    }
}
