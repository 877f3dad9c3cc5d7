/*
 * Builds the find-me tap event with the current floor and, if known, the user's coordinates.
 */
package com.pritelor.deepmaps.analytics

import com.pritelor.deepmaps.view.model.FindMeViewModel

class TapFindMeTrackEvent(findMeViewModel: FindMeViewModel) : DeepMapsTrackEvent() {
    override val name = "map_tap_find_me.v1"

    init {
        properties[CURRENT_FLOOR] = findMeViewModel.currentFloor
        addCoords(COORDS, findMeViewModel.userLocation)
    }

    /**
     * Removes the coordinates in place and returns this same event.
     */
    fun anonymize(): TapFindMeTrackEvent {
        properties.remove(COORDS)
        return this
    }
}
