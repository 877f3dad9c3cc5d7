/*
 * Answers each map, level, empty-state, location and navigation setting by calling Settings with a
 * fixed key, so every setting accessor goes back to Settings and the class keeps no state of its
 * own. Flags and numbers are read with a default given beside the key, while each text is read
 * with Settings.requireString and an Android string resource given beside its key. Level names are
 * built from the two template sets: getShortSymbolForLevel and getLongLabelForLevel choose the
 * underground, ground or floor template by the level's sign and pass it to buildStringWithLevel,
 * which puts a number in place of levelKey. Subclasses can change the placeholder or how it is
 * filled by overriding levelKey or buildStringWithLevel, since both are open.
 */
package com.pritelor.deepmaps

import com.selbero.azimov.Settings
import kotlin.math.abs

/** An implementation of the [DeepMapConfig] that uses [Settings] */
open class DefaultDeepMapConfig : DeepMapConfig {

    // MAP ----------------------------------------------

    override fun showLogos(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_show_logo", false)

    /**
     * The second argument is the default handed to Settings: 3D mode defaults to on, logos to off.
     */
    override fun enable3DMode(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_enable_3d_mode", true)

    override fun centerButtonEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_enable_center_button", true)

    /**
     * Each text pairs a settings key with a bundled string resource, and both are passed to
     * requireString; in all but one text here the resource name repeats the key.
     */
    override fun centerButtonText(): String =
        Settings.requireString(
            "SEMANTICS_deepmaps_center_button_text",
            R.string.SEMANTICS_deepmaps_center_button_text
        )

    override fun venueInfoEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_enable_venue_info_button", true)

    // LEVELS --------------------------------------------

    override val floorSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_floor_symbol",
            R.string.SEMANTICS_deepmaps_floor_symbol
        )

    /**
     * Declared with a getter, so the template is fetched from Settings on every read rather than
     * once when the object is built.
     */
    override val floorLabel: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_floor_label",
            R.string.SEMANTICS_deepmaps_floor_label
        )

