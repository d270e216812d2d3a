/*
 * Wraps one private SharedPreferences file, prefs_store, for string keys. put saves with apply,
 * and get falls back to a default when the key is absent.
 */
package com.sysatia.photovideomoviemaker.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences; a missing value reads as "".
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("prefs_store", Context.MODE_PRIVATE);
    }

    /** Each call wraps the app's one preferences file, so every caller sees the same values. */
    public static PrefsStore getInstance(Context context) {
        // The application context is used, so holding the wrapper does not keep an activity alive.
        return new PrefsStore(context.getApplicationContext());
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // this sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }
}
