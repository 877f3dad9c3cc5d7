/*
 * Compares two routes by their path points.
 */
package com.pritelor.deepmaps

import com.prisaza.dm.android.routing.MapRouteInfo

/**
 * This is not an operator overload. It returns true only when both routes have the same number of
 * points and each pair at the same index matches in x, y and floor, so two empty routes compare
 * equal.
 */
fun MapRouteInfo.compareTo(mapRouteInfo: MapRouteInfo): Boolean {
    if(mapRouteInfo.pathPoints.size != this.pathPoints.size) return false
    pathPoints.forEachIndexed { index, point ->
        val point2 = mapRouteInfo.pathPoints[index]
        if(point.x != point2.x) return false
        if(point.y != point2.y || point.getFloor() != point2.getFloor()) return false
    }
    return true
}