    /**
     * Both level methods fill the ground templates with 0, so a levelKey placeholder in them reads
     * as 0.
     */
    override val groundSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_ground_symbol",
            R.string.SEMANTICS_deepmaps_ground_symbol
        )

    override val groundLabel: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_ground_label",
            R.string.SEMANTICS_deepmaps_ground_label
        )

    /**
     * Underground templates get the level's absolute value, so any minus sign or prefix must be
     * part of the template text.
     */
    override val undergroundSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_underground_symbol",
            R.string.SEMANTICS_deepmaps_underground_symbol
        )

    override val undergroundLabel: String
        get() = Settings.requireString(
            "SEMANTICS_deepmaps_underground_label",
            R.string.SEMANTICS_deepmaps_underground_label
        )

    /**
     * Chooses a template by the level's sign and fills it with a display number. Taking F{:level:}
     * as the floor symbol and the default offset 1: level 2 gives F3, level 0 fills the ground
     * symbol with 0, and level -2 fills the underground symbol with 2.
     */
    override fun getShortSymbolForLevel(level: Int): String {
        // Only the above-ground branch adds firstFloorOffset; ground and underground numbers
        // ignore it, so with offset 0 level 1 shows as 1 and with offset 1 as 2.
        return when {
            // abs(Int.MIN_VALUE) stays negative, so that single level would be filled with a minus
            // sign.
            level < 0 -> buildStringWithLevel(undergroundSymbol, abs(level))
            level == 0 -> buildStringWithLevel(groundSymbol, level)
            else -> buildStringWithLevel(floorSymbol, level + firstFloorOffset())
        }
    }

    /**
     * Same split and numbering as getShortSymbolForLevel, over the long label templates, so the
     * short and long names of a level show the same number.
     */
    override fun getLongLabelForLevel(level: Int): String {
        return when {
            level < 0 -> buildStringWithLevel(undergroundLabel, abs(level))
            level == 0 -> buildStringWithLevel(groundLabel, level)
            else -> buildStringWithLevel(floorLabel, level + firstFloorOffset())
        }
    }

    /**
     * String.replace swaps every occurrence of levelKey, not only the first; a template without
     * the placeholder comes back unchanged, and the number is written by toString with no padding
     * or sign handling.
     */
    open fun buildStringWithLevel(string: String, level: Int): String {
        return string.replace(levelKey, level.toString())
    }

    /**
     * Read fresh for each above-ground name, one lookup per call; the default 1 makes level 1
     * display as 2.
     */
    override fun firstFloorOffset(): Int {
        return Settings.getInt("CONFIG_deepmaps_first_floor_offset", 1)
    }

    /**
     * Defaults to 0, the level that getShortSymbolForLevel names with the ground template.
     */
    override fun defaultLevel(): Int {
        return Settings.getInt("CONFIG_deepmaps_default_level", 0)
    }

    // Empty States

    override fun emptyStateNoInternetTitle(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_no_internet_title",
        R.string.SEMANTICS_deepmaps_empty_view_no_internet_title
    )

    /**
     * The empty-state texts come in groups of title, body and sometimes call to action; the no-map
     * and no-venues groups have no call-to-action method here.
     */
    override fun emptyStateNoInternetBody(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_no_internet_body",
        R.string.SEMANTICS_deepmaps_empty_view_no_internet_body
    )

    override fun emptyStateNoInternetCallToAction(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_no_internet_call_to_action",
        R.string.SEMANTICS_deepmaps_empty_view_no_internet_call_to_action
    )

    override fun emptyStateConnectionFailedTitle(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_connection_failed_title",
        R.string.SEMANTICS_deepmaps_empty_view_connection_failed_title
    )

    override fun emptyStateConnectionFailedBody(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_connection_failed_body",
        R.string.SEMANTICS_deepmaps_empty_view_connection_failed_body
    )

    override fun emptyStateConnectionFailedCallToAction(): String = Settings.requireString(
        "SEMANTICS_deepmaps_empty_view_connection_failed_call_to_action",
        R.string.SEMANTICS_deepmaps_empty_view_connection_failed_call_to_action
    )

    override fun emptyStateNoMapTitle(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_no_map_title",
            R.string.SEMANTICS_deepmaps_empty_view_no_map_title
        )
    }

    override fun emptyStateNoMapBody(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_no_map_body",
            R.string.SEMANTICS_deepmaps_empty_view_no_map_body
        )
    }

    override fun emptyStateGenericTitle(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_generic_title",
            R.string.SEMANTICS_deepmaps_empty_view_generic_title
        )
    }

    override fun emptyStateGenericBody(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_generic_body",
            R.string.SEMANTICS_deepmaps_empty_view_generic_body
        )
    }

    override fun emptyStateGenericCallToAction(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_generic_call_to_action",
            R.string.SEMANTICS_deepmaps_empty_view_generic_call_to_action
        )
    }

    override fun emptyStateNoVenuesFoundTitle(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_no_venues_title",
            R.string.SEMANTICS_deepmaps_empty_view_no_venues_title
        )
    }

    override fun emptyStateNoVenuesFoundBody(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_empty_view_no_venues_body",
            R.string.SEMANTICS_deepmaps_empty_view_no_venues_body
        )
    }

    // LOCATION -----------------------------------

    override fun venueSelectCurrentLocationPlaceholder(): String {
        // The resource name here does not repeat the settings key, unlike the other texts, so the
        // two must be kept matched by hand.
        return Settings.requireString(
            "SEMANTICS_deepmaps_venue_list_current_location_title",
            R.string.deepmaps_venue_select_current_location
        )
    }

    /**
     * All three find-me flags default to false, so by default neither GPS nor beacon location is
     * switched on.
     */
    override fun findMeEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_find_my_location", false)

    override fun gpsEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_find_my_location_with_gps", false)

    override fun beaconEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_find_my_location_with_beacon", false)

    /**
     * These three are read as Long with defaults of 5, 30 and 30; no unit is fixed in this class.
     */
    override fun locationRefreshFrequency(): Long =
        Settings.getLong("CONFIG_deepmaps_find_me_frequency", 5)

    override fun lastLocationExpiration(): Long =
        Settings.getLong("CONFIG_deepmaps_last_location_expiry", 30)

    override fun gpsFallbackPeriod(): Long =
        Settings.getLong("CONFIG_deepmaps_gps_fallback_period", 30)

    override fun findMeButtonText(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_map_find_me_title",
            R.string.SEMANTICS_deepmaps_map_find_me_title
        )
    }

    override fun locationErrorBlueToothUnsupported(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_unsupported",
            R.string.SEMANTICS_deepmaps_location_error_unsupported
        )
    }

    override fun locationErrorBlueToothDisabled(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_bluetooth_disabled",
            R.string.SEMANTICS_deepmaps_location_error_bluetooth_disabled
        )
    }

    override fun locationErrorLocationServicesDisabled(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_service_disabled",
            R.string.SEMANTICS_deepmaps_location_error_service_disabled
        )
    }

    /**
     * Keys and method names differ in wording here (alert for beacon services, service_denied for
     * permission, no_beacons for not found), so look up a text by its key, not by its method name.
     */
    override fun locationErrorBeaconServicesDisabled(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_alert_disabled",
            R.string.SEMANTICS_deepmaps_location_error_alert_disabled
        )
    }

    override fun locationErrorPermissionRequired(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_service_denied",
            R.string.SEMANTICS_deepmaps_location_error_service_denied
        )
    }

    override fun locationErrorNoInternet(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_no_internet",
            R.string.SEMANTICS_deepmaps_location_error_no_internet
        )
    }

    override fun locationErrorNotFound(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_location_error_no_beacons",
            R.string.SEMANTICS_deepmaps_location_error_no_beacons
        )
    }

    // NAVIGATION -----------------------------------

    override fun navigationEnabled(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_enable_navigation", true)

    override fun usesMetric(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_use_metric_system", true)

    /**
     * Read as Double so fractional values such as the default 1.4 are kept.
     */
    override fun averageWalkingSpeed(): Double =
        Settings.getDouble("CONFIG_deepmaps_walking_speed", 1.4)

    override fun zoomRadiusMultiplier(): Double =
        Settings.getDouble("CONFIG_deepmaps_zoom_radius_multiplier", 1.5)

    override fun useGPSForNavigation(): Boolean =
        Settings.getBoolean("CONFIG_deepmaps_use_gps_for_navigation", false)

    /**
     * A separate key from defaultLevel, though both default to 0.
     */
    override fun defaultLevelForNavigation(): Int =
        Settings.getInt("CONFIG_deepmaps_default_level_for_navigation", 0)

    override fun locationErrorNavigationNoBeacons(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_navigation_error_no_beacon_location_available",
            R.string.SEMANTICS_deepmaps_navigation_error_no_beacon_location_available
        )
    }

    override fun locationErrorNavigationWithGPS(): String {
        return Settings.requireString(
            "SEMANTICS_deepmaps_navigation_error_gps_location_warning",
            R.string.SEMANTICS_deepmaps_navigation_error_gps_location_warning
        )
    }

    /**
     * Direction phrases are read one key each; none of them goes through buildStringWithLevel, so
     * levelKey is not replaced in them.
     */
    override fun getDirectionsUpStairs(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_stairs_up",
        R.string.SEMANTICS_deepmaps_navigation_direction_stairs_up
    )

    override fun getDirectionsDownStairs(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_stairs_down",
        R.string.SEMANTICS_deepmaps_navigation_direction_stairs_down
    )

    override fun getDirectionsUpElevator(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_elevator_up",
        R.string.SEMANTICS_deepmaps_navigation_direction_elevator_up
    )

    override fun getDirectionsDownElevator(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_elevator_down",
        R.string.SEMANTICS_deepmaps_navigation_direction_elevator_down
    )

    override fun getDirectionsTurnLeft(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_turn_left",
        R.string.SEMANTICS_deepmaps_navigation_direction_turn_left
    )

    override fun getDirectionsTurnRight(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_turn_right",
        R.string.SEMANTICS_deepmaps_navigation_direction_turn_right
    )

    override fun getDirectionsGoStraight(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_walk_straight",
        R.string.SEMANTICS_deepmaps_navigation_direction_walk_straight
    )

    override fun getDirectionsLeavingBuilding(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_exit_building",
        R.string.SEMANTICS_deepmaps_navigation_direction_exit_building
    )

    override fun getDirectionsEnteringBuilding(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_enter_building",
        R.string.SEMANTICS_deepmaps_navigation_direction_enter_building
    )

    override fun getDirectionsArrivedAtDestination(): String = Settings.requireString(
        "SEMANTICS_deepmaps_navigation_direction_arrived",
        R.string.SEMANTICS_deepmaps_navigation_direction_arrived
    )

    /** Placeholder in level strings that is replaced by the level number */
    open val levelKey: String
        get() = "{:level:}"

}
