package com.kb.android.toolkit.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import b.ab;
import b.e_2;
import b.f;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies every key of a JSON object response into the "settings" preferences read by
 * PreferenceUtils. Failures are only logged.
 */
public final class PreferenceUpdateCallback implements f {
    final Context context;

    public PreferenceUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(e_2 call, IOException e) {
        Log.w("RemotePreference", String.format("RemotePreference.update.onFailure: %s", e.toString()));
    }

    @Override
    public void onResponse(e_2 call, ab response) throws IOException {
        if (!response.a()) {
            Log.w("RemotePreference", String.format("RemotePreference.update.onResponse: unexpected response code - %d, %s", response.c, response.a.a.toString()));
            response.g.close();
        } else {
            try {
                final JSONObject json = new JSONObject(response.g.string());
                response.g.close();
                final SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                final Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    final String key = iter.next();
                    // Every value is saved as a string, so readers parse numbers and booleans from
                    // text. Existing keys are overwritten; others are kept.
                    editor.putString(key, json.getString(key));
                }
                // Reached only after every value was read, so a bad value in the JSON writes
                // nothing.
                editor.apply();
            } catch (JSONException e) {
                Log.w("RemotePreference", String.format("RemotePreference.update.onResponse: bad formatted JSON - %s", response.a.a.toString()));
            }
        }
    }
}
