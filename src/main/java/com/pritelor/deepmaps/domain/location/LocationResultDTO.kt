/*
 * A result is either a located fix or an error reason; consumers branch on the subtype.
 */
package com.pritelor.deepmaps.domain.location

import com.pritelor.deepmaps.domain.location.error.LocationError

sealed class LocationResultDTO {
    data class Success(val location: LocationDTO) : LocationResultDTO()
    data class Error(val reason: LocationError) : LocationResultDTO()
}
