package com.pritelor.deepmaps.data.location

/**
 * Types of available location data sources.
 */
enum class LocationDataSourceType {
    /**
     * Tags each LocationDTO with the provider that produced it.
     */
    GPS, BEACON
}
