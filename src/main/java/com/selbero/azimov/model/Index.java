package com.selbero.azimov.model;

/**
 * An index item of the event (an event type): a row of the content table {@code event_type},
 * whose {@code venue_ref} names its venue.
 */
public class Index extends DataObject {

    public Index(long serial) {
        super("event_type", "index", serial);
    }

    /** The serial of the item's venue; 0 when it has none. */
    public long venueRef() {
        // A NULL or non-numeric venue_ref also reads as 0.
        return getLong("venue_ref");
    }

    @Override
    public String getFavoritesTable() {
        // Favourites of index items are kept in this user-data table.
        return "IndexFavorites";
    }
}
