package com.pritelor.beacon

import android.content.Context
import androidx.activity.ComponentActivity

/**
 * Keeps the user's beacon opt-in on the device, in SharedPreferences [PREFS] under [USER_ENABLED];
 * off until the user turns it on.
 */
open class DefaultBeaconDelegateManager(context: Context) : BeaconDelegateManager {
    companion object {
        const val PREFS = "beacon"
        const val USER_ENABLED = "user_enabled"
    }

    private val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun isUserEnabled(): Boolean = preferences.getBoolean(USER_ENABLED, false)

    override fun setUserEnabled(activity: ComponentActivity?, enabled: Boolean, callback: () -> Unit) {
        // apply writes to disk later but updates memory first, so isUserEnabled already sees the
        // new value when callback runs.
        preferences.edit().putBoolean(USER_ENABLED, enabled).apply()
        // Called on the caller's thread before this method returns.
        callback()
    }
}
