/*
 * Adds map view helpers that turn feature serials into navigation endpoints, draw routes, frame
 * the camera around points, hide overlay branding and change the level. A level becomes a z value
 * by multiplying by mapLevelHeight, and a feature's z becomes a level by dividing by it. The
 * camera helper relies on getRadiusForPoints and setLevelIfDifferent.
 */
package com.pritelor.deepmaps

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.prisaza.dm.android.location.LocationTrackingMode
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.mapsdk.R
import com.prisaza.dm.android.mapsdk.types.MapCoordinate
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.datatypes.Point
import kotlin.math.roundToInt

fun MapView.getNavigationLocationViewModelForOriginalSerial(
    title: String?,
    originalSerial: String
): NavigationLocationViewModel? {
    // A feature id of 0 is treated as no feature for that serial, which gives null.
    val featureId = locator.getFeatureIdByOriginalSerial(originalSerial)
    return if(featureId == 0L) {
        null
    } else {
        val center = locator.getFeatureById(featureId).center
        val location = Location("")
        location.longitude = center.longitude
        location.latitude = center.latitude
        // The level is the center z divided by mapLevelHeight, truncated toward zero, so a z of
        // 9.0 with a height of 4 gives level 2.
        NavigationLocationViewModel(location, (center.z / mapLevelHeight).toInt(), title)
    }
}

fun MapView.drawRouteWithNavigationViewModel(navigationViewModel: NavigationViewModel): MapRouteInfo? {
    val from = navigationViewModel.from
    val to = navigationViewModel.to
    if(from?.location == null || from.level == null || to?.location == null || to.level == null) {
        return null
    }

    // Each level is turned back into a height by multiplying by mapLevelHeight, the inverse of the
    // division used when building endpoints.
    val feature = this.CalculateRouteBetweenPoints(
        MapCoordinate(
            from.location!!.longitude,
            from.location!!.latitude,
            (from.level!!.toInt() * mapLevelHeight).toDouble()
        ),
        MapCoordinate(
            to.location!!.longitude,
            to.location!!.latitude,
            (to.level!!.toInt() * mapLevelHeight).toDouble()
        )
    )

    if(feature != null) {
        // A found route is started for navigation, with location tracking off, before its route
        // info is returned.
        this.navigateWithPath(
            feature,
            LocationTrackingMode.NONE
        )
        return feature.mapRouteInfo
    }
    return null
}

fun MapView.moveToLocationWithPoints(points: List<Point>, multiplier: Double): Int {
    // With no points, the camera is left alone and the current level is returned.
    if(points.isEmpty()) return level
    stopAllCameraAnimations()
    var x = 0.0
    var y = 0.0
    var z = 0.0
    // These sums are averaged below into a centroid. Its z is the mean floor, so floors 1 and 2
    // give 1.5, which later rounds to level 2.
    points.forEach { point ->
        x += point.getX()
        y += point.getY()
        z += point.getFloor()
    }
    y /= points.size
    x /= points.size
    z /= points.size
    val distance = getRadiusForPoints(points)
    val mapCoordinate = projectDisplayToApiCoordinate(MapCoordinate(x, y, z))
    // The camera distance is the bounding-box diagonal in meters, scaled by multiplier.
    moveToPosition(mapCoordinate.longitude, mapCoordinate.latitude, mapCoordinate.z * mapLevelHeight, distance * multiplier, true)
    setLevelIfDifferent(z.roundToInt())
    // Returns the level after the rounded mean floor has been applied.
    return level
}

/**
 * Projects each point, takes the longitude and latitude bounding box, and returns the distance in
 * meters between its opposite corners, so a single point gives 0. moveToLocationWithPoints only
 * calls it with a non-empty list.
 */
fun MapView.getRadiusForPoints(points: List<Point>): Float {
    val displayCoordList = points.map { point ->
        projectDisplayToApiCoordinate(
            MapCoordinate(point.getX(), point.getY(), point.getFloor().toDouble())
        )
    }

    var xMax = -Double.MAX_VALUE
    var xMin = Double.MAX_VALUE
    var yMin = Double.MAX_VALUE
    var yMax = -Double.MAX_VALUE
    displayCoordList.forEach { coord ->
        if(xMax < coord.getX()) xMax = coord.getX()
        if(xMin > coord.getX()) xMin = coord.getX()

        if(yMax < coord.y) yMax = coord.y
        if(yMin > coord.y) yMin = coord.y
    }

    val xMaxLoc = Location("")
    xMaxLoc.longitude = xMax
    xMaxLoc.latitude = yMax

    val xMinLoc = Location("")
    xMinLoc.longitude = xMin
    xMinLoc.latitude = yMin

    return xMaxLoc.distanceTo(xMinLoc)
}

fun MapView.hideLogos() {
    // Hides every ImageView child, but only those TextViews whose text equals the map's legal info
    // string.
    for(i in 0..this.childCount) {
        when(val v = getChildAt(i)) {
            is ImageView -> v.visibility = View.GONE
            is TextView -> {
                if(v.text == this.context.getString(R.string.hdm_osm_legal_info)) {
                    v.visibility = View.GONE
                }
            }
        }
    }
}

fun MapView.setLevelIfDifferent(newLevel: Int) {
    // The level setter is called only when the value actually changes.
    if(this.level != newLevel) {
        this.level = newLevel
    }
}
