/*
 * Builds the entity tap event from the tapped object's info.
 */
package com.pritelor.deepmaps.analytics

class TapOnVenueTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    override val name = "map_tap_entity.v1"

    init {
        addDataObjectInfo(dataObjectInfo)
    }
}
