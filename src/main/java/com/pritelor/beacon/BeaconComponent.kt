package com.pritelor.beacon

import com.pritelor.core.AppComponent

/**
 * App component for beacons.
 */
interface BeaconComponent : AppComponent {
    /**
     * Features read and store the user's beacon choice through this manager.
     */
    val beaconDelegateManager: BeaconDelegateManager
}
