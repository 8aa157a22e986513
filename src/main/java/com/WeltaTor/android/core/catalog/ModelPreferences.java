/*
 * Keeps the set of selected model ids in the default shared preferences as JSON under the "models"
 * key. The constructor loads the set and falls back to four default ids. setSelected changes one
 * id and writes the whole set back.
 */
package com.WeltaTor.android.core.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ModelPreferences {

    protected static final Integer[] DEFAULT_MODELS = new Integer[]{6, 13, 20, 279};
    protected final Context context;
    protected Set<Integer> selected;

    public ModelPreferences(Context context) {
        this.context = context;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (preferences.contains("models")) {
            final Gson gson = new Gson();
            try {
                final Type setType = new TypeToken<Set<Integer>>() {}.getType();
                selected = gson.fromJson(preferences.getString("models", ""), setType);
            } catch (Exception ignored) {}
        }
        // Reached when the key is absent, when parsing threw, or when Gson gave null, so the set
        // starts as 6, 13, 20 and 279.
        if (selected == null) {
            selected = new HashSet<>();
            Collections.addAll(selected, DEFAULT_MODELS);
        }
    }

    /**
     * @return Selected model ids
     */
    public final Set<Integer> getSelected() {
        // Returns the live set. Direct changes to it are not saved until the next setSelected call
        // writes the whole set.
        return selected;
    }

    /**
     * Sets model's checked state and saves preferences
     *
     * @param id      Id of the model to change
     * @param checked State to set
     */
    public final void setSelected(final int id, final boolean checked) {
        if (checked) {
            selected.add(id);
        } else {
            selected.remove(id);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("models", new Gson().toJson(selected));
        // apply writes asynchronously, so the in-memory set is current at once and the stored JSON
        // follows later.
        editor.apply();
    }

}
