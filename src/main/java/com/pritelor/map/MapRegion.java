package com.pritelor.map;

import android.database.Cursor;

import com.selbero.azimov.model.Database;

import java.util.ArrayList;
import java.util.List;

/** A map region of the event (content table {@code map_region}). */
public class MapRegion {

    private final long mSerial;
    private final String mName;
    private final String mTilesUrl;

    public MapRegion(long serial, String name, String tilesUrl) {
        mSerial = serial;
        mName = name;
        mTilesUrl = tilesUrl;
    }

    /** All regions of the content database, by serial. */
    public static List<MapRegion> getAll() {
        List<MapRegion> regions = new ArrayList<>();
        // Ordered by serial, so the list keeps the same order across calls.
        Cursor cursor = Database.getDB().rawQuery(
                "SELECT serial, name, tiles_url FROM map_region ORDER BY serial", null);
        // The finally closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                regions.add(new MapRegion(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return regions;
    }

    public long getSerial() {
        return mSerial;
    }

    public String getName() {
        return mName;
    }

    public String getTilesUrl() {
        return mTilesUrl;
    }

    /** A region with a tiles URL is an indoor (deep) map. */
    public boolean isDeepMap() {
        // Null and empty URLs both count as no tiles, so isDeepMap is false for either.
        return mTilesUrl != null && !mTilesUrl.isEmpty();
    }
}
