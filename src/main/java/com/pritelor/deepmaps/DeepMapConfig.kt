/*
 * Supplies the settings and user-visible strings the deep map feature reads, such as default
 * levels, units, location and GPS or beacon switches, walking speed, level symbols and labels,
 * direction phrases, location errors and empty-state text. Implementations choose every value, and
 * the interface holds no state or defaults.
 */
package com.pritelor.deepmaps

/**
 * Abstraction for app configuration settings.
 */
interface DeepMapConfig {
    fun defaultLevel(): Int
    fun defaultLevelForNavigation(): Int
    fun usesMetric(): Boolean
    fun showLogos(): Boolean

    fun locationRefreshFrequency(): Long
    fun lastLocationExpiration(): Long
    fun findMeEnabled(): Boolean
    fun findMeButtonText(): String
    fun centerButtonEnabled(): Boolean
    fun centerButtonText(): String
    fun venueInfoEnabled(): Boolean

    fun averageWalkingSpeed(): Double

    fun navigationEnabled(): Boolean
    fun useGPSForNavigation(): Boolean

    fun firstFloorOffset(): Int
    fun zoomRadiusMultiplier(): Double
    fun enable3DMode(): Boolean


    val floorSymbol: String
    val groundSymbol: String
    val undergroundSymbol: String

    /**
     * Pairs with the three symbol properties above; how a level number maps to a symbol is left to
     * the implementation.
     */
    fun getShortSymbolForLevel(level: Int): String

    val floorLabel: String
    val groundLabel: String
    val undergroundLabel: String

    /**
     * Same pattern as getShortSymbolForLevel, but returning the longer labels declared just above.
     */
    fun getLongLabelForLevel(level: Int): String

    fun gpsFallbackPeriod(): Long
    fun gpsEnabled(): Boolean
    fun beaconEnabled(): Boolean

    /**
     * One phrase per kind of direction step, covering turns, elevators, stairs, building entry and
     * exit, and arrival.
     */
    fun getDirectionsGoStraight(): String
    fun getDirectionsTurnLeft(): String
    fun getDirectionsTurnRight(): String
    fun getDirectionsUpElevator(): String
    fun getDirectionsDownElevator(): String
    fun getDirectionsUpStairs(): String
    fun getDirectionsDownStairs(): String
    fun getDirectionsEnteringBuilding(): String
    fun getDirectionsLeavingBuilding(): String
    fun getDirectionsArrivedAtDestination(): String

    /**
     * General location failures; the two navigation-specific errors are declared separately below.
     */
    fun locationErrorNoInternet(): String
    fun locationErrorNotFound(): String
    fun locationErrorPermissionRequired(): String
    fun locationErrorBlueToothDisabled(): String
    fun locationErrorBlueToothUnsupported(): String
    fun locationErrorLocationServicesDisabled(): String
    fun locationErrorBeaconServicesDisabled(): String

    fun locationErrorNavigationWithGPS(): String
    fun locationErrorNavigationNoBeacons(): String

    /**
     * Empty-state text comes in title, body and call-to-action groups, and only three of the five
     * states have a call to action.
     */
    fun emptyStateNoMapTitle(): String
    fun emptyStateConnectionFailedTitle(): String
    fun emptyStateGenericTitle(): String
    fun emptyStateNoInternetTitle(): String
    fun emptyStateNoVenuesFoundTitle(): String

    fun emptyStateNoMapBody(): String
    fun emptyStateConnectionFailedBody(): String
    fun emptyStateGenericBody(): String
    fun emptyStateNoInternetBody(): String
    fun emptyStateNoVenuesFoundBody(): String

    fun emptyStateConnectionFailedCallToAction(): String
    fun emptyStateGenericCallToAction(): String
    fun emptyStateNoInternetCallToAction(): String

    fun venueSelectCurrentLocationPlaceholder(): String
}
