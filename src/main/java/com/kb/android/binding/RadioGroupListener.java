/*
 * Turns a radio group's checked button into its 1-based child position and stores it in the given
 * ObservableInteger.
 */
package com.kb.android.binding;

import android.view.View;
import android.widget.RadioGroup;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public final class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    private final ObservableInteger observable;
    
    public RadioGroupListener(ObservableInteger observable) {
        this.observable = observable;
    }
    
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        View viewChecked = radioGroup.findViewById(checkedId);
        // The first child gives 1 and the third gives 3. A view that is not a child makes
        // indexOfChild return -1, which is stored as 0.
        int index = radioGroup.indexOfChild(viewChecked) + 1;
        observable.setValue(index);
    }
}
