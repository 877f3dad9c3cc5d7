/*
 * Builds the tap-from-details event, filling properties from the given object info.
 */
package com.pritelor.deepmaps.analytics

class TapMapFromDetailsTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    override val name = "map_tap_from_details.v1"

    init {
        addDataObjectInfo(dataObjectInfo)
    }
}
