package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

/**
 * A small key/value store of the signed-in state (SharedPreferences "sync"). Strings, booleans,
 * ints, longs and floats keep their type; anything else is stored as its text; null removes.
 */
public final class Sync {

    private Sync() {
    }

    private static SharedPreferences prefs() {
        // Android caches SharedPreferences per name, so fetching it on each call is cheap.
        return Controller.getContext().getSharedPreferences("sync", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // For example, a Double 1.5 is stored as "1.5" and read back as a String.
            editor.putString(key, value.toString());
        }
        // commit blocks until the value is written to disk.
        editor.commit();
    }

    /** The stored value, or {@code defaultValue} when the key has none. */
    public static Object get(String key, Object defaultValue) {
        // The stored type comes back as is, so callers cast it, as needsRefresh does with Number.
        Object value = prefs().getAll().get(key);
        // A stored false or 0 is returned as it is, not replaced by the default.
        return value != null ? value : defaultValue;
    }
}
