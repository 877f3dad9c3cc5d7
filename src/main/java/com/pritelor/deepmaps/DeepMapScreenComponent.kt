/*
 * Describes what a deep map screen needs: two paths, a region serial key, the app component and
 * the config.
 */
package com.pritelor.deepmaps

import com.pritelor.screen.ScreenComponent

interface DeepMapScreenComponent : ScreenComponent {
    val detailMapPath: String
    val venuePickerPath: String
    val mapRegionSerialKey: String
    val appComponent: DeepMapComponent
    val config: DeepMapConfig
}
