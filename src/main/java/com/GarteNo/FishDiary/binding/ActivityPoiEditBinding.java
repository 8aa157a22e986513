/*
 * Connects the POI edit screen's views to a PoiRecordViewModel, a name error, a description error
 * and a loading flag. Setters and observable-change callbacks only set bits in dirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and pushes
 * into the views only the values whose bits are set. The view model and its observable fields are
 * registered in local slots 0 to 6, so their changes come back through onFieldChange. Instances
 * come only from bind, which checks the root's tag before the constructor maps the view tree.
 */
package com.GarteNo.FishDiary.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;
import com.kb.android.binding.BindingAdapters;
import com.kb.android.binding.RadioGroupListener;
import com.kb.android.binding.ObservableInteger;
import com.kb.android.binding.ObservableString;
import com.kb.android.binding.ResourceIds;

/**
 * Binds activity_poi_edit to a PoiRecordViewModel, two error strings and a loading flag. Dirty
 * bits: 0x1 type, 0x2 description, 0x4 phone, 0x8 web, 0x10 viewModel, 0x20 email, 0x40 name, 0x80
 * nameError, 0x100 descriptionError, 0x200 loading, 0x400 view model property 9, 0x800 full rebind.
 * Bits from 0x1000 up are set only on the local copy inside executeBindings.
 */
public final class ActivityPoiEditBinding extends ViewDataBinding {

