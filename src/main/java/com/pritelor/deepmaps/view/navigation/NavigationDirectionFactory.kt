package com.pritelor.deepmaps.view.navigation

import androidx.annotation.DrawableRes
import com.prisaza.dm.android.routing.Route

/**
 * Turns a routing part into the text and image of one navigation step, plus a distance string for
 * its weight in meters.
 */
interface NavigationDirectionFactory {
    /**
     * Gets the description text for the route part
     *
     * @param routePart - The given information about where the user is
     */
    fun getDescriptionForRoutePart(routePart: Route.Part): String

    /**
     * Used to represent the image to display
     *
     * @param routePart The given information about where the user is
     */
    @DrawableRes
    fun getImageResourceForRoutePart(routePart: Route.Part): Int

    /** Gets a localized distance from the weight in meters
     *
     * @param weight
     */
    fun getLocalizedDistanceForWeight(weight: Double): String
}
