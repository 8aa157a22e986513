/*
 * Backs a RecyclerView with a database Cursor, optionally framed by a header slot at position 0
 * and a footer slot at the last position. Adapter positions map to cursor rows through
 * getCursorPosition. Subclasses bind rows in bindCursorRow and the header in onBindHeader.
 * swapCursor and changeCursor install a cursor, move both observers onto it and post change
 * notices. The data-set observer then keeps cursorValid and the list in step as that cursor
 * changes or is invalidated.
 */
package com.kb.android.toolkit.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Public and writable. Assigning it directly skips the observer registration and the idColumn
     * lookup that swapCursor performs.
     */
    public Cursor cursor;
    /**
     * Index of the _id column in the installed cursor, or -1 when none is installed; getItemId
     * reads it.
     */
    public int idColumn;
    public PositionCallback positionCallback;

    protected boolean cursorValid;
    protected boolean hasHeader = false;
    protected boolean hasFooter = false;
    protected ContentChangeObserver contentObserver;
    protected DataSetObserver dataSetObserver;

    public CursorRecyclerAdapter() {
        resetState(false);
    }

    public interface PositionCallback {
        void onPosition(int position);
    }

    public CursorRecyclerAdapter(boolean hasHeader) {
        resetState(hasHeader);
    }

    private void resetState(boolean hasHeader) {
        this.hasHeader = hasHeader;
        this.hasFooter = false;
        this.cursor = null;
        this.cursorValid = false;
        this.idColumn = -1;
        this.contentObserver = new ContentChangeObserver();
        // The content observer's Handler binds to the calling thread's Looper, so the adapter must
        // be constructed on a thread that has one.
        this.dataSetObserver = new CursorRecyclerAdapter<VH>.DataSetChangeObserver();
    }

    public final int getCursorPosition(int position) {
        // Returns -1 for the header and footer slots. Example with a header, a footer and 5 rows:
        // there are 7 items, positions 0 and 6 give -1, and position 3 gives row 2.
        return hasHeader && position == 0 ? -1 : hasFooter && position == getItemCount() - 1 ? -1 : hasHeader ? position - 1 : position;
    }

    public final boolean isCursorValid() {
        return cursorValid;
    }

    public void onBindViewHolder(VH holder, int position) {
        if (hasHeader && 0 == position)
            onBindHeader(holder);
        else if ((!hasFooter || position != getItemCount() - 1)) {
            if (!cursorValid)
                throw new IllegalStateException("this should only be called when the cursor is valid");

            // The footer slot falls through without binding. Any other non-header position needs a
            // valid cursor and a row that moveToPosition can reach, or binding throws.
            if (!cursor.moveToPosition(getCursorPosition(position)))
                throw new IllegalStateException("couldn't move cursor to position " + position);

            bindCursorRow(holder, cursor);
        }
    }

    public void onBindHeader(VH holder) {
        // empty method body to be overriden by subclass
    }

    public abstract void bindCursorRow(VH holder, Cursor cursor);

    public int getItemCount() {
        int count = (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
        // With an invalid or absent cursor, only the header and footer slots count, so an adapter
        // without data still shows them.
        return cursorValid && this.cursor != null ? (count + this.cursor.getCount()) : count;
    }

    public long getItemId(int position) {
        // The header, the footer, an invalid cursor and an unreachable row all give id 0; the -1
        // from getCursorPosition makes moveToPosition return false for the two extra slots.
        return (cursorValid && cursor != null && cursor.moveToPosition(getCursorPosition(position))) ? cursor.getLong(idColumn) : 0;
    }

    public int getItemViewType(int position) {
        // Type 1 marks the header and type 2 the footer; rows get the base adapter's default of 0.
        return hasHeader && 0 == position ? 1 : hasFooter && position == getItemCount() - 1 ? 2 : super.getItemViewType(position);
    }

    public final void changeCursor(Cursor cursor) {
        // Unlike a plain swapCursor, this closes the displaced cursor. swapCursor returns null
        // when the same cursor is passed again, so that cursor is not closed while still
        // installed.
        Cursor old = swapCursor(cursor);
        if (old != null)
            old.close();
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor)
            return null;

        Cursor oldCursor = cursor;
        int originalCount = 0;

        if (oldCursor != null) {
            if (contentObserver != null)
                oldCursor.unregisterContentObserver(contentObserver);
            if (dataSetObserver != null)
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            // Counted while the old cursor is still installed, so the removal notice below covers
            // all of its rows; the header and footer slots stay.
            originalCount = getItemCount() - (hasHeader ? 1 : 0) - (hasFooter ? 1 : 0);
        }

        this.cursor = newCursor;

        if (newCursor != null) {
            if (contentObserver != null)
                newCursor.registerContentObserver(contentObserver);
            if (dataSetObserver != null)
                newCursor.registerDataSetObserver(dataSetObserver);

            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks an _id
            // column. By then the cursor field and observers have already switched to it.
            this.idColumn = newCursor.getColumnIndexOrThrow("_id");
            this.cursorValid = true;
            // A new cursor replaces everything with one full change notice. Removing the cursor
            // instead reports a removed range that starts just after the header.
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            cursorValid = false;
            if (originalCount > 0)
                notifyItemRangeRemoved(hasHeader ? 1 : 0, originalCount);
        }

        return oldCursor;
    }

    private final class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            super(new Handler());
        }

        public final boolean deliverSelfNotifications() {
            return true;
        }

        public final void onChange(boolean self) {
            // empty method body. Insert custom behavior if needed.
        }
    }

    private final class DataSetChangeObserver extends DataSetObserver {

        public final void onChanged() {
            // Runs when the cursor reports changed data; the adapter marks the cursor usable again
            // and redraws every item.
            cursorValid = true;
            notifyDataSetChanged();
        }

        public final void onInvalidated() {
            // The rows are counted while still valid; the header and footer slots stay.
            int rows = getItemCount() - (hasHeader ? 1 : 0) - (hasFooter ? 1 : 0);
            cursorValid = false;
            notifyItemRangeRemoved(hasHeader ? 1 : 0, rows);
        }
    }
}
