/*
 * Parcelable value holding an optional location, its level, a pan flag that defaults to false and
 * an optional location error.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location
import android.os.Parcelable

import com.pritelor.deepmaps.domain.location.error.LocationError

import kotlinx.parcelize.Parcelize

@Parcelize
data class MapLocationViewModel(
    val location: Location? = null,
    val level: Int? = null,
    val pan: Boolean = false,
    val error: LocationError? = null
) : Parcelable
