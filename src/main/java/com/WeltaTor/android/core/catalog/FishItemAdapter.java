/*
 * Binds cursor rows to list cells that show a fish's name, its picture, an unavailable marker and,
 * in selection modes, a check box. bindCursorRow builds a FishItem from the cursor and fills an
 * ItemViewHolder. For available items it wires the check box to add or remove the item's baseId in
 * the shared checkedIds set and to notify the OnItemCheckedListener. A tap on a cell toggles that
 * box when it is shown, and otherwise passes the adapter position to positionCallback.
 */
package com.WeltaTor.android.core.catalog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeltaTor.android.core.ResourceIds;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Fish item adapter
 */
@SuppressLint("PrivateResource")
public final class FishItemAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    protected OnItemCheckedListener listener;
    /**
     * BaseIds currently checked. The set given to setCheckedIds is stored as is, so check toggles
     * change the caller's set in place.
     */
    private Set<Integer> checkedIds;
    /**
     * setSelectionMode keeps this at 0, 1 or 2; 0 means no check boxes are shown.
     */
    int selectionMode;

    public FishItemAdapter() {
        super(false);
        setSelectionMode(0);
        setCheckedIds(new HashSet<Integer>());
    }

    /**
     * Sets mode of selection
     *
     * @param selectionMode 0 hides check boxes, 1 and 2 show them; any other value falls back to 0
     */
    public final void setSelectionMode(int selectionMode) {
        switch (selectionMode) {
            case 0:
            case 1:
            case 2:
                this.selectionMode = selectionMode;
                return;
        }
        // Any value outside 0 to 2, for example 5 or -1, ends here and selects mode 0.
        this.selectionMode = 0;
    }

    /**
     * Replaces the set of checked ids
     *
     * @param checkedIds Ids of checked items, null for none
     */
    public final void setCheckedIds(Set<Integer> checkedIds) {
        // A null argument becomes a new empty set, so binding and the check listener never meet a
        // null set.
        this.checkedIds = checkedIds != null ? checkedIds : new HashSet<Integer>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.Layouts.fragment_items_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public final void bindCursorRow(RecyclerView.ViewHolder holder, Cursor cursor) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        final FishItem item = getItem(this.cursor.getPosition());
        final String title = item.getName();

        viewHolder.title.setText(title);

        final int imageResId = item.getImageResId(viewHolder.itemView.getContext());
        final String contentDescription = item.getNameForLatin();
        if (imageResId != 0) {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageResource(imageResId);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }
        viewHolder.image.setContentDescription(contentDescription);

        // The marker is shown only for unavailable items, which is the opposite of the check box
        // below.
        viewHolder.availability.setVisibility(item.isAvailable() ? View.GONE : View.VISIBLE);

        // Holders are recycled, so the old listener must be cleared first. Otherwise setChecked
        // below would fire the previous row's listener and change checkedIds for the wrong item.
        viewHolder.state.setOnCheckedChangeListener(null);
        if (selectionMode != 0) {
            // Unavailable items get no check box and no listener, so they cannot be checked.
            viewHolder.state.setVisibility(item.isAvailable() ? View.VISIBLE : View.GONE);
            if (item.isAvailable()) {
                viewHolder.state.setChecked(checkedIds.contains(item.getBaseId()));
                viewHolder.state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && selectionMode == 1) {
                            throw new UnsupportedOperationException();
                        }
                        if (isChecked) {
                            // The listener captures this row's item, so the baseId added or
                            // removed is the one bound here even after the cursor moves on; the
                            // listener then receives the whole live set, not a copy.
                            checkedIds.add(item.getBaseId());
                        } else {
                            checkedIds.remove(item.getBaseId());
                        }
                        if (listener != null) {
                            listener.onItemChecked(item, isChecked, checkedIds);
                        }
                    }
                });
            }
        } else {
            viewHolder.state.setVisibility(View.GONE);
        }
    }

    /**
     * @param position Position of item
     *
     * @return Item instance
     */
    public final FishItem getItem(final int position) {
        // If the cursor already sits on the requested position it is read in place; otherwise it
        // is moved to getCursorPosition(position). An invalid cursor or a failed move gives null.
        if (isCursorValid() && cursor != null && (cursor.getPosition() == position || cursor.moveToPosition(getCursorPosition(position)))) {
            return new FishItem(cursor);
        }
        return null;
    }

    /**
     * Fish item view holder main implementation
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView image;
        final ImageView availability;
        final AppCompatCheckBox state;

        public ItemViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            title = (TextView) view.findViewById(ResourceIds.Ids.title);
            image = (ImageView) view.findViewById(ResourceIds.Ids.image);
            availability = (ImageView) view.findViewById(ResourceIds.Ids.availability);
            state = (AppCompatCheckBox) view.findViewById(ResourceIds.Ids.state);
        }

        @Override
        public void onClick(final View v) {
            // isShown is false for a hidden box, so in a selection mode a tap on an unavailable
            // item falls through to positionCallback.
            if (selectionMode != 0 && state != null && state.isShown()) {
                // Toggling fires the listener set in bindCursorRow, which updates checkedIds and
                // notifies the listener; the row is then rebound to show the change.
                state.setChecked(!state.isChecked());
                notifyItemChanged(getLayoutPosition());
            } else if (positionCallback != null) {
                positionCallback.onPosition(getAdapterPosition());
            }
        }
    }

    /**
     * Sets the listener notified when an item's check state changes
     *
     * @param listener Listener to operate with
     */
    public final void setOnItemCheckedListener(final OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Item check state listener
     */
    public interface OnItemCheckedListener {
        void onItemChecked(FishItem item, boolean checked, Set<Integer> checkedIds);
    }

}
