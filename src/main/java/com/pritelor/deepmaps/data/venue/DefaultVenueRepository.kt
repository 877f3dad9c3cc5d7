/*
 * Loads venues, checks single venues, and lists the venues of a map region with each venue's
 * favorite flag filled in. Venue rows and event types are read from the main database, and
 * favorites from the user-data database. getVenuesWithMapRegionId first loads the region's venues,
 * then their own favorites. If the venue fall-through setting is on, it also loads their event
 * types and those types' favorites. Failures come back as Error values inside a successful Single,
 * not as a Single error.
 */
package com.pritelor.deepmaps.data.venue

import android.database.Cursor
import android.database.SQLException
import com.pritelor.config.CONFIG
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Single

class DefaultVenueRepository : VenueRepository {
    override fun getVenueWithOriginalSerial(venueDTO: VenueDTO): Single<VenueResult> {
        return Single.create { emitter ->
            val serial = Venue.getSerial_from_originalSerial(venueDTO.originalSerial)
            if (serial != -1L) {
                val venue = Venue(serial)
                venue.name()
                emitter.onSuccess(VenueResult.Success(venue))
            } else {
                emitter.onSuccess(
                    VenueResult.Error(
                        IllegalArgumentException(
                            "A venue does not exist with the given original_serial"
                        )
                    )
                )
            }
        }
    }

    override fun getVenueWithSerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult> {
        // A venue counts as valid only if it has a non-null original serial; the Venue is built
        // from the given serial before that check.
        return Single.create { emitter ->
            val venue = Venue(venueSerialDTO.serial)
            if (venue.original_serial() != null) {
                emitter.onSuccess(VenueResult.Success(venue))
            } else {
                emitter.onSuccess(
                    VenueResult.Error(IllegalArgumentException("A valid venue does not exist with the given serial"))
                )
            }
        }
    }

    override fun getVenuesWithMapRegionId(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO> {
        // Only SQLException is turned into an Error result; RxJava's create routes any other
        // exception to the subscriber's onError.
        return Single.create { emitter ->
            try {
                val venues = getVenuesForMapRegion(mapRegionDTO)

                val faves = getFavoriteVenues(venues).toMutableSet()
                if (CONFIG.venueFallthroughToEventType()) {
                    // The favorite state of a venue's event type overrides the venue's own favorite state
                    val eventTypeFaves =
                        getFavoriteVenuesForEventTypes(getEventTypeForVenues(venues))
                    // For example, if venue 5 is in its own favorites but its event type is not
                    // favorited, the map holds 5 to false and 5 is removed here. Venues with no
                    // event type row keep their own state.
                    faves.removeAll(eventTypeFaves.asSequence().filter { !it.value }.map { it.key })
                    // Adding runs after removing, so a venue whose mapped value is true always
                    // ends up favorited.
                    faves.addAll(eventTypeFaves.asSequence().filter { it.value }.map { it.key })
                }

                // Every venue starts with favorite false and is copied here with the merged flag,
                // so the name order from the query is kept.
                val favoriteUpdatedVenues = venues.map {
                    it.copy(favorite = faves.contains(it.id))
                }

                emitter.onSuccess(VenueListResultDTO.Success(favoriteUpdatedVenues))
            } catch (e: SQLException) {
                emitter.onSuccess(VenueListResultDTO.Error(e))
            }
        }
    }

    private fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): List<VenueObject> {

        val projection = arrayOf(
            "venue.serial as _id",
            "venue.original_serial",
            "venue.name",
            "venue.subtitle",
            "venue.picture_url"
        )

        // The WHERE on the link table's map_region means only venues linked to this region come
        // back, sorted by name.
        val venueQuery = SqlQuery.Builder()
            .setTables(
                "venue LEFT JOIN venue_map_region_links ON venue.serial = venue_map_region_links.venue"
            )
            .setProjection(projection)
            .appendWhere(
                "venue_map_region_links.map_region = " + mapRegionDTO.id
            )
            .orderBy("venue.name")
            .build()

        // If the database or the cursor is null, the result is an empty list instead of an error.
        return Database.getDB()?.query(venueQuery)?.use { cursor ->
            val venues = mutableListOf<VenueObject>()
            // Column indexes come from each entry's position in projection, so the cursor's
            // columns must stay in the same order as the array.
            val idColumn = projection.indexOf("venue.serial as _id")
            val originalSerialColumn = projection.indexOf("venue.original_serial")
            val nameColumn = projection.indexOf("venue.name")
            val subtitleColumn = projection.indexOf("venue.subtitle")
            val pictureColumn = projection.indexOf("venue.picture_url")
            while (cursor.moveToNext()) {

                // The id is the integer serial turned into text; the favorite lookups build and
                // compare ids in this same form.
                val id = cursor.getInt(idColumn).toString()
                // Rows with a null original serial are skipped entirely; a null name or subtitle
                // becomes an empty string, and a null picture stays null.
                if (!cursor.isNull(originalSerialColumn)) {
                    val originalSerial = cursor.getString(originalSerialColumn)

                    val name = if (!cursor.isNull(nameColumn)) {
                        cursor.getString(nameColumn)
                    } else {
                        ""
                    }

                    val subtitle = if (!cursor.isNull(subtitleColumn)) {
                        cursor.getString(subtitleColumn)
                    } else {
                        ""
                    }

                    val picture = if (!cursor.isNull(pictureColumn)) {
                        cursor.getString(pictureColumn)
                    } else {
                        null
                    }

                    venues.add(
                        VenueObject(id, originalSerial, name, subtitle, picture, false)
                    )
                }
            }
            venues
        } ?: listOf()
    }

