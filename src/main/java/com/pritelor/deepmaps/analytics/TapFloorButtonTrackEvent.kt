/*
 * Builds the floor-button tap event, storing the current floor under currentFloor.
 */
package com.pritelor.deepmaps.analytics

class TapFloorButtonTrackEvent(currentFloor: Int) : DeepMapsTrackEvent() {
    override val name = "map_tap_floor_button.v1"

    init {
        properties[CURRENT_FLOOR] = currentFloor
    }

}
