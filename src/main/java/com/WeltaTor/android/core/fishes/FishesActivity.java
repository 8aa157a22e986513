/*
 * Runs the fish catalog in one fragment container. It starts on the types fragment and replaces it
 * with a species list when a type is picked or a search is submitted. The fragments report through
 * the listener interfaces this activity implements, and each replacement goes on the back stack so
 * Up walks back step by step. A picked species ends the screen with its details as the result, and
 * a purchase request starts the all-data package purchase.
 */
package com.WeltaTor.android.core.fishes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.Toast;

import com.WeltaTor.android.core.ResourceIds;
import com.WeltaTor.android.core.catalog.FishItem;
import com.WeltaTor.android.core.catalog.FishType;
import com.WeltaTor.android.core.inventory.InventoryManager;

/**
 * Fish catalog: the grid of fish types, the species of a type and the search. The species picked
 * is returned to the caller: RESULT_OK with EXTRA_BASE_ID, EXTRA_NAME and EXTRA_NAME_FOR_LATIN.
 */
public final class FishesActivity extends AppCompatActivity implements
        FishesTypesFragment.OnTypeSelectListener,
        FishesItemsFragment.OnFishSpeciesSelectListener,
        InventoryManager.OnPurchaseListener {

    /**
     * Result extra keys that callers read; FishActivity, for one, takes EXTRA_NAME.
     */
    public static final String EXTRA_BASE_ID = "baseId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_NAME_FOR_LATIN = "nameForLatin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layouts.activity_fishes);
        setSupportActionBar((Toolbar) findViewById(ResourceIds.Ids.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(ResourceIds.StringIds.fishes_title);

        // On recreation the fragment manager restores the shown fragment, so adding the types
        // fragment again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds.Ids.container, FishesTypesFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.MenuResIds.menu_fishes, menu);
        final SearchView searchView = (SearchView) menu.findItem(ResourceIds.Ids.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Dropping focus closes the keyboard before the results appear.
                searchView.clearFocus();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; a search runs only on
                // submit.
                return false;
            }
        });
        return true;
    }

    private void search(String query) {
        final Fragment current = getSupportFragmentManager().findFragmentById(ResourceIds.Ids.container);
        // A species list already shown is searched in place, with no new back-stack entry;
        // otherwise a search list replaces the current fragment.
        if (current instanceof FishesItemsFragment) {
            ((FishesItemsFragment) current).search(query);
        } else {
            show(FishesItemsFragment.newSearchInstance(query, AbsListView.CHOICE_MODE_NONE));
        }
    }

    /**
     * replace with addToBackStack lets popBackStack, from Up or Back, restore the previous
     * fragment.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.Ids.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onTypeSelected(FishType type) {
        show(FishesItemsFragment.newCategoryInstance(type.getId(), AbsListView.CHOICE_MODE_NONE));
    }

    @Override
    public void onSpeciesSelected(FishItem item) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_BASE_ID, item.getBaseId());
        data.putExtra(EXTRA_NAME, item.getName());
        data.putExtra(EXTRA_NAME_FOR_LATIN, item.getNameForLatin());
        // Finishing with RESULT_OK and the three extras ends the catalog at the first species
        // picked.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPurchase() {
        // The package id is fixed here; a false return from purchase is reported with a toast.
        if (!InventoryManager.purchase(this, "packages.data.all")) {
            Toast.makeText(this, ResourceIds.StringIds.fishes_not_purchased, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first undoes fragment replacements and leaves the activity only when none are left,
        // at the types grid.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }
}
