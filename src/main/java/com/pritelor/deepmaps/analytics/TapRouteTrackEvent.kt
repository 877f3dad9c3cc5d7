/*
 * Builds the route-to-here event from the destination's object info and the start coordinates,
 * skipping each when absent.
 */
package com.pritelor.deepmaps.analytics

import com.pritelor.deepmaps.view.model.NavigationViewModel

class TapRouteTrackEvent(navigationViewModel: NavigationViewModel) : DeepMapsTrackEvent() {
    override val name: String = "map_tap_route_to_here.v1"

    init {
        val to = navigationViewModel.to
        addDataObjectInfo(to?.dataObjectInfo)
        addCoords(STARTING_COORDS, navigationViewModel.from?.location)
    }

    /**
     * Strips the starting coordinates in place and returns this event.
     */
    fun anonymize(): TapRouteTrackEvent {
        properties.remove(STARTING_COORDS)
        return this
    }
}
