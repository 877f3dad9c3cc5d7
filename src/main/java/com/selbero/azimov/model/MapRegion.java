package com.selbero.azimov.model;

import android.database.Cursor;

/** Map regions of the content table {@code map_region} and their venues. */
public final class MapRegion {

    private MapRegion() {
    }

    /**
     * The region's row: columns {@code _id} (the serial), {@code name}, {@code tiles_url} and
     * {@code deep_map_centre_id}; no row when the serial is unknown. The caller closes it.
     */
    public static Cursor getMapRegionCursor(long id) {
        // serial is renamed _id, the column name Android's CursorAdapter needs.
        return Database.getDB().rawQuery(
                "SELECT serial AS _id, name, tiles_url, deep_map_centre_id FROM map_region WHERE serial = ?",
                new String[]{String.valueOf(id)});
    }

    /** The serial of a map region the venue is linked to, or -1 when it is linked to none. */
    public static long getMapRegionSerialFromVenueSerial(long venueSerial) {
        // A venue in several regions gives the lowest region serial, so the answer stays the same
        // between calls.
        Cursor cursor = Database.getDB().rawQuery(
                "SELECT map_region FROM venue_map_region_links WHERE venue = ? ORDER BY map_region LIMIT 1",
                new String[]{String.valueOf(venueSerial)});
        try {
            // -1 rather than 0, which a NULL serial would read as.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
