/*
 * Shows diary records in a RecyclerView: each row has the record's date and a thumbnail, and a
 * full-width header holds a Google map with one marker per located record plus other markers
 * loaded by PoiRepository. swapCursor caches the column indexes that bindCursorRow and the
 * header's updateMarkers read. The header map loads asynchronously, so updateMarkers is called
 * both when the header is bound and when the map becomes ready; whichever call comes once map is
 * set draws the markers. Taps are passed on through two listener interfaces: ItemClickListener for
 * rows, and ItemActionListener for the header, map clicks and marker clicks.
 */
package com.GarteNo.FishDiary.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.GarteNo.FishDiary.data.provider.DiaryContract;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;
import com.kb.android.toolkit.photo.MediaHelper;

import java.util.HashMap;

public final class FishingListAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * A value of -1 means no cursor has been swapped in yet; getColumnIndex also returns -1 when
     * the cursor has no such column.
     */
    private int uniqueIdColumn = -1;
    private int datetimeColumn = -1;
    private int mediaIdColumn = -1;
    private int latitudeColumn = -1;
    private int longitudeColumn = -1;
    protected ItemActionListener itemActionListener;
    protected ItemClickListener clickListener;
    public Cursor headerCursor;

    public FishingListAdapter() {
        super(true);
    }

    /**
     * Swapping in null keeps the old column indexes. A new cursor recomputes them before the base
     * class sees it, so the binding code always reads the current cursor's layout.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            uniqueIdColumn = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn.UNIQUE_ID.columnName);
            datetimeColumn = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn.DATETIME.columnName);
            mediaIdColumn = cursor.getColumnIndex(DiaryContract.ImagesTable.ImageColumn.MEDIA_ID.columnName);
            latitudeColumn = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn.LOCATION_LATITUDE.columnName);
            longitudeColumn = cursor.getColumnIndex(DiaryContract.RecordTable.RecordColumn.LOCATION_LONGITUDE.columnName);
        }
        return super.swapCursor(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // view type 1 is the map header
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_fishing_list_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_fishing_list_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void bindCursorRow(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast assumes that only item rows reach this method and that header rows go through
        // onBindHeader.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // DATETIME holds seconds, so it is multiplied by 1000 to give the milliseconds that
        // DateUtils expects.
        final String dateTimeStr = DateUtils.formatDateTime(holder.itemView.getContext(), cursor.getLong(datetimeColumn) * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        itemHolder.descriptionView.setText(dateTimeStr);

        // Clearing first matters because holders are reused: without it a row with no image, or
        // one whose thumbnail fails, would keep the previous row's picture.
        itemHolder.imageView.setImageDrawable(null);
        if (!cursor.isNull(mediaIdColumn)) {
            Bitmap bmp = null;
            // A SecurityException, for example when read access to the media URI is no longer
            // granted, leaves the image empty instead of crashing the list.
            try {
                ContentResolver cr = itemHolder.imageView.getContext().getContentResolver();
                bmp = MediaHelper.getThumbnail(cr, Uri.parse(cursor.getString(mediaIdColumn)));
            } catch (SecurityException e) {
            }
            if (bmp != null) {
                itemHolder.imageView.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        // Full-span layout params make the map header stretch across every column of the staggered
        // grid instead of sitting in a single column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);

        ((HeaderViewHolder) holder).updateMarkers();
    }

    /**
     * For a recycled header, the markers and both marker maps are dropped and the map type is set
     * to none. updateMarkers sets the normal type again on the next bind.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if (headerHolder.map != null) {
                headerHolder.map.clear();
                headerHolder.entryIdsByMarker = null;
                headerHolder.otherIdsByMarker = null;
                headerHolder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemActionListener {
        void onMarkerClick(Long record_id, int type);

        void onHeaderClick();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The map lives in a MapView inside the list, so the holder drives the MapView lifecycle
     * itself and keeps the marker-to-id maps that the click handler uses.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnMapReadyCallback {
        private final MapView mapView;
        /**
         * The map is null until onMapReady runs; until then updateMarkers does nothing.
         */
        GoogleMap map;
        HashMap<Marker, Long> entryIdsByMarker;
        HashMap<Marker, Long> otherIdsByMarker;

        public HeaderViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            // onCreate and onResume are called right away because no fragment or activity forwards
            // its lifecycle to this MapView; getMapAsync then calls onMapReady later.
            mapView = (MapView) view.findViewById(R.id.map_overview);
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }

        /**
         * One pass over the shared cursor adds a marker for each located record and widens the
         * camera bounds to include it, then restores the cursor position so row binding is not
         * affected.
         */
        public void updateMarkers() {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // With no rows, the map is shown with the normal type but no markers, and the
                // marker maps keep whatever they held before.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                entryIdsByMarker = new HashMap<>();
                otherIdsByMarker = new HashMap<>();
                LatLngBounds.Builder b = LatLngBounds.builder();

                int cursorPosition = cursor.getPosition();
                cursor.moveToPosition(0);
                do {
                    LatLng location = new LatLng(cursor.getLong(latitudeColumn) / 1e6, cursor.getLong(longitudeColumn) / 1e6);
                    // Records without coordinates are skipped. In a do-while loop, continue still
                    // reaches moveToNext, so the loop goes on.
                    if (location.latitude == 0 && location.longitude == 0) {
                        continue;
                    }

                    MarkerOptions markerOptions = new MarkerOptions().position(location);
                    Marker marker = map.addMarker(markerOptions);
                    entryIdsByMarker.put(marker, cursor.getLong(idColumn));
                    b.include(location);
                } while (cursor.moveToNext());
                cursor.moveToPosition(cursorPosition);

                if (entryIdsByMarker.size() > 0) {
                    // The camera moves only when at least one marker was added, because building
                    // bounds from no points would fail. The 20 pixels are padding around the
                    // fitted bounds.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 20));
                }
                // otherIdsByMarker is passed here. The marker click handler looks up any marker
                // that is not a record marker in this map.
                PoiRepository.loadMarkers(itemView.getContext(), map, otherIdsByMarker);
            }
        }

        @Override
        public void onClick(View v) {
            if (itemActionListener != null) {
                itemActionListener.onHeaderClick();
            }
        }

        /**
         * Marker and map-click listeners are attached only if itemActionListener is already set
         * when the map becomes ready; setting it later does not add them.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            Context context = itemView.getContext().getApplicationContext();
            MapsInitializer.initialize(context);
            map = googleMap;

            if (FishingListAdapter.this.itemActionListener != null) {
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Record markers report their record id with TYPE_FISH. Any other marker
                        // reports otherIdsByMarker's value with TYPE_POI, which is null for a
                        // marker in neither map. Returning true consumes the click, so the map's
                        // default marker behaviour does not run.
                        if (entryIdsByMarker.containsKey(marker)) {
                            FishingListAdapter.this.itemActionListener.onMarkerClick(entryIdsByMarker.get(marker), SyncMode.TYPE_FISH);
                        }
                        else {
                            FishingListAdapter.this.itemActionListener.onMarkerClick(otherIdsByMarker.get(marker), SyncMode.TYPE_POI);
                        }
                        return true;
                    }
                });
                // A tap on empty map area is reported as a header click, the same as tapping the
                // header view.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        FishingListAdapter.this.itemActionListener.onHeaderClick();
                    }
                });
            }

            // Markers are drawn here because a bind that ran before the map was ready had no map
            // to draw on.
            updateMarkers();
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView descriptionView;
        final ImageView imageView;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            if (FishingListAdapter.this.clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout update is
                // pending, and the listener receives that value unchanged.
                FishingListAdapter.this.clickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
