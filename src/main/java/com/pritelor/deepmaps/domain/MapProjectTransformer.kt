/*
 * Parses a region's tiles URL into a MapProject: a base URL, the customer and project query
 * values, an optional creation date and a live flag.
 */
package com.pritelor.deepmaps.domain

import android.net.Uri
import com.pritelor.deepmaps.data.MapRegion
import com.pritelor.deepmaps.data.MapTimeParser

class MapProjectTransformer(
    private val timeParser: MapTimeParser = MapTimeParser()
) {
    companion object {
        const val TAG = "MapProjectTransformer"
    }

    fun transform(mapRegion: MapRegion): MapProject {
        val mapUri = Uri.parse(mapRegion.tilesUrl)
        val baseUrl: String = Uri.Builder()
            .scheme(mapUri.scheme)
            .encodedAuthority(mapUri.encodedAuthority)
            .path(mapUri.path)
            .build().toString()
        val customer = mapUri.getQueryParameter("customer_name")
        val project = mapUri.getQueryParameter("project_name")
        val queryParam = mapUri.getQueryParameter("creation_date")
        // An absent or empty creation_date gives null without calling the parser.
        val creationDate =
            if (queryParam.isNullOrEmpty()) null else timeParser.parse(queryParam)
        // Defaults to true when live is missing; a value of false or 0 turns it off.
        val isLive = mapUri.getBooleanQueryParameter("live", true)

        // Customer and project are both required, and if either is missing the call throws.
        if (customer == null || project == null) {
            throw IllegalArgumentException("Invalid MapRegion")
        }
        return MapProject(baseUrl, customer, project, creationDate, isLive)
    }
}
