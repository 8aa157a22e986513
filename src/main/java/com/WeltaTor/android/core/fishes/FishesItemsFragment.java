/*
 * Lists fish species from the names database in a recycler grid, either limited to one category or
 * filtered by a search text. The factory methods and withCheckedItems store category, query,
 * choice mode and checked ids in the arguments, and onCreate copies them into fields. queryCursor
 * turns those fields into a joined SQL query, and createAdapter hands the choice mode and checked
 * ids to a FishItemAdapter. The host activity must implement the selection and purchase listeners.
 * A tap on an available species goes to the selection listener and a tap on any other species goes
 * to the purchase listener, while search() swaps the query and reloads.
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
import android.widget.AbsListView;

import com.WeltaTor.android.core.ResourceIds;
import com.WeltaTor.android.core.catalog.FishItem;
import com.WeltaTor.android.core.catalog.FishItemAdapter;
import com.WeltaTor.android.core.catalog.NameDatabase;
import com.WeltaTor.android.core.inventory.InventoryManager;
import com.WeltaTor.android.core.inventory.PackageCatalog;
import com.WeltaTor.android.core.inventory.PackageCatalogList;
import com.kb.android.toolkit.adapter.CursorRecyclerAdapter;
import com.kb.android.toolkit.analytics.AnalyticsLogger;
import com.kb.android.toolkit.fragment.SQLiteRecyclerFragment;
import com.kb.android.toolkit.widgets.DividerItemDecoration;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shows the fish species of a category or of a search
 */
public final class FishesItemsFragment extends SQLiteRecyclerFragment {
    /**
     * The host activity must implement this; it receives the tapped species only when that species
     * is available.
     */
    public interface OnFishSpeciesSelectListener {
        void onSpeciesSelected(FishItem item);
    }

    /**
     * The three listeners are set from the host in onAttach and cleared in onDetach, so they are
     * null while the fragment is detached.
     */
    protected OnFishSpeciesSelectListener fishSpeciesListener;
    protected InventoryManager.OnPurchaseListener purchaseListener;
    protected FishItemAdapter.OnItemCheckedListener fishClickListener;

    /**
     * Zero means no category filter: queryCursor adds the categories_map join only for a non-zero
     * id.
     */
    protected int category = 0;
    /**
     * A null query selects category browsing, both for the analytics in onResume and for the
     * search clause in queryCursor.
     */
    protected String query = null;
    protected int choiceMode = AbsListView.CHOICE_MODE_NONE;
    /**
     * Filled in onCreate from the "checkedItems" argument and handed to the adapter in
     * createAdapter; it is empty when no ids were passed.
     */
    protected Set<Integer> checkedItems;

    /* implement SQLiteRecyclerFragment features */
    @Override
    public final String getContentDescription() {
        return "FishesItemsFragment";
    }

    /* create new instances from categories and searches term */
    public static FishesItemsFragment newCategoryInstance(int categoryId,
                                                 int choiceMode) {
        // Sets only category and choice mode, so the query stays null and the list browses that
        // category.
        FishesItemsFragment fragment = new FishesItemsFragment();
        Bundle extras = new Bundle();
        extras.putInt("category", categoryId);
        extras.putInt("choiceMode", choiceMode);
        fragment.setArguments(extras);

        return fragment;
    }

    public static FishesItemsFragment newSearchInstance(String query,
                                               int choiceMode) {
        // No category is stored, so category stays 0 and the search covers every species.
        FishesItemsFragment fragment = new FishesItemsFragment();
        Bundle extras = new Bundle();
        extras.putString("query", query);
        extras.putInt("choiceMode", choiceMode);
        fragment.setArguments(extras);

        return fragment;
    }

