/*
 * Binds the views of one fishing-entry layout to a FishingEntryModel and to two unit strings, and
 * rebinds only the views whose inputs changed. bind checks the root tag and builds the binding,
 * which captures the views and marks a full rebind. setItem, setLengthUnit and setWeightUnit store
 * a value, set its dirty bit and request a rebind. Observable fields of the item sit in listener
 * slots 0 to 31, with slot 23 holding the item itself, and onFieldChange turns each change into
 * the bit with the same number, or into bits 35 to 42 for single item properties. executeBindings
 * takes and clears mDirtyFlags under the lock, rereads each value whose mask is hit, moves the
 * listener registrations to the current item's observables and writes only the views whose masks
 * are hit; bit 43 is in every view's mask, so a full rebind touches every bound view.
 */
package com.GarteNo.FishDiary.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.FishingEntryModel;
import com.kb.android.binding.BindingAdapters;
import com.kb.android.binding.ObservableInteger;
import com.kb.android.binding.ObservableString;
import com.kb.android.toolkit.location.CoordinateFormatter;
import com.kb.android.toolkit.widgets.SeekBarPanel;

import java.text.DateFormat;

public final class ActivityItemBinding extends ViewDataBinding {

    /**
     * The layout has no included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have no binding expression to their slot in the mapBindings
     * array; the static block fills it with slots 37 to 42.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * adMob, fab, imagesScrollView, imagesScrollViewBody, record and snackbarPosition are found by
     * id, never written by executeBindings and keep their tags; drawerLayout is slot 0, the root,
     * whose tag setRootTag replaces.
     */
    public final FrameLayout adMob;
    private final Button mapButton;
    public final DrawerLayout drawerLayout;
    public final FloatingActionButton fab;
    public final SeekBarPanel humidityPanel;
    private final TextView pressureLabelText;
    private final TextInputEditText locationDepthInput;
    private final TextInputEditText commentsInput;
    public final HorizontalScrollView imagesScrollView;
    public final LinearLayout imagesScrollViewBody;
    public final ScrollView record;
    public final CoordinatorLayout snackbarPosition;

    private final TextView dateText;

    /**
     * Default handed to trophyWeightUnitSpinner and catchWeightUnitSpinner; setWeightUnit stores
     * it and marks bit 34, and executeBindings reads it once per pass into weightUnitSnapshot.
     */
    private String weightUnit;
    /**
     * Default handed to the three length-unit spinners; setLengthUnit stores it and marks bit 32,
     * and executeBindings reads it once per pass into lengthUnitSnapshot.
     */
    private String lengthUnit;
    private final TextInputEditText locationDescriptionInput;
    private final CheckBox shareLocationCheckBox;
    private final TextInputEditText catchFishInput;
    private final TextInputEditText fishToolInput;
    private final SeekBarPanel windStrengthPanel;
    private final SeekBarPanel pressurePanel;
    private final SeekBarPanel temperaturePanel;
    private final Spinner trophySizeUnitSpinner;
    private final Spinner fishDepthUnitSpinner;
    private final RelativeLayout container;
    private final Spinner precipitationUnitSpinner;
    private final CheckBox shareImagesCheckBox;
    private final TextView temperatureLabelText;
    private final Spinner locationDepthUnitSpinner;
    private final TextInputEditText catchWeightInput;
    private final CheckBox shareCheckBox;
    private final SeekBarPanel cloudinessPanel;
    private final TextInputEditText waterStillnessInput;
    private final TextInputEditText fishDepthInput;
    private final Spinner catchWeightUnitSpinner;
    private final TextInputEditText fishFeedInput;
    private final SeekBarPanel waterTemperaturePanel;
    private final CheckBox shareMethodCheckBox;
    private final Spinner directionUnitSpinner;
    private final TextInputEditText fishBaitInput;
    private final TextInputEditText trophySizeInput;
    private final TextInputEditText trophyFishInput;
    private final Spinner trophyWeightUnitSpinner;
    private final TextInputEditText trophyWeightInput;
    private final TextInputEditText catchCountInput;
    /**
     * setItem is the path that registers the item in slot 23 and marks bit 23; a direct write to
     * this public field marks no bit, so no view rebinds for it until some other bit is set.
     */
    public com.GarteNo.FishDiary.data.FishingEntryModel item;

    /**
     * Pending rebind bits, read and written only inside synchronized(this): 0 to 31 are listener
     * slots, 32 is lengthUnit, 34 is weightUnit, 35 to 42 are single item properties, 43 is a full
     * rebind, and 44 and 45 are set only on executeBindings' local copy to pick the map text. It
     * starts as -1, every bit, and the constructor replaces it with bit 43.
     */
    private long mDirtyFlags = -1L;