    private fun getFavoriteVenues(venues: List<VenueObject>): List<String> {
        val projection = arrayOf(
            "serial"
        )

        // The ids are joined into an IN list, so three venues 1, 2 and 3 give "serial IN (1,2,3)".
        // Only rows with active of 1 or more count as favorites.
        val venueQuery = SqlQuery.Builder()
            .setTables(
                "VenueFavorites"
            )
            .setProjection(projection)
            .appendWhere(
                "active>=1 AND " +
                        "serial IN (${venues.asSequence().map { it.id }
                            .joinToString(",")})"
            )
            .build()

        // Favorites live in the user-data database, so the query runs there as raw SQL with no
        // bound arguments.
        val cursor: Cursor? =
            UserData.getInstance().getdb().rawQuery(venueQuery.getSql(), null)

        return cursor?.use {
            val favs = mutableListOf<String>()
            val serialColumn = projection.indexOf("serial")
            while (it.moveToNext()) {
                val serial = cursor.getInt(serialColumn).toString()
                favs.add(serial)
            }
            favs
        } ?: emptyList()
    }

    private fun getEventTypeForVenues(venues: List<VenueObject>): Map<String, String> {

        val projection = arrayOf(
            "event_type.serial as _id",
            "venue_ref"
        )

        // Picks the event types whose venue_ref is one of the given venue ids.
        val query = SqlQuery.Builder()
            .setTables("event_type")
            .setProjection(projection)
            .appendWhere(
                "venue_ref" +
                        " IN (${venues.asSequence().map { it.id }.joinToString(",")})"
            )
            .build()

        return Database.getDB()?.query(query)?.use { cursor ->
            val eventTypes = mutableMapOf<String, String>()
            val idColumn = projection.indexOf("event_type.serial as _id")
            val venueRefColumn =
                projection.indexOf("venue_ref")
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idColumn).toString()
                val venueRef = cursor.getString(venueRefColumn)

                eventTypes.put(id, venueRef)
            }
            eventTypes
        } ?: emptyMap()
    }

    // Maps each venue serial to whether its event type is favorited
    private fun getFavoriteVenuesForEventTypes(eventTypes: Map<String, String>): Map<String, Boolean> {
        val projection = arrayOf(
            "serial"
        )

        val venueQuery = SqlQuery.Builder()
            .setTables(
                "IndexFavorites"
            )
            .setProjection(projection)
            .appendWhere(
                "active>=1 AND " +
                        "serial IN (${eventTypes.asSequence().map { it.key }
                            .joinToString(",")})"
            )
            .build()

        val cursor: Cursor? =
            UserData.getInstance().getdb().rawQuery(venueQuery.getSql(), null)

        val faves: List<String> = cursor?.use {
            val favs = mutableListOf<String>()
            val serialColumn = projection.indexOf("serial")
            while (it.moveToNext()) {
                val serial = cursor.getInt(serialColumn).toString()
                favs.add(serial)
            }
            favs
        } ?: emptyList()

        // The map is flipped to venue to flag. If two event types share a venue, toMap keeps the
        // later pair in the map's insertion order. For example, types 10 and 11 for venue 5, with
        // only 10 favorited, give 5 to false.
        return eventTypes.asSequence().map { Pair(it.value, faves.contains(it.key)) }.toMap()
    }
}
