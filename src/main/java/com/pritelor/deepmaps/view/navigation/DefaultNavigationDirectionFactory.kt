package com.pritelor.deepmaps.view.navigation

import androidx.annotation.DrawableRes
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.datatypes.Edge
import com.selbero.azimov.Controller
import kotlin.math.roundToInt

/**
 * The default navigation factory, which gets all the user options from the config
 *
 * @property config The deep map config
 */
open class DefaultNavigationDirectionFactory(val config: DeepMapConfig) : NavigationDirectionFactory {
    companion object {
        /**
         * The distance-key replaced with a formatted distance
         */
        const val DISTANCE_KEY = "{:distance:}"

        /**
         * The level name key replaced with the human readable level name
         */
        const val LEVEL_KEY = "{:level-name:}"
    }

    /**
     * Get the description according to the based route part
     *
     * @param routePart
     */
    override fun getDescriptionForRoutePart(routePart: Route.Part): String {
        // Branches are checked top to bottom and the first match wins, so level changes take
        // priority over turns, turns over straight segments, and building transitions and arrival
        // are only reached when no earlier branch matched.
        return when {
            routePart.type == Edge.EDGE_STAIR && routePart.IsGoingUp() -> {
                buildStringWithLevel(
                    config.getDirectionsUpStairs(),
                    routePart.enterFloorId
                )
            }
            // A downward lift part uses the down-elevator text from the config, matching the
            // down-elevator drawable the image factory below shows for the same part.
            routePart.type == Edge.EDGE_LIFT && routePart.IsGoinDown() -> {
                buildStringWithLevel(
                    config.getDirectionsDownElevator(),
                    routePart.enterFloorId
                )
            }
            routePart.type == Edge.EDGE_STAIR && routePart.IsGoinDown() -> {
                buildStringWithLevel(
                    config.getDirectionsDownStairs(),
                    routePart.enterFloorId
                )
            }
            routePart.type == Edge.EDGE_LIFT && routePart.IsGoingUp() -> {
                buildStringWithLevel(
                    config.getDirectionsUpElevator(),
                    routePart.enterFloorId
                )
            }
            routePart.turnDirection == Route.Part.TURN_LEFT -> {
                buildStringWithDistance(config.getDirectionsTurnLeft(), routePart.weight)
            }
            routePart.turnDirection == Route.Part.TURN_RIGHT -> {
                buildStringWithDistance(config.getDirectionsTurnRight(), routePart.weight)
            }
            // A part with no turn and a positive weight gives the go-straight text even when it
            // also leaves or enters a building, so those branches only apply to zero or negative
            // weights.
            routePart.turnDirection == Route.Part.TURN_NONE && routePart.weight > 0 -> {
                buildStringWithDistance(config.getDirectionsGoStraight(), routePart.weight)
            }
            routePart.IsLeavingBuilding() -> {
                config.getDirectionsLeavingBuilding()
            }
            routePart.IsEnteringBuilding() -> {
                config.getDirectionsEnteringBuilding()
            }
            // Arrival is only reported for a weight of exactly zero that matched nothing above;
            // any other remaining weight falls through to the go-straight text.
            routePart.weight == 0.0 -> {
                config.getDirectionsArrivedAtDestination()
            }
            else -> {
                buildStringWithDistance(config.getDirectionsGoStraight(), routePart.weight)
            }
        }
    }

    /**
     * Get the image represented based on teh route resource
     *
     * @param routePart
     */
    @DrawableRes
    override fun getImageResourceForRoutePart(routePart: Route.Part): Int {
        // The branch order mirrors getDescriptionForRoutePart except that the two lift cases swap
        // places, so text and image agree on which case applies.
        return when {
            routePart.type == Edge.EDGE_STAIR && routePart.IsGoingUp() -> {
                R.drawable.deepmaps_navigation_travel_up_stairs
            }
            routePart.type == Edge.EDGE_STAIR && routePart.IsGoinDown() -> {
                R.drawable.deepmaps_navigation_travel_down_stairs
            }
            routePart.type == Edge.EDGE_LIFT && routePart.IsGoinDown() -> {
                R.drawable.deepmaps_navigation_travel_down_elevator
            }
            routePart.type == Edge.EDGE_LIFT && routePart.IsGoingUp() -> {
                R.drawable.deepmaps_navigation_travel_up_elevator
            }
            routePart.turnDirection == Route.Part.TURN_LEFT -> {
                R.drawable.deepmaps_navigation_turn_left
            }
            routePart.turnDirection == Route.Part.TURN_RIGHT -> {
                R.drawable.deepmaps_navigation_turn_right
            }
            routePart.turnDirection == Route.Part.TURN_NONE && routePart.weight > 0 -> {
                R.drawable.deepmaps_navigation_travel_forward
            }
            routePart.IsLeavingBuilding() -> {
                R.drawable.deepmaps_navigation_exit_building
            }
            routePart.IsEnteringBuilding() -> {
                R.drawable.deepmaps_navigation_enter_building
            }
            routePart.weight == 0.0 -> {
                R.drawable.deepmaps_navigation_destination_reached
            }
            else -> {
                R.drawable.deepmaps_navigation_travel_forward
            }
        }
    }

    /** Gets a localized distance from the weight in meters
     *
     * @param weight
     */
    override fun getLocalizedDistanceForWeight(weight: Double): String {
        // Weight is treated as meters. In metric mode it is rounded to whole meters, so 12.6 gives
        // "13".
        return if (config.usesMetric()) {
            Controller.getContext()
                .getString(
                    R.string.deepmaps_navigation_view_route_details_meters,
                    weight
                        .roundToInt()
                        .toString()
                )
        } else {
            // Imperial mode converts meters to feet before rounding, so 10 m becomes 32.8084 and
            // shows as "33".
            Controller.getContext()
                .getString(
                    R.string.deepmaps_navigation_view_route_details_feet,
                    (weight * 3.28084)
                        .roundToInt()
                        .toString()
                )
        }
    }

    /**
     * The build string with level replaces the level long name key with the actual long name
     *
     * @param rawString the string representing the copies
     * @param level the level that will replace the long name
     * @return a copy of the raw string, with the long name
     */
    open fun buildStringWithLevel(rawString: String, level: Int) =
        rawString.replace(LEVEL_KEY, config.getLongLabelForLevel(level))

    /**
     * Replaces the distance key with a localized distance
     *
     * @param rawString
     * @param distance
     */
    open fun buildStringWithDistance(rawString: String, distance: Double): String {
        // Every occurrence of DISTANCE_KEY is replaced; a template without the key comes back
        // unchanged.
        return rawString.replace(
            DISTANCE_KEY, getLocalizedDistanceForWeight((distance))
        )
    }
}