    private ActivityItemBinding(DataBindingComponent bindingComponent, View view) {
        // 32 is the number of listener slots, matching cases 0 to 31 in onFieldChange and the
        // updateRegistration calls in executeBindings.
        super(bindingComponent, view, 32);
        // 43 is the number of view slots, indexes 0 to 42; the bound views are found through their
        // layout tags and slots 37 to 42 through sViewsWithIds.
        Object[] objects = mapBindings(bindingComponent, view, 43, sIncludes, sViewsWithIds);
        this.adMob = (FrameLayout) objects[42];
        // Slot 0 is the root view passed in, the same view later handed to setRootTag.
        this.drawerLayout = (DrawerLayout) objects[0];
        this.fab = (FloatingActionButton) objects[41];
        this.humidityPanel = (SeekBarPanel) objects[26];
        // Each bound view's tag served only to let mapBindings find its slot, so it is cleared
        // once the view is captured.
        this.humidityPanel.setTag(null);
        this.imagesScrollView = (HorizontalScrollView) objects[38];
        this.imagesScrollViewBody = (LinearLayout) objects[39];
        // The container is captured and its tag cleared like the bound views, but no mask in
        // executeBindings writes to it.
        container = (RelativeLayout) objects[1];
        this.container.setTag(null);
        this.catchCountInput = (TextInputEditText) objects[10];
        this.catchCountInput.setTag(null);
        this.trophyFishInput = (TextInputEditText) objects[11];
        this.trophyFishInput.setTag(null);
        this.trophyWeightInput = (TextInputEditText) objects[12];
        this.trophyWeightInput.setTag(null);
        this.trophyWeightUnitSpinner = (Spinner) objects[13];
        this.trophyWeightUnitSpinner.setTag(null);
        this.trophySizeInput = (TextInputEditText) objects[14];
        this.trophySizeInput.setTag(null);
        this.trophySizeUnitSpinner = (Spinner) objects[15];
        this.trophySizeUnitSpinner.setTag(null);
        this.fishToolInput = (TextInputEditText) objects[16];
        this.fishToolInput.setTag(null);
        this.fishBaitInput = (TextInputEditText) objects[17];
        this.fishBaitInput.setTag(null);
        this.fishFeedInput = (TextInputEditText) objects[18];
        this.fishFeedInput.setTag(null);
        this.fishDepthInput = (TextInputEditText) objects[19];
        this.fishDepthInput.setTag(null);
        this.dateText = (TextView) objects[2];
        this.dateText.setTag(null);
        this.fishDepthUnitSpinner = (Spinner) objects[20];
        this.fishDepthUnitSpinner.setTag(null);
        this.commentsInput = (TextInputEditText) objects[21];
        this.commentsInput.setTag(null);
        this.temperatureLabelText = (TextView) objects[22];
        this.temperatureLabelText.setTag(null);
        this.temperaturePanel = (SeekBarPanel) objects[23];
        this.temperaturePanel.setTag(null);
        this.pressureLabelText = (TextView) objects[24];
        this.pressureLabelText.setTag(null);
        this.pressurePanel = (SeekBarPanel) objects[25];
        this.pressurePanel.setTag(null);
        this.cloudinessPanel = (SeekBarPanel) objects[27];
        this.cloudinessPanel.setTag(null);
        this.precipitationUnitSpinner = (Spinner) objects[28];
        this.precipitationUnitSpinner.setTag(null);
        this.directionUnitSpinner = (Spinner) objects[29];
        this.directionUnitSpinner.setTag(null);
        this.mapButton = (Button) objects[3];
        this.mapButton.setTag(null);
        this.windStrengthPanel = (SeekBarPanel) objects[30];
        this.windStrengthPanel.setTag(null);
        this.waterTemperaturePanel = (SeekBarPanel) objects[31];
        this.waterTemperaturePanel.setTag(null);
        this.waterStillnessInput = (TextInputEditText) objects[32];
        this.waterStillnessInput.setTag(null);
        this.shareCheckBox = (CheckBox) objects[33];
        this.shareCheckBox.setTag(null);
        this.shareLocationCheckBox = (CheckBox) objects[34];
        this.shareLocationCheckBox.setTag(null);
        this.shareMethodCheckBox = (CheckBox) objects[35];
        this.shareMethodCheckBox.setTag(null);
        this.shareImagesCheckBox = (CheckBox) objects[36];
        this.shareImagesCheckBox.setTag(null);
        this.locationDescriptionInput = (TextInputEditText) objects[4];
        this.locationDescriptionInput.setTag(null);
        this.locationDepthInput = (TextInputEditText) objects[5];
        this.locationDepthInput.setTag(null);
        this.locationDepthUnitSpinner = (Spinner) objects[6];
        this.locationDepthUnitSpinner.setTag(null);
        this.catchFishInput = (TextInputEditText) objects[7];
        this.catchFishInput.setTag(null);
        this.catchWeightInput = (TextInputEditText) objects[8];
        this.catchWeightInput.setTag(null);
        this.catchWeightUnitSpinner = (Spinner) objects[9];
        this.catchWeightUnitSpinner.setTag(null);
        this.record = (ScrollView) objects[37];
        this.snackbarPosition = (CoordinatorLayout) objects[40];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(view);
        synchronized (this) {
            // Bit 43 alone is enough for a first full pass because it is part of every view's mask
            // and of the outer test in executeBindings.
            this.mDirtyFlags = 8796093022208L;
        }
        // Schedules a pass of executeBindings; nothing is written to the views during construction
        // itself.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True after construction, after invalidateAll and after any setter or observed change
            // until executeBindings clears the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags: bit 43 already forces every value to be reread
            // and every view to be written, so the narrower bits add nothing.
            this.mDirtyFlags = 8796093022208L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variable ids are 2 for lengthUnit, 3 for weightUnit and 13 for item; an argument of
        // the wrong type throws ClassCastException at the cast.
        switch (variableId) {
            case 2:
                setLengthUnit((String) variable);
                return true;
            case 3:
                setWeightUnit((String) variable);
                return true;
            case 13:
                setItem((FishingEntryModel) variable);
                return true;
        }
        // An unknown id returns false and leaves the binding unchanged, so the caller can tell
        // that this layout has no such variable.
        return false;
    }

