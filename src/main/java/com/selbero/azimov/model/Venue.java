package com.selbero.azimov.model;

import android.database.Cursor;

/** A place of the event: a row of the content table {@code venue}. */
public class Venue extends DataObject {

    public Venue(long serial) {
        super("venue", "venue", serial);
    }

    /** The serial of the venue with this original serial, or -1 when there is none. */
    public static long getSerial_from_originalSerial(String originalSerial) {
        Cursor cursor = Database.getDB().rawQuery(
                "SELECT serial FROM venue WHERE original_serial = ?", new String[]{originalSerial});
        try {
            // When several rows share the original serial, the first row SQLite returns is used;
            // the query sets no order.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The venue's categories, comma-separated (column {@code categories}). */
    public String categoriesCSV() {
        return getString("categories");
    }

    /** The serial of the venue's {@link VenueCategory}; 0 when it has none. */
    public long venueCategoryRef() {
        return getLong("venue_category_ref");
    }

    /** The serial of the event type ({@link Index}) that refers to this venue; 0 when none does. */
    public long relatedIndexSerial() {
        // ORDER BY serial LIMIT 1 means that when several event types name this venue, the lowest
        // serial wins.
        Cursor cursor = Database.getDB().rawQuery(
                "SELECT serial FROM event_type WHERE venue_ref = ? ORDER BY serial LIMIT 1",
                new String[]{String.valueOf(getSerial())});
        try {
            // Here 0 means none, where getSerial_from_originalSerial uses -1.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * This table is created in the user-data database by UserData's schema.
     */
    @Override
    public String getFavoritesTable() {
        return "VenueFavorites";
    }
}
