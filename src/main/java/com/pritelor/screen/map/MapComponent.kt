package com.pritelor.screen.map

import com.pritelor.screen.ScreenComponent

/**
 * The map screen, which shows each map region through a registered [DeepMapCreator].
 */
interface MapComponent : ScreenComponent {
    val mapCreatorRegistry: MapCreatorRegistry
}