    /**
     * Bit 32 is in the masks of trophySizeUnitSpinner, fishDepthUnitSpinner and
     * locationDepthUnitSpinner. All three take this value as their default, so all three rebind.
     */
    public void setLengthUnit(String LengthUnit) {
        // The field is only read by executeBindings, so the new unit reaches the spinners on the
        // next pass, not here.
        this.lengthUnit = LengthUnit;
        synchronized (this) {
            // 4294967296 is 2^32, bit 32 of the dirty flags.
            this.mDirtyFlags |= 4294967296L;
        }
        // Notifies listeners on this binding that property 2, the length unit, changed; the views
        // themselves update through the rebind requested next.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setItem(com.GarteNo.FishDiary.data.FishingEntryModel Item) {
        // Registers the item in slot 23 before the field is assigned, so property changes of the
        // new item reach onChangeField23 and the previous item's listener is dropped; a null item
        // only drops it.
        updateRegistration(23, Item);
        this.item = Item;
        synchronized (this) {
            // 8388608 is 2^23; every view's mask contains bit 23, so a new item rereads every
            // value and moves every slot registration to its observables.
            this.mDirtyFlags |= 8388608L;
        }
        // Property 13 is the item, matching case 13 in setVariable.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Bit 34 rebinds trophyWeightUnitSpinner and catchWeightUnitSpinner, which take this value as
     * their default.
     */
    public void setWeightUnit(String WeightUnit) {
        this.weightUnit = WeightUnit;
        synchronized (this) {
            // 17179869184 is 2^34, bit 34 of the dirty flags.
            this.mDirtyFlags |= 17179869184L;
        }
        // Property 3 is the weight unit, matching case 3 in setVariable.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        // localFieldId is the slot given to updateRegistration; returning true asks the base class
        // for a rebind, while false, including the default for unknown slots, lets the event pass
        // without one.
        switch (localFieldId) {
            case 0:
                result = onChangeField0(fieldId);
                break;
            case 1:
                result = onChangeField1(fieldId);
                break;
            case 2:
                result = onChangeField2(fieldId);
                break;
            case 3:
                result = onChangeField3(fieldId);
                break;
            case 4:
                result = onChangeField4(fieldId);
                break;
            case 5:
                result = onChangeField5(fieldId);
                break;
            case 6:
                result = onChangeField6(fieldId);
                break;
            case 7:
                result = onChangeField7(fieldId);
                break;
            case 8:
                result = onChangeField8(fieldId);
                break;
            case 9:
                result = onChangeField9(fieldId);
                break;
            case 10:
                result = onChangeField10(fieldId);
                break;
            case 11:
                result = onChangeField11(fieldId);
                break;
            case 12:
                result = onChangeField12(fieldId);
                break;
            case 13:
                result = onChangeField13(fieldId);
                break;
            case 14:
                result = onChangeField14(fieldId);
                break;
            case 15:
                result = onChangeField15(fieldId);
                break;
            case 16:
                result = onChangeField16(fieldId);
                break;
            case 17:
                result = onChangeField17(fieldId);
                break;
            case 18:
                result = onChangeField18(fieldId);
                break;
            case 19:
                result = onChangeField19(fieldId);
                break;
            case 20:
                result = onChangeField20(fieldId);
                break;
            case 21:
                result = onChangeField21(fieldId);
                break;
            case 22:
                result = onChangeField22(fieldId);
                break;
            case 23:
                result = onChangeField23(fieldId);
                break;
            case 24:
                result = onChangeField24(fieldId);
                break;
            case 25:
                result = onChangeField25(fieldId);
                break;
            case 26:
                result = onChangeField26(fieldId);
                break;
            case 27:
                result = onChangeField27(fieldId);
                break;
            case 28:
                result = onChangeField28(fieldId);
                break;
            case 29:
                result = onChangeField29(fieldId);
                break;
            case 30:
                result = onChangeField30(fieldId);
                break;
            case 31:
                result = onChangeField31(fieldId);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Slot 0 holds item.shareImages, registered in executeBindings. fieldId 0 is the catch-all
     * change id of an observable; it ORs bit 0, which besides bits 23 and 43 only the
     * shareImagesCheckBox mask tests. Any other fieldId returns false and schedules nothing; the
     * same pattern holds for every slot but 23.
     */
    private boolean onChangeField0(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 1 holds item.comments; bit 1 rebinds commentsInput.
     */
    private boolean onChangeField1(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 2 holds item.catchWeight; bit 2 rebinds catchWeightInput.
     */
    private boolean onChangeField2(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 3 holds item.trophyWeight; bit 3 rebinds trophyWeightInput.
     */
    private boolean onChangeField3(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 4 holds item.trophySizeUnit; bit 4 rebinds trophySizeUnitSpinner, whose mask also takes
     * bit 32 for the length default.
     */
    private boolean onChangeField4(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 5 holds item.locationDescription; bit 5 rebinds locationDescriptionInput.
     */
    private boolean onChangeField5(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 6 holds item.trophyWeightUnit; bit 6 rebinds trophyWeightUnitSpinner, whose mask also
     * takes bit 34 for the weight default.
     */
    private boolean onChangeField6(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 64;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 7 holds item.cloudiness; bit 7 rebinds cloudinessPanel.
     */
    private boolean onChangeField7(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 128;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 8 holds item.windStrength; bit 8 rebinds windStrengthPanel.
     */
    private boolean onChangeField8(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 256;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 9 holds item.fishDepth; bit 9 rebinds fishDepthInput.
     */
    private boolean onChangeField9(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 512;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 10 holds item.locationDepthUnit; bit 10 rebinds locationDepthUnitSpinner together with
     * bit 32.
     */
    private boolean onChangeField10(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1024;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 11 holds item.precipitation; bit 11 rebinds precipitationUnitSpinner.
     */
    private boolean onChangeField11(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2048;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 12 holds item.waterStillness; bit 12 rebinds waterStillnessInput.
     */
    private boolean onChangeField12(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4096;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 13 holds item.fishTool; bit 13 rebinds fishToolInput.
     */
    private boolean onChangeField13(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 8192;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 14 holds item.fishFeed; bit 14 rebinds fishFeedInput.
     */
    private boolean onChangeField14(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16384;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 15 holds item.windDirection; bit 15 rebinds directionUnitSpinner.
     */
    private boolean onChangeField15(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 32768;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 16 holds item.shareLocation; bit 16 rebinds shareLocationCheckBox.
     */
    private boolean onChangeField16(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 65536;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 17 holds item.waterTemperature; bit 17 rebinds waterTemperaturePanel.
     */
    private boolean onChangeField17(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 131072;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 18 holds item.fishDepthUnit; bit 18 rebinds fishDepthUnitSpinner together with bit 32.
     */
    private boolean onChangeField18(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 262144;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 19 holds item.trophySize; bit 19 rebinds trophySizeInput.
     */
    private boolean onChangeField19(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 524288;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 20 holds item.catchCount; bit 20 rebinds catchCountInput.
     */
    private boolean onChangeField20(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1048576;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 21 holds item.humidity; bit 21 rebinds humidityPanel.
     */
    private boolean onChangeField21(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2097152;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 22 holds item.pressure; bit 22 rebinds pressurePanel but not its range limits, which
     * follow bits 41 and 42.
     */
    private boolean onChangeField22(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4194304;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Item slot. fieldId 0 marks the whole item (bit 23). Each listed property id sets one
     * narrower bit so only its dependants rebind: 1 date (bit 35), 9 map button (bit 36), 16
     * temperature label (bit 37), 14 temperature max (bit 38), 15 temperature min (bit 39), 12
     * pressure label (bit 40), 10 pressure max (bit 41), 11 pressure min (bit 42). Any other id
     * returns false and schedules nothing.
     */
    private boolean onChangeField23(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Same bit as setItem, so a catch-all notification from the item costs as much
                    // as setting a new item: every slot is re-registered and every view written.
                    this.mDirtyFlags |= 8388608L;
                }
                return true;
            case 1:
                synchronized (this) {
                    this.mDirtyFlags |= 34359738368L;
                }
                return true;
            case 9:
                synchronized (this) {
                    this.mDirtyFlags |= 68719476736L;
                }
                return true;
            case 10:
                synchronized (this) {
                    this.mDirtyFlags |= 2199023255552L;
                }
                return true;
            case 11:
                synchronized (this) {
                    this.mDirtyFlags |= 4398046511104L;
                }
                return true;
            case 12:
                synchronized (this) {
                    this.mDirtyFlags |= 1099511627776L;
                }
                return true;
            case 14:
                synchronized (this) {
                    this.mDirtyFlags |= 274877906944L;
                }
                return true;
            case 15:
                synchronized (this) {
                    this.mDirtyFlags |= 549755813888L;
                }
                return true;
            case 16:
                synchronized (this) {
                    this.mDirtyFlags |= 137438953472L;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 24 holds item.locationDepth; bit 24 rebinds locationDepthInput.
     */
    private boolean onChangeField24(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 16777216;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 25 holds item.trophyFish; bit 25 rebinds trophyFishInput.
     */
    private boolean onChangeField25(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 33554432;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 26 holds item.temperature; bit 26 rebinds temperaturePanel's level only, not its limits
     * on bits 38 and 39.
     */
    private boolean onChangeField26(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 67108864;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 27 holds item.catchWeightUnit; bit 27 rebinds catchWeightUnitSpinner together with bit
     * 34.
     */
    private boolean onChangeField27(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 134217728;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 28 holds item.catchFish; bit 28 rebinds catchFishInput.
     */
    private boolean onChangeField28(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 268435456;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 29 holds item.share; bit 29 rebinds shareCheckBox.
     */
    private boolean onChangeField29(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 536870912;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 30 holds item.shareMethod; bit 30 rebinds shareMethodCheckBox.
     */
    private boolean onChangeField30(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1073741824;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 31 holds item.fishBait; bit 31 rebinds fishBaitInput. The constant needs its L:
     * 2147483648 does not fit an int, and the int 0x80000000 is negative and would sign-extend
     * when ORed into the long, setting bits 31 to 63.
     */
    private boolean onChangeField31(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2147483648L;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking the flags and zeroing them in one locked step means a change that arrives while
        // the views are being written sets fresh bits and leads to another pass instead of being
        // lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Locals declared with null keep null when their mask misses; the same mask guards the
        // matching view write further down, so a null left that way is never written to a view.
        ObservableInteger itemShareImages = null;
        ObservableString itemWindStrength = null;
        ObservableString itemFishDepth = null;
        ObservableString itemLocationDepthUnit = null;
        ObservableString precipitationUnit = null;
        ObservableString itemWaterStillness = null;
        ObservableString itemFishTool = null;
        ObservableString itemFishFeed = null;
        ObservableString directionUnit = null;
        ObservableInteger itemShareLocation = null;
        ObservableString itemWaterTemperature = null;
        ObservableString itemFishDepthUnit = null;
        ObservableString itemTrophySize = null;
        ObservableString itemCatchCount = null;
        ObservableString itemHumidity = null;
        ObservableString itemPressure = null;
        // Both unit strings and the item are read once, so every value in this pass comes from the
        // same item and the same defaults even if a setter runs meanwhile.
        String lengthUnitSnapshot = this.lengthUnit;
        FishingEntryModel item = this.item;
        ObservableString itemLocationDepth = null;
        ObservableString itemTrophyFish = null;
        ObservableString itemTemperature = null;
        ObservableString itemCatchWeightUnit = null;
        ObservableString itemCatchFish = null;
        ObservableInteger itemShare = null;
        ObservableInteger itemShareMethod = null;
        String weightUnitSnapshot = this.weightUnit;
        ObservableString itemFishBait = null;
        // These locals have no initializer, so every path must assign them before use; that is why
        // each has an else branch here and the outer else below assigns them all.
        String itemPressureRangeMin;
        String date;
        String itemTemperatureRangeMin;
        String itemTemperatureRangeMax;
        String temperatureLabelTextValue;
        String pressureLabelTextValue;
        boolean currentLocationAvailable;
        ObservableString itemCloudiness;
        ObservableString itemTrophySizeUnit;
        String itemPressureRangeMax;
        ObservableString itemTrophyWeight;
        ObservableString itemCatchWeight;
        ObservableString itemComments;
        ObservableString itemTrophyWeightUnit;
        ObservableString itemLocationDescription;
        // 0xffdffffffff covers bits 0 to 43 except bit 33, which no method here sets; if none of
        // them is set, no value is read from the item and only the map text logic below runs, with
        // its mask missed.
        if ((0xffdffffffffL & dirtyFlags) != 0L) {
            // Each per-field mask is bit 43 | bit 23 | the field's own bit, e.g. 0x80000800001 =
            // 2^43 + 2^23 + 2^0 for shareImages. So a full rebind, a new item or a change to that one
            // observable rereads it. Re-registering the slot moves the listener to the current
            // item's observable; with a null item, null is registered, which drops the old
            // listener.
            if ((0x80000800001L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemShareImages = item.shareImages;
                }
                updateRegistration(0, itemShareImages);
            } else {
                itemShareImages = null;
            }
            if ((0x80000800002L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemComments = item.comments;
                } else {
                    itemComments = null;
                }
                updateRegistration(1, itemComments);
            } else {
                itemComments = null;
            }
            if ((0x80000800004L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemCatchWeight = item.catchWeight;
                } else {
                    itemCatchWeight = null;
                }
                updateRegistration(2, itemCatchWeight);
            } else {
                itemCatchWeight = null;
            }
            if ((0x80000800008L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTrophyWeight = item.trophyWeight;
                } else {
                    itemTrophyWeight = null;
                }
                updateRegistration(3, itemTrophyWeight);
            } else {
                itemTrophyWeight = null;
            }
            // Plain item values (pressure and temperature ranges, date and the label texts)
            // are not registered. They are reread only on bit 43, bit 23 or their own property bit
            // from onChangeField23.
            if ((0xa0000800000L & dirtyFlags) != 0L && item != null) {
                // A plain value read straight from the item, not an observable, so no slot is
                // registered for it.
                itemPressureRangeMax = item.pressureRangeMax;
            } else {
                itemPressureRangeMax = null;
            }
            if ((0x80100800010L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTrophySizeUnit = item.trophySizeUnit;
                } else {
                    itemTrophySizeUnit = null;
                }
                updateRegistration(4, itemTrophySizeUnit);
            } else {
                itemTrophySizeUnit = null;
            }
            if ((0x80000800020L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemLocationDescription = item.locationDescription;
                } else {
                    itemLocationDescription = null;
                }
                updateRegistration(5, itemLocationDescription);
            } else {
                itemLocationDescription = null;
            }
            if ((0x80400800040L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTrophyWeightUnit = item.trophyWeightUnit;
                } else {
                    itemTrophyWeightUnit = null;
                }
                updateRegistration(6, itemTrophyWeightUnit);
            } else {
                itemTrophyWeightUnit = null;
            }
            if ((0x80000800080L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemCloudiness = item.cloudiness;
                } else {
                    itemCloudiness = null;
                }
                updateRegistration(7, itemCloudiness);
            } else {
                itemCloudiness = null;
            }
            if ((0x80000800100L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemWindStrength = item.windStrength;
                } else {
                    itemWindStrength = null;
                }
                updateRegistration(8, itemWindStrength);
            }
            // Bit 42, or an item-wide change, rereads the pressure minimum; a null item yields
            // null.
            itemPressureRangeMin = (0xc0000800000L & dirtyFlags) != 0L && item != null ? item.pressureRangeMin : null;
            if ((0x80000800200L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemFishDepth = item.fishDepth;
                } else {
                    itemFishDepth = null;
                }
                updateRegistration(9, itemFishDepth);
            }
            if ((0x80100800400L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemLocationDepthUnit = item.locationDepthUnit;
                } else {
                    itemLocationDepthUnit = null;
                }
                updateRegistration(10, itemLocationDepthUnit);
            }
            // Formats the entry's date-time in the default locale's date and time style; with a
            // null item the text is null. The dateTime holder is not registered, so a new date
            // shows only after the item announces property 1 or an item-wide change.
            date = (0x80800800000L & dirtyFlags) != 0L && item != null
                    ? DateFormat.getDateTimeInstance().format(item.dateTime.get().getTime()) : null;
            if ((0x80000800800L & dirtyFlags) != 0L) {
                if (item != null) {
                    precipitationUnit = item.precipitation;
                } else {
                    precipitationUnit = null;
                }
                updateRegistration(11, precipitationUnit);
            }
            if ((0x80000801000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemWaterStillness = item.waterStillness;
                } else {
                    itemWaterStillness = null;
                }
                updateRegistration(12, itemWaterStillness);
            }
            // Bits 39 and 38 respectively; the two limits are reread separately so a change to one
            // leaves the other limit alone.
            itemTemperatureRangeMin = (0x88000800000L & dirtyFlags) != 0L && item != null ? item.temperatureRangeMin : null;
            itemTemperatureRangeMax = (0x84000800000L & dirtyFlags) != 0L && item != null ? item.temperatureRangeMax : null;
            if ((0x80000802000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemFishTool = item.fishTool;
                } else {
                    itemFishTool = null;
                }
                updateRegistration(13, itemFishTool);
            }
            if ((0x80000804000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemFishFeed = item.fishFeed;
                } else {
                    itemFishFeed = null;
                }
                updateRegistration(14, itemFishFeed);
            }
            if ((0x80000808000L & dirtyFlags) != 0L) {
                if (item != null) {
                    directionUnit = item.windDirection;
                } else {
                    directionUnit = null;
                }
                updateRegistration(15, directionUnit);
            }
            if ((0x80000810000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemShareLocation = item.shareLocation;
                } else {
                    itemShareLocation = null;
                }
                updateRegistration(16, itemShareLocation);
            }
            if ((0x80000820000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemWaterTemperature = item.waterTemperature;
                } else {
                    itemWaterTemperature = null;
                }
                updateRegistration(17, itemWaterTemperature);
            }
            if ((0x80100840000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemFishDepthUnit = item.fishDepthUnit;
                } else {
                    itemFishDepthUnit = null;
                }
                updateRegistration(18, itemFishDepthUnit);
            }
            if ((0x80000880000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTrophySize = item.trophySize;
                } else {
                    itemTrophySize = null;
                }
                updateRegistration(19, itemTrophySize);
            }
            if ((0x80000900000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemCatchCount = item.catchCount;
                } else {
                    itemCatchCount = null;
                }
                updateRegistration(20, itemCatchCount);
            }
            // Joins label and unit with a comma and a space: a label of Temperature and a unit of
            // C give "Temperature, C". The unit holder is not registered, so the label follows it
            // only when the item announces property 16 or an item-wide change.
            temperatureLabelTextValue = (0x82000800000L & dirtyFlags) != 0L && item != null
                    ? String.format("%s, %s", item.temperatureLabel, item.temperatureUnit.getValue()) : null;
            if ((0x80000a00000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemHumidity = item.humidity;
                } else {
                    itemHumidity = null;
                }
                updateRegistration(21, itemHumidity);
            }
            if ((0x80000c00000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemPressure = item.pressure;
                } else {
                    itemPressure = null;
                }
                updateRegistration(22, itemPressure);
            }
            // Same form as the temperature label, e.g. "Pressure, hPa", on bit 40 for property 12.
            pressureLabelTextValue = (0x90000800000L & dirtyFlags) != 0L && item != null
                    ? String.format("%s, %s", item.pressureLabel, item.pressureUnit.getValue()) : null;
            if ((0x80001800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemLocationDepth = item.locationDepth;
                } else {
                    itemLocationDepth = null;
                }
                updateRegistration(24, itemLocationDepth);
            }
            if ((0x80002800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTrophyFish = item.trophyFish;
                } else {
                    itemTrophyFish = null;
                }
                updateRegistration(25, itemTrophyFish);
            }
            if ((0x80004800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemTemperature = item.temperature;
                } else {
                    itemTemperature = null;
                }
                updateRegistration(26, itemTemperature);
            }
            if ((0x80408800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemCatchWeightUnit = item.catchWeightUnit;
                } else {
                    itemCatchWeightUnit = null;
                }
                updateRegistration(27, itemCatchWeightUnit);
            }
            if ((0x80010800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemCatchFish = item.catchFish;
                } else {
                    itemCatchFish = null;
                }
                updateRegistration(28, itemCatchFish);
            }
            if ((0x80020800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemShare = item.share;
                } else {
                    itemShare = null;
                }
                updateRegistration(29, itemShare);
            }
            if ((0x80040800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemShareMethod = item.shareMethod;
                } else {
                    itemShareMethod = null;
                }
                updateRegistration(30, itemShareMethod);
            }
            if ((0x81000800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    // Decided by the item's hasLocation; a null item counts as having no location.
                    currentLocationAvailable = item.hasLocation();
                } else {
                    currentLocationAvailable = false;
                }
                // Marks which of the two map button texts has to be computed
                if ((0x81000800000L & dirtyFlags) != 0L) {
                    if (currentLocationAvailable) {
                        // Bit 45, only on the local copy, says the coordinates have to be
                        // formatted below.
                        dirtyFlags |= 0x200000000000L;
                    } else {
                        // Bit 44, set only on the local copy, marks the no-location case; the
                        // string resource below is picked by testing currentLocationAvailable
                        // rather than this bit.
                        dirtyFlags |= 0x100000000000L;
                    }
                }
            } else {
                currentLocationAvailable = false;
            }
            if ((0x80080800000L & dirtyFlags) != 0L) {
                if (item != null) {
                    itemFishBait = item.fishBait;
                } else {
                    itemFishBait = null;
                }
                updateRegistration(31, itemFishBait);
            }
        } else {
            // Nothing relevant is dirty, so these are set only to satisfy definite assignment; no
            // view write below fires with them, because every such write's mask lies inside the
            // outer one.
            itemShareImages = null;
            itemLocationDescription = null;
            itemTemperatureRangeMin = null;
            itemPressureRangeMax = null;
            itemComments = null;
            currentLocationAvailable = false;
            itemCloudiness = null;
            itemPressureRangeMin = null;
            itemCatchWeight = null;
            pressureLabelTextValue = null;
            itemTrophyWeightUnit = null;
            date = null;
            itemTrophyWeight = null;
            temperatureLabelTextValue = null;
            itemTrophySizeUnit = null;
            itemTemperatureRangeMax = null;
        }
        // Converts degrees to whole millionths before formatting: a latitude of 59.93 becomes
        // 59930000 and a longitude of 10.75 becomes 10750000. For any value within plus or minus
        // 180 degrees the product, at most 180000000, fits in an int; the cast truncates toward
        // zero past the sixth decimal.
        String mapText = (0x200000000000L & dirtyFlags) != 0L && item != null
                ? CoordinateFormatter.formatCoordinates((int) (item.latitude.get() * 1E06), (int) (item.longitude.get() * 1E06)) : null;
        // When the map mask is hit and there is no location, the resource text replaces the null
        // from the line above; when the mask is missed mapText is discarded, since the button
        // write below has the same mask.
        if ((0x81000800000L & dirtyFlags) != 0L) {
            if (!currentLocationAvailable) {
                mapText = mapButton.getResources().getString(R.string.text_map_set_location);
            }
        } else {
            mapText = null;
        }
        if ((0x80000a00000L & dirtyFlags) != 0L) {
            // bindSeekBarPanel is a static helper of FishingEntryModel and is given the panel and
            // the observable, which is null when the item is null.
            FishingEntryModel.bindSeekBarPanel(this.humidityPanel, itemHumidity);
        }
        if ((0x80000900000L & dirtyFlags) != 0L) {
            // Every text input goes through BindingAdapters.bindText with its observable; each
            // write is gated by the same mask that reread and re-registered that observable above.
            BindingAdapters.bindText(this.catchCountInput, itemCatchCount);
        }
        if ((0x80002800000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.trophyFishInput, itemTrophyFish);
        }
        if ((0x80000800008L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.trophyWeightInput, itemTrophyWeight);
        }
        if ((0x80400800040L & dirtyFlags) != 0L) {
            // Shares the weightPreferenceUnit array and the weightUnit default with
            // catchWeightUnitSpinner below.
            BindingAdapters.bindSpinnerWithDefault(this.trophyWeightUnitSpinner, itemTrophyWeightUnit,
                    this.trophyWeightUnitSpinner.getResources().getStringArray(R.array.weightPreferenceUnit), weightUnitSnapshot);
        }
        if ((0x80000880000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.trophySizeInput, itemTrophySize);
        }
        if ((0x80100800010L & dirtyFlags) != 0L) {
            BindingAdapters.bindSpinnerWithDefault(this.trophySizeUnitSpinner, itemTrophySizeUnit,
                    this.trophySizeUnitSpinner.getResources().getStringArray(R.array.lengthPreferenceUnit), lengthUnitSnapshot);
        }
        if ((0x80000802000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.fishToolInput, itemFishTool);
        }
        if ((0x80080800000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.fishBaitInput, itemFishBait);
        }
        if ((0x80000804000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.fishFeedInput, itemFishFeed);
        }
        if ((0x80000800200L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.fishDepthInput, itemFishDepth);
        }
        if ((0x80800800000L & dirtyFlags) != 0L) {
            // A null date, from a null item, is passed on as null text.
            TextViewBindingAdapter.setText(this.dateText, date);
        }
        if ((0x80100840000L & dirtyFlags) != 0L) {
            // fishDepthUnitSpinner and locationDepthUnitSpinner draw on the length unit array and the
            // lengthUnit default rather than arrays of their own. That is why bit 32 is part of their
            // masks.
            BindingAdapters.bindSpinnerWithDefault(this.fishDepthUnitSpinner, itemFishDepthUnit,
                    this.fishDepthUnitSpinner.getResources().getStringArray(R.array.lengthPreferenceUnit), lengthUnitSnapshot);
        }
        if ((0x80000800002L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.commentsInput, itemComments);
        }
        if ((0x82000800000L & dirtyFlags) != 0L) {
            // With a null item the label is set to null text.
            TextViewBindingAdapter.setText(this.temperatureLabelText, temperatureLabelTextValue);
        }
        if ((0x80004800000L & dirtyFlags) != 0L) {
            FishingEntryModel.bindSeekBarPanel(this.temperaturePanel, itemTemperature);
        }
        if ((0x84000800000L & dirtyFlags) != 0L) {
            // The temperature limits rebind on their own bits, 38 and 39, independently of the panel
            // level on bit 26.
            this.temperaturePanel.setMaxValue(itemTemperatureRangeMax);
        }
        if ((0x88000800000L & dirtyFlags) != 0L) {
            // Only bits 39, 23 or 43 reach here, so a change to the temperature level alone leaves
            // the minimum as it was.
            this.temperaturePanel.setMinValue(itemTemperatureRangeMin);
        }
        if ((0x90000800000L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.pressureLabelText, pressureLabelTextValue);
        }
        if ((0x80000c00000L & dirtyFlags) != 0L) {
            FishingEntryModel.bindSeekBarPanel(this.pressurePanel, itemPressure);
        }
        if ((0xa0000800000L & dirtyFlags) != 0L) {
            // The pressure limits rebind on bits 41 and 42, independently of the panel level on bit
            // 22.
            this.pressurePanel.setMaxValue(itemPressureRangeMax);
        }
        if ((0xc0000800000L & dirtyFlags) != 0L) {
            // Only bits 42, 23 or 43 reach here; a null item passes null as the minimum.
            this.pressurePanel.setMinValue(itemPressureRangeMin);
        }
        if ((0x80000800080L & dirtyFlags) != 0L) {
            FishingEntryModel.bindSeekBarPanel(this.cloudinessPanel, itemCloudiness);
        }
        if ((0x80000800800L & dirtyFlags) != 0L) {
            // The precipitation and direction spinners use bindSpinner with their own arrays and
            // take no default, so no unit bit appears in their masks.
            BindingAdapters.bindSpinner(this.precipitationUnitSpinner, precipitationUnit,
                    this.precipitationUnitSpinner.getResources().getStringArray(R.array.precipitationUnit));
        }
        if ((0x80000808000L & dirtyFlags) != 0L) {
            BindingAdapters.bindSpinner(this.directionUnitSpinner, directionUnit,
                    this.directionUnitSpinner.getResources().getStringArray(R.array.directionUnit));
        }
        if ((0x81000800000L & dirtyFlags) != 0L) {
            // Written on bits 36, 23 or 43 with either the formatted coordinates or the
            // set-location string.
            TextViewBindingAdapter.setText(this.mapButton, mapText);
        }
        if ((0x80000800100L & dirtyFlags) != 0L) {
            FishingEntryModel.bindSeekBarPanel(this.windStrengthPanel, itemWindStrength);
        }
        if ((0x80000820000L & dirtyFlags) != 0L) {
            FishingEntryModel.bindSeekBarPanel(this.waterTemperaturePanel, itemWaterTemperature);
        }
        if ((0x80000801000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.waterStillnessInput, itemWaterStillness);
        }
        if ((0x80020800000L & dirtyFlags) != 0L) {
            // Each check box goes through bindCheckBox with its integer observable; the four share
            // boxes follow bits 29, 16, 30 and 0 respectively.
            BindingAdapters.bindCheckBox(this.shareCheckBox, itemShare);
        }
        if ((0x80000810000L & dirtyFlags) != 0L) {
            BindingAdapters.bindCheckBox(this.shareLocationCheckBox, itemShareLocation);
        }
        if ((0x80040800000L & dirtyFlags) != 0L) {
            BindingAdapters.bindCheckBox(this.shareMethodCheckBox, itemShareMethod);
        }
        if ((0x80000800001L & dirtyFlags) != 0L) {
            BindingAdapters.bindCheckBox(this.shareImagesCheckBox, itemShareImages);
        }
        if ((0x80000800020L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.locationDescriptionInput, itemLocationDescription);
        }
        if ((0x80001800000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.locationDepthInput, itemLocationDepth);
        }
        if ((0x80100800400L & dirtyFlags) != 0L) {
            // Rebinds on bit 32 as well as on bit 10, so a new length default reaches this spinner
            // even when its own observable is unchanged.
            BindingAdapters.bindSpinnerWithDefault(this.locationDepthUnitSpinner, itemLocationDepthUnit,
                    this.locationDepthUnitSpinner.getResources().getStringArray(R.array.lengthPreferenceUnit), lengthUnitSnapshot);
        }
        if ((0x80010800000L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.catchFishInput, itemCatchFish);
        }
        if ((0x80000800004L & dirtyFlags) != 0L) {
            BindingAdapters.bindText(this.catchWeightInput, itemCatchWeight);
        }
        if ((0x80408800000L & dirtyFlags) != 0L) {
            // Rebinds on bit 34 as well as on bit 27, in step with trophyWeightUnitSpinner.
            BindingAdapters.bindSpinnerWithDefault(this.catchWeightUnitSpinner, itemCatchWeightUnit,
                    this.catchWeightUnitSpinner.getResources().getStringArray(R.array.weightPreferenceUnit), weightUnitSnapshot);
        }
    }

    /**
     * The constructor is private, so this is the one path shown that builds the binding; it takes
     * an already inflated root view.
     */
    public static ActivityItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's name is accepted, so a view from another layout
        // cannot be bound by mistake.
        if ("layout/activity_item_0".equals(view.getTag())) {
            return new ActivityItemBinding(bindingComponent, view);
        }
        // The message carries the tag found, which may be null.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    static {
        // Runs once when the class loads, before any constructor call, so mapBindings always sees
        // the complete table.
        sViewsWithIds = new SparseIntArray();
        // Slots 37 to 42 follow the 37 tagged slots 0 to 36 and are the views captured without a
        // binding expression.
        sViewsWithIds.put(R.id.record, 37);
        sViewsWithIds.put(R.id.imagesScrollView, 38);
        sViewsWithIds.put(R.id.imagesScrollViewBody, 39);
        sViewsWithIds.put(R.id.snackbarPosition, 40);
        sViewsWithIds.put(R.id.fab, 41);
        sViewsWithIds.put(R.id.adMob, 42);
    }
}