    /* pass checked ids */
    public final FishesItemsFragment withCheckedItems(Set<Integer> checkedItems) {
        // Arguments can only change before the fragment is added, so a later call throws. The
        // arguments must already exist, which both factory methods ensure, for example
        // newCategoryInstance(3, mode).withCheckedItems(ids).
        if (isAdded()) {
            throw new IllegalStateException();
        }

        // A Bundle holds integer lists, not sets, so the ids are copied into an ArrayList;
        // onCreate turns them back into a set.
        getArguments().putIntegerArrayList("checkedItems", new ArrayList<>(checkedItems));

        return this;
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only when present, so a missing key leaves the field default (category
        // 0, query null, no choice mode). The arguments themselves must be set, or containsKey
        // fails on null.
        final Bundle args = this.getArguments();
        // read parameters for category, query and choice mode
        if (args.containsKey("category")) {
            category = args.getInt("category");
        }

        if (args.containsKey("query")) {
            query = args.getString("query");
        }

        if (args.containsKey("choiceMode")) {
            choiceMode = args.getInt("choiceMode");
        }

        // keep a copy of the checked ids passed in the arguments
        checkedItems = new HashSet<>();
        if (args.containsKey("checkedItems")) {
            ArrayList<Integer> fbids = args.getIntegerArrayList("checkedItems");
            // The list is added only when it is non-null, which leaves an empty set in that case.
            if(fbids!=null) checkedItems.addAll(fbids);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // make sure the container activity is implementing the interfaces
        try {
            // A failed cast is rethrown with a message that names the missing interface, so a host
            // without it fails as soon as it attaches.
            fishSpeciesListener = (OnFishSpeciesSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFishSpeciesSelectListener");
        }

        try {
            purchaseListener = (InventoryManager.OnPurchaseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InventoryManager.OnPurchaseListener");
        }

        // check if we implement the on item checked interface, but not required
        if (context instanceof FishItemAdapter.OnItemCheckedListener) {
            fishClickListener = (FishItemAdapter.OnItemCheckedListener) context;
        }
    }

    @Override
    public final void onDetach() {
        fishSpeciesListener = null;
        purchaseListener = null;
        fishClickListener = null;
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Browsing logs the category id, while a search logs a "search" event that carries the
        // term.
        if (query == null) {
            AnalyticsLogger.logItemView(getContext(), "Fishes Species by Category");
            AnalyticsLogger.logItemListView(getContext(),
                    "category - " + String.valueOf(category),
                    getContentDescription());
        } else {
            AnalyticsLogger.logItemView(getContext(), "Fishes Species Search");

            // log the search event
            Bundle searchParams = new Bundle();
            searchParams.putString("search_term", String.valueOf(query));
            searchParams.putString("origin", getContentDescription());
            FirebaseAnalytics.getInstance(getContext()).logEvent("search", searchParams);
        }

        // reset the up indicator
        if (getActivity() != null) {
            // Assumes the host is an AppCompatActivity; passing 0 to setHomeAsUpIndicator restores
            // the theme's default up icon.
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

        // Local copies keep one category and query pair for the whole query build, even if
        // search() changes the fields meanwhile.
        int category = this.category;
        String query = this.query;

        // collect the categories of the purchased packages, none if everything is purchased
        if (PackageCatalog.instance == null) {
            // Creates the shared catalog on first use and reuses it on later queries.
            PackageCatalog.instance = new PackageCatalog(context);
        }
        PackageCatalog catalog = PackageCatalog.instance;
        // An empty array means no packages join below, so every species is marked available.
        Integer[] unpurchasedCategories = new Integer[0];
        if (!catalog.purchasedSkus.contains("packages.data.all")) {
            List<Integer> categoryIds = new PackageCatalogList(catalog);
            List<String> categoryKeys = Arrays.asList(catalog.context.getResources()
                    .getStringArray(ResourceIds.ArrayIds.packages_categories_keys));
            // Each purchased sku found in catalog.skus maps by the same index to a category key,
            // which is parsed as an integer. For example, a sku at index 2 gives the key at index
            // 2, such as "5" → 5. A key that is not a number throws NumberFormatException.
            for (String sku : catalog.purchasedSkus) {
                if (catalog.skus.indexOf(sku) != -1) {
                    categoryIds.add(Integer.valueOf(categoryKeys.get(catalog.skus.indexOf(sku))));
                }
            }
            unpurchasedCategories = categoryIds.toArray(new Integer[categoryIds.size()]);
        }

        // prepare query
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String sortOrder = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // add columns
        ArrayList<String> columnsList = new ArrayList<>(Arrays.asList(
                "fishes.baseId as _id",
                "fishes.baseId",
                database.getNameColumns(),
                "nameForLatin"
        ));

        // join with categories
        String tables = (category != 0 ?
                "fishes as fishes INNER JOIN categories_map as categories ON categories.fish_id = fishes._id AND categories.category_id = " + String.valueOf(category) :
                "fishes as fishes"
        );

        // join for the names
        tables = tables + " INNER JOIN fishes_names ON fishes.baseId = fishes_names.baseId";

        // mark the species of the purchased packages as available, others sort last
        ArrayList<String> selectionArgsList = new ArrayList<>();
        // The LEFT OUTER JOIN keeps every species and sets available to NULL when none of the
        // collected categories contain it. For ids 3 and 7 the clause reads "in (3,7)". Grouping
        // by baseId collapses the extra rows that several matching categories produce. Sorting on
        // "available ISNULL" gives 0 for rows with a match and 1 for NULL rows, so NULL rows come
        // last.
        if(unpurchasedCategories!=null && unpurchasedCategories.length>0) {
            tables = tables +
                    " LEFT OUTER" +
                    " JOIN categories_map as packages" +
                    " ON "+
                    " packages.fish_id = fishes._id" +
                    " and packages.category_id in (" + StringUtils.join(unpurchasedCategories, ",") +")";
            groupBy = "fishes.baseId";
            sortOrder = "available ISNULL, " + "fishes.baseId" + ", " + "name";

            columnsList.add("packages.category_id as available");
        } else {
            // Without the join each row gets the constant 1, and groupBy and sortOrder stay null.
            columnsList.add("1 as available");
        }

        // search if needed
        if (query != null && !query.equals("")) {
            selection = "";

            // separate terms
            String[] terms = query.split("[,.;\\-\\s]+");
            List<String> languages = database.getAvailableLanguages();

            // add the "LIKE" statement for each language
            for (String term : terms) {
                // Each term becomes one parenthesized OR group over every language's name and
                // extra columns plus nameForLatin. The groups are joined with AND, so every term
                // must match some column.
                selection += "(";
                for (String language : languages) {
                    selection += "name_"+language+" LIKE ? OR name_"+language+" LIKE ? OR ";
                    // Each column is tested with a lowercase and a first-letter-capitalized
                    // pattern, since SQLite's LIKE folds case only for ASCII letters; "COD" gives
                    // %cod% and %Cod%. With 2 languages and 2 terms this adds 2 × (8 + 2) = 20
                    // arguments, one for each "?" in the same order.
                    selectionArgsList.add("%"+term.toLowerCase(Locale.getDefault())+"%");
                    selectionArgsList.add("%"+WordUtils.capitalize(term.toLowerCase(Locale.getDefault()), '|')+"%");

                    selection += "extra_"+language+" LIKE ? OR extra_"+language+" LIKE ? OR ";
                    selectionArgsList.add("%"+term.toLowerCase(Locale.getDefault())+"%");
                    selectionArgsList.add("%"+WordUtils.capitalize(term.toLowerCase(Locale.getDefault()),  '|')+"%");
                }
                selection += "nameForLatin LIKE ? OR nameForLatin LIKE ?";
                selectionArgsList.add("%"+term.toLowerCase(Locale.getDefault())+"%");
                selectionArgsList.add("%"+WordUtils.capitalize(term.toLowerCase(Locale.getDefault()),  '|')+"%");
                selection += ") AND";
            }
            // Removes the ") AND" left after the last group, so the clause does not end in a
            // dangling AND.
            selection = selection.replaceAll("\\)\\s+AND$", ") ");
            sortOrder = sortOrder+" COLLATE UNICODE";
        }

        qb.setTables(tables);
        // Stays null when there is no search, which matches a selection with no placeholders.
        selectionArgs = selectionArgsList.size()>0 ?
                selectionArgsList.toArray (new String[selectionArgsList.size()]) : null;

        // update list of columns
        columns = columnsList.toArray(new String[columnsList.size()]);

        // do query
        Cursor cursor = qb.query(database.getReadableDatabase(),
                columns, selection, selectionArgs,
                groupBy, null, sortOrder);
        // The cursor moves to its first row before it is returned; moveToFirst returns false on an
        // empty result, but that cursor is still returned.
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Decorations are added only while the view has none, so later reloads such as search()
        // don't stack extra dividers.
        super.onCursorLoaded(loader, cursor);

        // add separators to the grid, once per list view
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        }
    }

    @Override
    public final CursorRecyclerAdapter createAdapter() {
        // Uses the choice mode and checked-id set prepared in onCreate.
        FishItemAdapter adapter = new FishItemAdapter();

        // set choice mode
        adapter.setSelectionMode(choiceMode);

        // prepare the list of ids to check
        adapter.setCheckedIds(checkedItems);

        return adapter;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Maps a tapped position to its species. An available species goes to the selection
        // listener; any other species asks the host to start a purchase instead.
        adapter.positionCallback = new CursorRecyclerAdapter.PositionCallback() {
            @Override
            public final void onPosition(int position) {
                FishItem item = ((FishItemAdapter) FishesItemsFragment.this.adapter).getItem(position);

                if(item.isAvailable()) {
                    fishSpeciesListener.onSpeciesSelected(item);
                } else {
                    Bundle analytics = new Bundle();
                    analytics.putInt("baseId", item.getBaseId());
                    purchaseListener.onPurchase();
                }
            }
        };

        // pass the optional item checked listener to the adapter
        if(fishClickListener!=null) {
            ((FishItemAdapter) adapter).setOnItemCheckedListener(fishClickListener);
        }
    }

    /* custom search */
    public final void search(String q) {
        // Clears the category so the search spans all species, then restarts loader 0 so
        // queryCursor runs again with the new query.
        category = 0;
        query = q;
        getLoaderManager().restartLoader(0, null, this);
    }
}