    public final AppBarLayout appBar;
    public final Button locationButton;
    public final DrawerLayout drawerLayout;
    public final FloatingActionButton saveFab;
    private final TextInputEditText phoneEdit;
    private final RadioGroup typeGroup;
    private final TextInputLayout descriptionLayout;
    private final TextInputEditText nameEdit;
    private final TextInputLayout nameLayout;
    private final TextInputEditText descriptionEdit;
    private final TextInputEditText webEdit;
    private final TextInputEditText emailEdit;
    public final ProgressBar progressBar;
    public final FrameLayout adMobContainer;
    public final CoordinatorLayout coordinatorLayout;
    public final Toolbar toolbar;
    private String descriptionError;
    private String nameError;
    private Boolean loading;
    public PoiRecordViewModel viewModel;
    /**
     * Starts with every bit set, but the constructor replaces it with 0x800 before the first
     * rebind; every read and write of it happens inside synchronized (this).
     */
    private long dirtyFlags = -1;

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Gives views that have an id but no binding tag their slots 12 to 15 in the bindings array,
     * after the tagged views in slots 0 to 11.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.appbar, 12);
        viewsWithIds.put(R.id.toolbar, 13);
        viewsWithIds.put(R.id.snackbarPosition, 14);
        viewsWithIds.put(R.id.adMob, 15);
    }

    @SuppressWarnings("unchecked")
    private ActivityPoiEditBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the number of observable slots; local field ids 0 to 6 used by onFieldChange and
        // updateRegistration must stay below it.
        super(bindingComponent, root, 7);
        // mapBindings returns 16 entries, one per slot; once a tagged view is stored, its tag is
        // set to null.
        Object[] bindings = mapBindings(bindingComponent, root, 16, includes, viewsWithIds);
        this.adMobContainer = (FrameLayout) bindings[15];
        this.appBar = (AppBarLayout) bindings[12];
        this.locationButton = (Button) bindings[2];
        this.locationButton.setTag(null);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.saveFab = (FloatingActionButton) bindings[11];
        this.saveFab.setTag(null);
        this.phoneEdit = (TextInputEditText) bindings[10];
        this.phoneEdit.setTag(null);
        this.typeGroup = (RadioGroup) bindings[3];
        this.typeGroup.setTag(null);
        this.descriptionLayout = (TextInputLayout) bindings[4];
        this.descriptionLayout.setTag(null);
        this.nameEdit = (TextInputEditText) bindings[5];
        this.nameEdit.setTag(null);
        this.nameLayout = (TextInputLayout) bindings[6];
        this.nameLayout.setTag(null);
        this.descriptionEdit = (TextInputEditText) bindings[7];
        this.descriptionEdit.setTag(null);
        this.webEdit = (TextInputEditText) bindings[8];
        this.webEdit.setTag(null);
        this.emailEdit = (TextInputEditText) bindings[9];
        this.emailEdit.setTag(null);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[14];
        this.toolbar = (Toolbar) bindings[13];
        // Attaches this binding to the root view so it can be looked up from the root later.
        setRootTag(root);
        synchronized (this) {
                // A full rebind makes the first executeBindings pass update every view, including
                // the hints, which depend on 0x800 alone.
                this.dirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including bits from a change that arrived after the last pass, means
            // work is still pending.
            return dirtyFlags != 0;
        }
    }


    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 4:
                setNameError((String) variable);
                return true;
            case 5:
                setDescriptionError((String) variable);
                return true;
            case 7:
                setLoading((Boolean) variable);
                return true;
            case 13:
                setViewModel((PoiRecordViewModel) variable);
                return true;
        }
        return false;
    }
    
    /**
     * Stores the value before marking 0x80, so a pass started by this rebind request reads the new
     * error; the other setters keep the same order.
     */
    public final void setNameError(String NameError) {
        this.nameError = NameError;
        synchronized (this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    
    public final void setDescriptionError(String DescriptionError) {
        this.descriptionError = DescriptionError;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    
    /**
     * Moves observation in slot 4 to the new model before storing it, so property changes from the
     * new model, not the old one, reach onChangeViewModel.
     */
    public final void setViewModel(PoiRecordViewModel ViewModel) {
        updateRegistration(4, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    
    public final void setLoading(Boolean Loading) {
        this.loading = Loading;
        synchronized (this) {
            dirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeType(fieldId);
            case 1 :
                return onChangeDescription(fieldId);
            case 2 :
                return onChangePhone(fieldId);
            case 3 :
                return onChangeWeb(fieldId);
            case 4 :
                return onChangeViewModel(fieldId);
            case 5 :
                return onChangeEmail(fieldId);
            case 6 :
                return onChangeName(fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the observable's value, is acted on; the same holds for the
     * other single-field handlers below.
     */
    private boolean onChangeType(int fieldId) {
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
    private boolean onChangeDescription(int fieldId) {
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
    private boolean onChangePhone(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWeb(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * fieldId 0 marks 0x10, which re-reads every field of the model; fieldId 9 marks only 0x400,
     * which is only in mask 0xc10, so just hasLocation and the location button text are recomputed
     * while the text fields are left alone.
     */
    private boolean onChangeViewModel(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
            
            case 9: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x400L;
                }
                return true;
            
            }
        }
        return false;
    }
    private boolean onChangeEmail(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeName(int fieldId) {
        switch (fieldId) {
            case 0: 
            {
                synchronized(this) {
                        dirtyFlags |= 0x40L;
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
        boolean nameErrorEnabled = false;
        ObservableInteger viewModelType = null;
        ObservableString viewModelDescription = null;
        ObservableString viewModelPhone = null;
        // Reads the variables into locals once, so the whole pass works from one set of values.
        String nameError = this.nameError;
        String descriptionError = this.descriptionError;
        ObservableString viewModelWeb = null;
        int saveFabVisibility = 0;
        boolean nameErrorIsNull = false;
        PoiRecordViewModel viewModel = this.viewModel;
        Boolean loading = this.loading;
        ObservableString viewModelEmail = null;
        ObservableString viewModelName = null;
        int progressBarVisibility = 0;
        boolean hasLocation = false;
        boolean descriptionErrorIsNull = false;
        // Runs on a name error change or a full rebind; whether the error is null is kept for the
        // empty check further down.
        if ((dirtyFlags & 0x880L) != 0) {
            nameErrorIsNull = nameError == null;
            if ((dirtyFlags & 0x880L) != 0) {
                if (nameErrorIsNull) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
        }
        if ((dirtyFlags & 0x900L) != 0) {
            descriptionErrorIsNull = descriptionError == null;
            if ((dirtyFlags & 0x900L) != 0) {
                if (descriptionErrorIsNull) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
        }
        // Covers every view-model dependency; each inner block re-reads one observable from the
        // current model and re-registers it in its slot, so after a model swap the new model's
        // fields are observed; with a null model each slot gets null.
        if ((dirtyFlags & 0xc7fL) != 0) {
            if ((dirtyFlags & 0x811L) != 0) {
                if (viewModel != null) {
                    viewModelType = viewModel.type;
                }
                updateRegistration(0, viewModelType);
            }
            if ((dirtyFlags & 0x812L) != 0) {
                if (viewModel != null) {
                    viewModelDescription = viewModel.description;
                }
                updateRegistration(1, viewModelDescription);
            }
            if ((dirtyFlags & 0x814L) != 0) {
                if (viewModel != null) {
                    viewModelPhone = viewModel.phone;
                }
                updateRegistration(2, viewModelPhone);
            }
            if ((dirtyFlags & 0x818L) != 0) {
                if (viewModel != null) {
                    viewModelWeb = viewModel.web;
                }
                updateRegistration(3, viewModelWeb);
            }
            if ((dirtyFlags & 0x830L) != 0) {
                if (viewModel != null) {
                    viewModelEmail = viewModel.email;
                }
                updateRegistration(5, viewModelEmail);
            }
            if ((dirtyFlags & 0x850L) != 0) {
                if (viewModel != null) {
                    viewModelName = viewModel.name;
                }
                updateRegistration(6, viewModelName);
            }
            // With a null model hasLocation stays false, so the button falls back to the resource
            // text.
            if ((dirtyFlags & 0xc10L) != 0) {
                if (viewModel != null) {
                    hasLocation = viewModel.hasLocation();
                }
                if ((dirtyFlags & 0xc10L) != 0) {
                    if (hasLocation) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            }
        }
        if ((dirtyFlags & 0xa00L) != 0) {
            if ((dirtyFlags & 0xa00L) != 0) {
                if (loading != null && loading) {
                    dirtyFlags |= 0x80000L | 0x200000L;
                } else {
                    dirtyFlags |= 0x40000L | 0x100000L;
                }
            }
            // When loading is null both visibilities keep their initial 0, which is View.VISIBLE,
            // so the save button and the progress bar show together.
            if (loading != null) {
                // While loading, the save button is hidden and the progress bar is shown.
                saveFabVisibility = loading ? View.GONE : View.VISIBLE;
                progressBarVisibility = loading ? View.VISIBLE : View.GONE;
            }
        }
        // Checks the length only for a non-null error (bit 0x4000); for example "" gives empty
        // true and "Required" gives false, and the null case is handled below.
        boolean nameErrorEmpty = (dirtyFlags & 0x4000L) != 0
                && (nameError != null ? nameError.length() : 0) == 0;
        boolean descriptionErrorEmpty = (dirtyFlags & 0x400000L) != 0
                && (descriptionError != null ? descriptionError.length() : 0) == 0;
        // getLocationFormatted is called only when hasLocation was true and the model is non-null.
        String locationFormatted = (dirtyFlags & 0x20000L) != 0 && viewModel != null
                ? viewModel.getLocationFormatted() : null;
        // A null error counts as empty, so both null and "" leave the name error disabled.
        if ((dirtyFlags & 0x880L) != 0) {
            if (nameErrorIsNull) {
                nameErrorEmpty = true;
            }
            if ((dirtyFlags & 0x880L) != 0) {
                if (nameErrorEmpty) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            nameErrorEnabled = !nameErrorEmpty;
        }
        // Example: hasLocation true shows the formatted location, false shows the
        // text_map_set_location string; the null branch is never applied because setText below
        // checks the same mask.
        String locationButtonText = (dirtyFlags & 0xc10L) != 0
                ? hasLocation ? locationFormatted : locationButton.getResources().getString(R.string.text_map_set_location)
                : null;
        boolean descriptionErrorEnabled;
        // Same rule as the name error: null or "" disables the description error, any other text
        // enables it.
        if ((dirtyFlags & 0x900L) != 0) {
            if (descriptionErrorIsNull) {
                descriptionErrorEmpty = true;
            }
            if ((dirtyFlags & 0x900L) != 0) {
                if (descriptionErrorEmpty) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            descriptionErrorEnabled = !descriptionErrorEmpty;
        } else {
            descriptionErrorEnabled = false;
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            TextViewBindingAdapter.setText(locationButton, locationButtonText);
        }
        if ((dirtyFlags & 0xa00L) != 0) {
            saveFab.setVisibility(saveFabVisibility);
            progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x814L) != 0) {
            BindingAdapters.bindText(phoneEdit, viewModelPhone);
        }
        // The Pair kept under the bound_observable tag holds the observable and the listener now
        // attached to the group.
        if ((dirtyFlags & 0x811L) != 0) {
            RadioGroup group = this.typeGroup;
            Pair pair = null;
            if (group.getTag(ResourceIds.ViewIds.bound_observable) instanceof Pair) {
                pair = (Pair) group.getTag(ResourceIds.ViewIds.bound_observable);
            }
            // Attach a new listener only when the bound observable has changed.
            if (pair == null || pair.first != viewModelType) {
                RadioGroupListener listener = new RadioGroupListener(viewModelType);
                group.setTag(ResourceIds.ViewIds.bound_observable, new Pair(viewModelType, listener));
                group.setOnCheckedChangeListener(listener);
            }
            if (viewModelType != null) {
                // Type values start at 1, child indices at 0.
                RadioButton typeButton = (RadioButton) group.getChildAt(viewModelType.getValue().intValue() - 1);
                if (typeButton == null) {
                    for (int index = 0; index < group.getChildCount(); index++) {
                        ((RadioButton) group.getChildAt(index)).setChecked(false);
                    }
                } else if (!typeButton.isChecked()) {
                    // Only a button that is not already checked is changed.
                    typeButton.setChecked(true);
                }
            }
        }
        if ((dirtyFlags & 0x900L) != 0) {
            // The error text is set before the error display is turned on or off.
            descriptionLayout.setError(descriptionError);
            descriptionLayout.setErrorEnabled(descriptionErrorEnabled);
        }
        if ((dirtyFlags & 0x800L) != 0) {
            // Set only on a full rebind, since the hints depend on no variable; each is the
            // resource text followed by "*".
            nameEdit.setHint(nameEdit.getResources().getString(R.string.text_name) + "*");
            descriptionEdit.setHint(descriptionEdit.getResources().getString(R.string.text_description) + "*");
        }
        if ((dirtyFlags & 0x850L) != 0) {
            BindingAdapters.bindText(nameEdit, viewModelName);
        }
        if ((dirtyFlags & 0x880L) != 0) {
            nameLayout.setError(nameError);
            nameLayout.setErrorEnabled(nameErrorEnabled);
        }
        if ((dirtyFlags & 0x812L) != 0) {
            BindingAdapters.bindText(descriptionEdit, viewModelDescription);
        }
        if ((dirtyFlags & 0x818L) != 0) {
            BindingAdapters.bindText(webEdit, viewModelWeb);
        }
        if ((dirtyFlags & 0x830L) != 0) {
            BindingAdapters.bindText(emailEdit, viewModelEmail);
        }
    }

    public static ActivityPoiEditBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, throwing with the actual tag
        // before any mapping is done.
        if (!"layout/activity_poi_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPoiEditBinding(bindingComponent, view);
    }

}
