/*
 * Builds the center-map tap event, which carries no properties.
 */
package com.pritelor.deepmaps.analytics

class TapCenterButtonTrackEvent : DeepMapsTrackEvent() {
    override val name = "map_center_map.v1"
}
