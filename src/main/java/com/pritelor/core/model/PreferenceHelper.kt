/*
 * Gives string-set access to one private SharedPreferences file, plus key presence checks.
 */
package com.pritelor.core.model

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller

/** The app's preference stores; [syncPreference] is the signed-in state's store ("sync", as `Sync`). */
class PreferenceHelper {
    /**
     * Opened when the helper is constructed, so Controller must already have a context at that
     * point.
     */
    val syncPreference = Preference(Controller.getContext().getSharedPreferences("sync", Context.MODE_PRIVATE))

    class Preference(private val prefs: SharedPreferences) {
        fun contains(key: String): Boolean = prefs.contains(key)

        fun getSet(key: String, defaultValue: Set<String>?): Set<String>? = prefs.getStringSet(key, defaultValue)

        // apply() writes to disk in the background, but a getSet made right after already sees the
        // new set.
        fun putSet(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()
    }
}
