/*
 * Binds cursor rows of fish types to list cells that show the type's name with its count and an
 * icon. bindCursorRow builds a FishType for the row through getTypeAt and fills a TypeViewHolder.
 * A tap on a cell passes its adapter position to positionCallback from the base class.
 */
package com.WeltaTor.android.core.catalog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeltaTor.android.core.ResourceIds;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;

/**
 * Fish type adapter
 */
@SuppressLint("PrivateResource")
public final class FishTypeAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.Layouts.fragment_types_item, parent, false);
        return new TypeViewHolder(view);
    }

    public FishTypeAdapter() {
        super(false);
    }

    @Override
    public final void bindCursorRow(RecyclerView.ViewHolder holder, Cursor cursor) {
        final TypeViewHolder viewHolder = (TypeViewHolder) holder;
        final FishType type = getTypeAt(this.cursor.getPosition());
        final String name = type.getName();
        // count is read through the field directly, since FishType has no getter for it and both
        // classes share a package.
        final int count = type.count;
        // A type named "Freshwater" with count 12 is shown as "Freshwater (12)".
        final String title = String.format("%s (%d)", name, count);

        viewHolder.title.setText(title);

        final int iconResId = type.getIconResId(viewHolder.itemView.getContext());
        final String contentDescription = type.getNameForLatin();
        // getIconResId returns 0 when no icon is found, and the icon view is then collapsed with
        // GONE. The content description is set either way.
        if (iconResId != 0) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(iconResId);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        viewHolder.icon.setContentDescription(contentDescription);
    }

    /**
     * @param position Position of item
     *
     * @return Type instance
     */
    public final FishType getTypeAt(final int position) {
        // The cursor is read in place when it already sits on the position; otherwise it is moved
        // to getCursorPosition(position). An invalid cursor or a failed move returns null.
        if (isCursorValid() && cursor != null && (cursor.getPosition() == position || cursor.moveToPosition(getCursorPosition(position)))) {
            return new FishType(cursor);
        }
        return null;
    }

    /**
     * Fish type view holder main implementation
     */
    public final class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView icon;

        public TypeViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            title = (TextView) view.findViewById(ResourceIds.Ids.title);
            icon = (ImageView) view.findViewById(ResourceIds.Ids.image);
        }

        @Override
        public final void onClick(final View v) {
            if (positionCallback != null) {
                positionCallback.onPosition(getAdapterPosition());
            }
        }
    }

}
