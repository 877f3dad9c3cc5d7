package com.selbero.azimov.util;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;

public final class DataObjectUtil {

    private DataObjectUtil() {
    }

    /** The object itself when it is a venue, else the venue it refers to ({@code venue_ref}). */
    public static Venue getVenueFromObject(DataObject dataObject) {
        if (dataObject instanceof Venue) {
            return (Venue) dataObject;
        }
        // Objects that are neither a venue nor an index get a Venue built from 0.
        return new Venue(dataObject instanceof Index ? ((Index) dataObject).venueRef() : 0);
    }
}
