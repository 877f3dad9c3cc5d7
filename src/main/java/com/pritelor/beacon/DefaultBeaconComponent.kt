package com.pritelor.beacon

import android.content.Context

/**
 * A [BeaconComponent] that keeps the user's opt-in on the device.
 */
open class DefaultBeaconComponent(context: Context) : BeaconComponent {
    /**
     * Built with the component, so the preferences are opened once.
     */
    override val beaconDelegateManager: BeaconDelegateManager = DefaultBeaconDelegateManager(context)

    override fun init() {
    }
}
