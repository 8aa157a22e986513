/*
 * Ties Android widgets to observable holders in both directions: each bind method installs a
 * listener that writes widget changes into the observable, then pushes the observable's current
 * value into the widget. The text and check box bindings record the observable and its listener as
 * a Pair under the bound_observable view tag. Calling them again for the same view and observable
 * therefore reuses the listener instead of adding a second one.
 */
package com.kb.android.binding;

import android.support.design.widget.TextInputEditText;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.Arrays;

public final class BindingAdapters {
    @SuppressWarnings("SpellCheckingInspection")
    public static void bindSpinner(Spinner spinner, final ObservableString observable, final String[] values) {
        bindSpinnerWithDefault(spinner, observable, values, "");
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static void bindSpinnerWithDefault(Spinner spinner, final ObservableString observable, final String[] values, final String defaultValue) {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto the values array, so the spinner's items must be in
                // the same order as values.
                observable.setValue(values[position]);
            }
            
            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(observable != null && values != null) {
            // Matching uses equals on the observable's text, which is "" when unset. With values
            // {"a","b","c"}, an observable holding "b" selects position 1, and one holding "x"
            // with defaultValue "c" selects position 2. With defaultValue "" the spinner keeps its
            // current position.
            int index = Arrays.asList(values).indexOf(observable.getValue());

            if (index != -1) {
                spinner.setSelection(index);
            } 
            else if(!defaultValue.equals("")){
                spinner.setSelection(Arrays.asList(values).indexOf(defaultValue));
            }
        }
    }

    //region TextInputEditText binding
    @SuppressWarnings("unchecked")
    public static void bindText(TextInputEditText instance, final ObservableString observable) {
        Pair<ObservableString, TextWatcher>  textWatcherTag = null;

        if (instance.getTag(ResourceIds.ViewIds.bound_observable) instanceof Pair) {
            textWatcherTag = (Pair<ObservableString, TextWatcher>) instance.getTag(ResourceIds.ViewIds.bound_observable);
        }

        // A new watcher is made only when the view has no binding yet or is bound to a different
        // observable. The old watcher is removed first so typing no longer updates the previous
        // observable.
        if (textWatcherTag == null || textWatcherTag.first != observable) {
            if (textWatcherTag != null) {
                instance.removeTextChangedListener(textWatcherTag.second);
            }

            TextWatcher textWatcher;
            
            textWatcher = new TextWatcher() { 
                @Override 
                public void afterTextChanged(Editable s) {
                }
                
                @Override 
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change writes the full text; ObservableString.setValue ignores an
                    // unchanged string, so no notification fires for it.
                    observable.setValue(s.toString());
                }
            };


            instance.setTag(ResourceIds.ViewIds.bound_observable, new Pair<ObservableString, TextWatcher>(observable, textWatcher));
            instance.addTextChangedListener(textWatcher);
        }

        if(observable != null) {
            String value = observable.getValue();

            // Comparing before setText skips writing identical text, which would otherwise fire
            // onTextChanged and send the same value straight back into the observable.
            if (!instance.getText().toString().equals(value)) 
                instance.setText(value);
        }
    }
    //endregion
    
    //region CheckBox binding
    @SuppressWarnings("unchecked")
    public static void bindCheckBox(CheckBox instance, final ObservableInteger observable) {
        Pair<ObservableInteger, CompoundButton.OnCheckedChangeListener> checkBoxChangeTag = null;
        
        if (instance.getTag(ResourceIds.ViewIds.bound_observable) instanceof Pair) 
            checkBoxChangeTag = (Pair<ObservableInteger, CompoundButton.OnCheckedChangeListener>) instance.getTag(ResourceIds.ViewIds.bound_observable);

        // No explicit removal is needed here because setOnCheckedChangeListener replaces the
        // single listener the check box holds.
        if (checkBoxChangeTag == null || checkBoxChangeTag.first != observable) {
            CompoundButton.OnCheckedChangeListener checkBoxChange;

            checkBoxChange = new CompoundButton.OnCheckedChangeListener() {
                @Override 
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    observable.setValue(isChecked ? 1 : 0);
                }
            };
            
            instance.setTag(ResourceIds.ViewIds.bound_observable, new Pair<ObservableInteger, CompoundButton.OnCheckedChangeListener>(observable, checkBoxChange));
            instance.setOnCheckedChangeListener(checkBoxChange); 
        }

        if(observable != null) {
            // Checked maps to 1 and unchecked to 0, and only a value of exactly 1 shows as
            // checked, so a stored 2 appears unchecked.
            instance.setChecked(observable.getValue() == 1);
        }
    }
    //endregion
}
