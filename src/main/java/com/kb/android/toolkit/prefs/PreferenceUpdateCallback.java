/*
 * OkHttp callback that copies a flat JSON object from a successful response into the private
 * "settings" shared preferences, storing each value as a string under its own key. Network
 * failures, unsuccessful status codes and malformed JSON are only logged and leave the stored
 * preferences unchanged. Keys missing from the response are kept, so an update only adds or
 * overwrites entries.
 */
package com.kb.android.toolkit.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceUpdateCallback implements Callback {
    final Context context;

    public PreferenceUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("RemotePreference", String.format("RemotePreference.update.onFailure: %s", e.toString()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // isSuccessful means a status code from 200 to 299; the body is closed on the other codes
        // without being read.
        if (!response.isSuccessful()) {
            Log.w("RemotePreference", String.format("RemotePreference.update.onResponse: unexpected response code - %d, %s", response.code(), response.request().url().toString()));
            response.body().close();
        } else {
            try {
                // string() reads the whole body into memory before parsing.
                final JSONObject json = new JSONObject(response.body().string());
                response.body().close();
                final SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                final Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    final String key = iter.next();
                    // getString turns numbers, booleans and nested values into their text form, so
                    // every key is written as a string.
                    editor.putString(key, json.getString(key));
                }
                // apply updates the in-memory values at once and writes them to disk in the
                // background.
                editor.apply();
            } catch (JSONException e) {
                Log.w("RemotePreference", String.format("RemotePreference.update.onResponse: bad formatted JSON - %s", response.request().url().toString()));
            }
        }
    }
}
