/*
 * Fills one list item per diary record from a cursor row. The row is copied into ContentValues so
 * RecordManager can build the catch and trophy hints, and the datetime column is shown as a
 * localized date. The record's first image is looked up by unique id and shown as a bitmap, and
 * location text and coordinates go through the BaseCursorAdapter helpers. Stored datetimes are
 * seconds, so the date binder is overridden to convert them to milliseconds.
 */
package com.GarteNo.FishDiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoRa.Adapter.BaseCursorAdapter;
import com.AlvoRa.Image.BitmapHelper;
import com.GarteNo.FishDiary.data.ImagesManager;
import com.GarteNo.FishDiary.data.RecordManager;
import com.GarteNo.FishDiary.data.provider.DiaryContent.Record.Columns;

import java.text.DateFormat;
import java.util.Date;

public class MainActivityItemsAdapter extends BaseCursorAdapter {

    public MainActivityItemsAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c,
                null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // On a closed cursor nothing is bound, so the view keeps whatever it showed before.
        if (!cursor.isClosed()) {

            ContentValues record = new ContentValues();
            // Copies every column of the current row so the RecordManager helpers can read fields
            // by name.
            DatabaseUtils.cursorRowToContentValues(cursor, record);

            TextView catchHint = (TextView) view.findViewById(R.id.listRecordCatchHint);
            catchHint.setText(RecordManager.recordCatchHint(context, record));

            TextView trophyHint = (TextView) view.findViewById(R.id.listRecordTrophyHint);
            trophyHint.setText(RecordManager.recordTrophyHint(context, record));

            bindTextDate(view, cursor, R.id.listRecordDatetime, Columns.DATETIME.getName());

            // Yields the media id of the record's first image, or null when it has none; bindMedia
            // handles the null.
            String mediaUri = ImagesManager.getImageUriForRecord(context.getContentResolver(),  cursor.getString(cursor.getColumnIndex(Columns.UNIQUE_ID.getName())));
            bindMedia(view, R.id.listRecordImage, mediaUri);

            TextView location = (TextView) view.findViewById(R.id.listRecordLocation);

            bindText(location, view, cursor, R.id.listRecordLocation, Columns.LOCATION_DESCRIPTION.getName());
            bindLocation(view, cursor, R.id.listRecordLocationLatLng, Columns.LOCATION_LATITUDE.getName(), Columns.LOCATION_LONGITUDE.getName());

        }
    }

    @Override
    protected void bindTextDate(View parentView, Cursor cursor, int textViewId, String columnName) {
        TextView view = (TextView) parentView.findViewById(textViewId);
        if (view != null) {
            String text = "";

            int columnIndex = cursor.getColumnIndex(columnName);
            // A missing column leaves the text empty instead of throwing.
            if (columnIndex != -1) {
                long time = cursor.getLong(columnIndex);
                // Zero is treated as "no date" and shows an empty string; for example 86400
                // becomes 86400000 ms before formatting.
                if (time != 0)
                {
                    // stored in seconds
                    Date date = new Date(time * 1000);
                    // Uses the default date style and the device's default locale.
                    text = DateFormat.getDateInstance().format(date);
                }
            }

            view.setText(text);
        }
    }

    protected void bindMedia(View parentView, int imageViewId, String mediaUri) {
        ImageView imageView = (ImageView) parentView.findViewById(imageViewId);
        if (imageView != null) {
            // Cleared first so a reused row view never keeps the previous record's picture when
            // this record has no image.
            imageView.setImageDrawable(null);
            if (mediaUri != null && mediaUri.length() > 0) {

                // The bitmap is fetched through BitmapHelper every time the row is bound; nothing
                // is cached in this adapter.
                Bitmap bitmap = BitmapHelper.getImageStoreBitmap(mContext, Uri.parse(mediaUri), 3);
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
