/*
 * Connects the POI detail screen's list, floating button and map to a PoiRecordViewModel and a
 * loading flag. Setters and change callbacks set bits in dirtyFlags and request a rebind.
 * executeBindings copies and clears those bits, hands the model's details collection to
 * PoiViewActivity.setListAdapter and sets fab and map visibility from loading. The model is
 * observed in slot 0 and its details collection in slot 1, and that registration is renewed on
 * each pass where the model or the details changed.
 */
package com.GarteNo.FishDiary.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ObservableArrayList;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import com.GarteNo.FishDiary.PoiViewActivity;
import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;
import com.google.android.gms.maps.MapView;

import java.util.Map;

/**
 * Binds activity_poi_view. Dirty bits: 0x1 viewModel, 0x2 details collection (slot 1), 0x4
 * loading, 0x10 full rebind; 0x20 and 0x40 are set only on the local copy in executeBindings.
 */
public final class ActivityPoiViewBinding extends ViewDataBinding {

    public final AppBarLayout appBar;
    public final ListView detailsList;
    public final DrawerLayout drawerLayout;
    public final FloatingActionButton fab;
    public final MapView mapView;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout toolbarLayout;
    public Boolean loading;
    public PoiRecordViewModel viewModel;
    /**
     * Starts with all bits set but is replaced by 0x10 in the constructor; it is only touched
     * inside synchronized (this).
     */
    private long dirtyFlags = -1;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Views with an id but no binding tag take slots 4 to 6, after the tagged views in slots 0
        // to 3.
        viewsWithIds.put(R.id.app_bar, 4);
        viewsWithIds.put(R.id.toolbar_layout, 5);
        viewsWithIds.put(R.id.toolbar, 6);
    }

    @SuppressWarnings("unchecked")
    private ActivityPoiViewBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the view model, 1 for its details collection.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewsWithIds);
        this.appBar = (AppBarLayout) bindings[4];
        this.detailsList = (ListView) bindings[2];
        this.detailsList.setTag(null);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.fab = (FloatingActionButton) bindings[3];
        this.fab.setTag(null);
        this.mapView = (MapView) bindings[1];
        this.mapView.setTag(null);
        this.toolbar = (Toolbar) bindings[6];
        this.toolbarLayout = (CollapsingToolbarLayout) bindings[5];
        setRootTag(root);
        synchronized (this) {
                // 0x10 is in both masks 0x14 and 0x13, so the first pass sets the list adapter and
                // both visibilities.
                this.dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }


    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 6:
                setLoading((Boolean) variable);
                return true;
            case 13:
                setViewModel((PoiRecordViewModel) variable);
                return true;
        }
        return false;
    }
    
    public final void setLoading(Boolean Loading) {
        this.loading = Loading;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    
    public final void setViewModel(PoiRecordViewModel ViewModel) {
        // Observation in slot 0 moves to the new model before it is stored.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel(fieldId);
            case 1 :
                return onChangeViewModelDetails(fieldId);
        }
        return false;
    }
    /**
     * Any change of the model (fieldId 0) marks 0x1, so the next pass re-reads details and resets
     * the list adapter.
     */
    private boolean onChangeViewModel(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * A change to the details collection marks 0x2, so the same collection is handed to
     * setListAdapter again.
     */
    private boolean onChangeViewModelDetails(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean loading = this.loading;
        PoiRecordViewModel viewModel = this.viewModel;
        int mapAndFabVisibility;
        // Runs on a loading change or a full rebind; otherwise the visibility stays VISIBLE and is
        // not applied.
        if ((dirtyFlags & 0x14L) != 0) {
            if ((dirtyFlags & 0x14L) != 0) {
                if (loading != null && loading) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if (loading != null) {
                // true hides both the fab and the map and false shows them; null keeps them
                // visible.
                mapAndFabVisibility = loading ? View.GONE : View.VISIBLE;
            } else {
                mapAndFabVisibility = View.VISIBLE;
            }
        } else {
            mapAndFabVisibility = View.VISIBLE;
        }
        ObservableArrayList<Map<String, ?>> viewModelDetails;
        // Runs on a model change, a details change or a full rebind; a null model passes null both
        // to the registration and to setListAdapter.
        if ((dirtyFlags & 0x13L) != 0) {
            viewModelDetails = viewModel != null ? viewModel.details : null;
            // Observe the details collection as local field 1.
            updateRegistration(1, viewModelDetails);
        } else {
            viewModelDetails = null;
        }
        if ((dirtyFlags & 0x13L) != 0) {
            PoiViewActivity.setListAdapter(detailsList, viewModelDetails);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            fab.setVisibility(mapAndFabVisibility);
            mapView.setVisibility(mapAndFabVisibility);
        }
    }

    public static ActivityPoiViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws with the actual tag when the root does not carry this layout's marker.
        if (!"layout/activity_poi_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPoiViewBinding(bindingComponent, view);
    }

}
