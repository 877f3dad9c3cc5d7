package com.pritelor.beacon

import androidx.activity.ComponentActivity

/**
 * The user's choice whether the app may use beacons.
 */
interface BeaconDelegateManager {
    /**
     * Reflects the last stored choice.
     */
    fun isUserEnabled(): Boolean

    /**
     * Stores the choice, then calls [callback].
     */
    fun setUserEnabled(activity: ComponentActivity?, enabled: Boolean, callback: () -> Unit)
}
