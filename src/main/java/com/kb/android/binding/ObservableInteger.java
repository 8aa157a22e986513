/*
 * Holds one Integer for data binding, reading as 0 when the field is null, and calls notifyChange
 * only when setValue actually changes the stored number.
 */
package com.kb.android.binding;

import android.databinding.BaseObservable;

import java.io.Serializable;

public final class ObservableInteger extends BaseObservable implements Serializable {
    //region Constructor
    public ObservableInteger(int value) {
        this.value = value;
    }
    //endregion

    //region Value accessor
    private Integer value;
    
    public final Integer getValue() {
        if (value != null) 
            return value;
        return 0;
    }
    
    /**
     * A null argument is stored as 0. Holding 5, setValue(null) stores 0 and notifies, and a later
     * setValue(0) does nothing because the values are equal.
     */
    public final void setValue(Integer value) {
        if (!this.value.equals(value)) {
            if(value == null){
                this.value = 0;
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
