/*
 * Builds the info-panel info-button tap event from the tapped object's fields.
 */
package com.pritelor.deepmaps.analytics

class TapInfoTrackEvent(dataObjectInfo: DataObjectInfo) : DeepMapsTrackEvent() {
    override val name = "map_tap_info_button_info_panel.v1"

    init {
        addDataObjectInfo(dataObjectInfo)
    }
}
