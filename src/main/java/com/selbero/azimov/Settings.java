package com.selbero.azimov;

import android.database.Cursor;

import androidx.annotation.StringRes;

import com.selbero.azimov.model.Database;

/**
 * The app's settings: text values in the content database's table {@code settings(key, value)}.
 * A key without a row gives the caller's default. Booleans are "true" or "1" (any other text is
 * false), numbers are decimal text. Values are read on every call, so a change applies at once.
 */
public final class Settings {

    private Settings() {
    }

    /** The stored value, or null when the key has no row. */
    public static String getString(String key) {
        // The key is bound, not put into the SQL. Key is the primary key, so at most one row
        // matches.
        Cursor cursor = Database.getDB().rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed even when reading throws, so no call leaves a cursor open.
            cursor.close();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        // Trimmed first: " TRUE " is true, while "yes" or "2" is false.
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key);
        try {
            // A value like "12.5" or one past int range fails to parse and gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        String value = getString(key);
        try {
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The stored value, or the string resource {@code fallback} when the key has no row. */
    public static String requireString(String key, @StringRes int fallback) {
        String value = getString(key);
        // Only a missing row falls back; any stored text, even blank, is returned as it is.
        return value != null ? value : Controller.getContext().getString(fallback);
    }
}
