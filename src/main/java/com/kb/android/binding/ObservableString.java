/*
 * Holds one String for data binding: getValue reads an unset value as "", and setValue compares
 * null-aware and calls notifyChange only on a real change.
 */
package com.kb.android.binding;

import android.databinding.BaseObservable;

import java.io.Serializable;

public final class ObservableString extends BaseObservable implements Serializable {
    //region Value accessor
    private String value;
    
    public final String getValue() {
        if (value != null) 
            return value;
        return "";
    }
    
    public final void setValue(String value) {
        if (value == null ? this.value != null : !value.equals(this.value)) {
            this.value = value;
            notifyChange();
        }
    }
    //endregion

    @Override
    public final String toString(){
        // Returns the raw field, so an unset value gives null, not the "" that getValue gives.
        return value;
    }
}
