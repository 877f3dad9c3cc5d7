package com.selbero.azimov.model;

/** A kind of venue: a row of the content table {@code venue_category}. */
public class VenueCategory extends DataObject {

    public VenueCategory(long serial) {
        // Both names passed up are the content table venue_category, as Venue passes venue.
        super("venue_category", "venue_category", serial);
    }
}
