package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * App-wide feature flags, read from {@link Settings}:
 * {@code CONFIG_venue_fallthrough_to_event_type} (default false),
 * {@code CONFIG_show_venue_row_thumbnail} (default true),
 * {@code CONFIG_<type>_enable_favorite_separator} (default false) and
 * {@code CONFIG_whatson_banner_duration_sec} (default 5).
 */
public final class CONFIG {

    /**
     * Holds only static lookups. Nothing is cached here; each call reads Settings again, so a
     * change applies on the next call.
     */
    private CONFIG() {
    }

    /** Whether a venue's favourite state is that of its event type. */
    public static boolean venueFallthroughToEventType() {
        return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", false);
    }

    /** Whether venue rows show a thumbnail. */
    public static boolean showVenueRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true);
    }

    /** Whether the favourite button of objects of the type has a separator. */
    public static boolean enableFavoriteSeparatorForType(String type) {
        // The type goes into the key as given: type "session" reads
        // CONFIG_session_enable_favorite_separator.
        return Settings.getBoolean("CONFIG_" + type + "_enable_favorite_separator", false);
    }

    /** How long each ad banner of a list's gallery shows, in seconds. */
    public static double whatsonBannerDurationSec() {
        // A double, so fractional durations such as 2.5 seconds are allowed.
        return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5);
    }
}
