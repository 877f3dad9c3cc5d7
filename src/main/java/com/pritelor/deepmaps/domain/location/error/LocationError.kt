/*
 * Parcelable Throwable carrying a LocationErrorType that names the location problem.
 */
package com.pritelor.deepmaps.domain.location.error

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
open class LocationError(val type: LocationErrorType) : Throwable(), Parcelable
