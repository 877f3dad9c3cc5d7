/*
 * Find-me request: user-triggered flag, optional location, floor defaulting to 0.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location

data class FindMeViewModel (val userTriggered: Boolean, val userLocation : Location? = null, val currentFloor:Int =0)
