package com.WeltaTor.android.core.fishes;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.GarteNo.FishDiary.R;
import com.kb.android.toolkit.fragment.CursorRecyclerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FishesActivityTest {
    private FishesActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FishesActivity.class).setup().get();
    }

    /** Rows of the list the catalog shows, once its query has loaded. */
    private List<View> rows() throws InterruptedException {
        CursorRecyclerFragment fragment = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            fragment = (CursorRecyclerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment.adapter != null && fragment.adapter.isCursorValid()) break;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            rows.add(fragment.recyclerView.getChildAt(i));
        }
        assertEquals(fragment.adapter.getItemCount(), rows.size());
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private List<String> titles() throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) titles.add(title(row));
        return titles;
    }

    private View row(String title) throws InterruptedException {
        for (View row : rows()) if (title(row).equals(title)) return row;
        throw new AssertionError("no row " + title);
    }

    @Test
    public void typesGridListsTheShippedTypes() throws Exception {
        assertEquals(Arrays.asList("Freshwater (3)", "Saltwater (3)",
                "Other freshwater fishes (2)", "Other saltwater fishes (2)"), titles());
        assertEquals(View.VISIBLE, rows().get(0).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void typeListsItsSpeciesAndTheOnePickedIsReturned() throws Exception {
        row("Freshwater (3)").performClick();
        assertEquals(Arrays.asList("Pike", "Perch", "Common carp"), titles());

        row("Perch").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(102, shadowOf(activity).getResultIntent().getIntExtra(FishesActivity.EXTRA_BASE_ID, 0));
        assertEquals("Perch", shadowOf(activity).getResultIntent().getStringExtra(FishesActivity.EXTRA_NAME));
        assertEquals("Perca fluviatilis", shadowOf(activity).getResultIntent().getStringExtra(FishesActivity.EXTRA_NAME_FOR_LATIN));
    }

    @Test
    public void searchFindsASpeciesByPartOfItsName() throws Exception {
        rows();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // part of the Russian name "Щука"
        search.setQuery("щук", true);
        assertEquals(Arrays.asList("Pike"), titles());
    }

    @Test
    public void unpaidThePaidCategoriesAreLocked() throws Exception {
        row("Saltwater (3)").performClick();
        List<View> rows = rows();
        assertEquals(3, rows.size());
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.availability).getVisibility());
        }
        rows.get(0).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.fishes_not_purchased), ShadowToast.getTextOfLatestToast());
    }
}
