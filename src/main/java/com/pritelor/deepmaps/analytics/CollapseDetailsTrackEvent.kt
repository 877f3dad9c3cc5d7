/*
 * Builds the collapse-from-details event, adding object fields only when info is given.
 */
package com.pritelor.deepmaps.analytics

class CollapseDetailsTrackEvent(dataObjectInfo: DataObjectInfo?) : DeepMapsTrackEvent() {
    override val name = "map_tap_collapse_from_details.v1"

    init {
        dataObjectInfo?.let { addDataObjectInfo(it) }
    }
}
