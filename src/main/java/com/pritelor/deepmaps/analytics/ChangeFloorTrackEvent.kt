/*
 * Builds the floor-change event, storing the new floor under newFloor.
 */
package com.pritelor.deepmaps.analytics

class ChangeFloorTrackEvent(newFloor: Int) : DeepMapsTrackEvent() {
    override val name = "map_change_floor.v1"

    init {
        properties[NEW_FLOOR] = newFloor
    }
}
