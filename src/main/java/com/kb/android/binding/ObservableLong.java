/*
 * Holds one Long for data binding, starting at 0L, and calls notifyChange only when setValue
 * changes it.
 */
package com.kb.android.binding;

import android.databinding.BaseObservable;

import java.io.Serializable;

public final class ObservableLong extends BaseObservable implements Serializable {
    //region Constructor

    public ObservableLong() {
    }
    //endregion

    //region Value accessor
    private Long value = 0L;

    public final Long getValue() {
        if (value != null) 
            return value;

        return 0L;
    }
    
    /**
     * A null argument becomes 0L. From 7L, setValue(null) stores 0L and notifies, and a later
     * setValue(0L) is ignored since the values are equal.
     */
    public final void setValue(Long value) {
        if (!this.value.equals(value)) {
            if(value == null){
                this.value = 0L;
            }
            else{
                this.value = value;
            }
            notifyChange();
        }
    }
    //endregion

    @Override 
    public final String toString(){
        return value.toString();
    }
}
