package com.GarteNo.FishDiary.fragments;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.GarteNo.FishDiary.FishActivity;
import com.GarteNo.FishDiary.MainActivity;
import com.GarteNo.FishDiary.MainMapActivity;
import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.FishingListAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SettingsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FishingListFragmentTest {
    private static SettingsServer settings;

    @BeforeClass
    public static void startServers() throws Exception {
        settings = new SettingsServer(new File("stubs/server/applications"));
        System.setProperty("fishdiary.settings.url", settings.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        settings.stop();
    }

    private static long insertRecord(long datetimeSeconds, long latitudeE6, long longitudeE6) {
        ContentValues cv = new ContentValues();
        cv.put("datetime", datetimeSeconds);
        cv.put("location_latitude", latitudeE6);
        cv.put("location_longitude", longitudeE6);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.GarteNo.FishDiary.provider.DiaryProvider/record"), cv);
        return ContentUris.parseId(uri);
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void mainScreenListsRecordsNewestFirstAndRowOpensRecord() throws Exception {
        insertRecord(1500033600L, 0, 0); // 14 July 2017, noon UTC; no location
        long newest = insertRecord(1599998400L, 0, 0); // 13 September 2020
        long located = insertRecord(1399982400L, 61500000, 23800000); // 13 May 2014, the one marker

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ((FishingListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fishing_list)).recyclerView;
        String[] dates = {"September 13, 2020", "July 14, 2017", "May 13, 2014"};
        for (int i = 0; i < dates.length; i++) {
            TextView date = holderAt(list, i + 1).itemView.findViewById(R.id.description);
            assertEquals(dates[i], date.getText().toString());
        }

        holderAt(list, 1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FishActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(newest, started.intent.getLongExtra("item-id", -1));
        assertEquals(200, started.requestCode & 0xffff);

        // the header map centres on its only record marker: a tap there opens that record
        View map = holderAt(list, 0).itemView.findViewById(R.id.map_overview);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        assertEquals(located, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("item-id", -1));

        holderAt(list, 0).itemView.performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), records.getComponent().getClassName());
    }

    private static MatrixCursor rows(int count) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int i = 1; i <= count; i++) cursor.addRow(new Object[]{i});
        return cursor;
    }

    /** The list's adapter (map header, then rows) over the cursor, noting the removals it reports. */
    private static FishingListAdapter adapter(MatrixCursor cursor, final List<Integer> removed) {
        FishingListAdapter adapter = new FishingListAdapter();
        adapter.swapCursor(cursor);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.addAll(Arrays.asList(positionStart, itemCount));
            }
        });
        return adapter;
    }

    @Test
    public void closedCursorRemovesItsRowsAndKeepsTheHeader() {
        List<Integer> removed = new ArrayList<>();
        MatrixCursor cursor = rows(3);
        FishingListAdapter adapter = adapter(cursor, removed);
        cursor.close();
        assertEquals(Arrays.asList(1, 3), removed);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void nullCursorRemovesItsRowsAndKeepsTheHeader() {
        List<Integer> removed = new ArrayList<>();
        FishingListAdapter adapter = adapter(rows(3), removed);
        adapter.swapCursor(null);
        assertEquals(Arrays.asList(1, 3), removed);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void reloadAfterRestoreKeepsTheScrollPosition() throws Exception {
        for (int i = 0; i < 30; i++) insertRecord(1500000000L + i * 86400L, 0, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FishingListFragment fragment = (FishingListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fishing_list);
        RecyclerView list = fragment.recyclerView;
        holderAt(list, 0);
        Bundle state = new Bundle();
        state.putParcelable(fragment.getContentDescription(), list.getLayoutManager().onSaveInstanceState());
        fragment.onViewStateRestored(state);
        insertRecord(1400000000L, 0, 0); // the first load after the restore goes back to the top
        waitForCount(list, 32);

        list.scrollToPosition(25);
        ShadowLooper.idleMainLooper();
        insertRecord(1300000000L, 0, 0);
        waitForCount(list, 33);
        int[] first = ((StaggeredGridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPositions(null);
        assertTrue(first[0] > 10);
    }

    private static void waitForCount(RecyclerView list, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
