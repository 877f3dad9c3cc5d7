package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Facts the app found out once and keeps (e.g. whether a column holds data), in the
 * SharedPreferences file {@code prefs_cache}.
 */
public class PrefsCache {

    private final SharedPreferences mPrefs;

    public PrefsCache(Context context) {
        mPrefs = context.getSharedPreferences("prefs_cache", Context.MODE_PRIVATE);
    }

    /**
     * Tells a stored false from a key never stored, which get alone cannot.
     */
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public boolean get(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background; a get right after already sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
