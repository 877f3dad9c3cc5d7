package com.pritelor.deepmaps.domain.location

import android.location.Location
import com.pritelor.deepmaps.data.location.LocationDataSourceType

/**
 * Resulting location object.
 *
 * @param location the location object extracted;
 * @param level the level;
 * @param source the source;
 */
data class LocationDTO(
    val location: Location,
    val level: Int?,
    val source: LocationDataSourceType
) {

    /**
     * Compare two locations to check whether they are the same.
     *
     * @param locationDTO the location to compare;
     *
     * @return true if level, latitude and longitude are equal. False otherwise.
     */
    fun compareLocation(locationDTO: LocationDTO): Boolean {
        // Exact double comparison, so any change in coordinates counts as a different location; a
        // null level equals only another null level.
        return level == locationDTO.level &&
            location.latitude == locationDTO.location.latitude &&
            location.longitude == locationDTO.location.longitude
    }
}
