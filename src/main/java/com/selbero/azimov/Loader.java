package com.selbero.azimov;

import com.pritelor.database.data.Database;

/**
 * Takes the databases the app's start opens to the base app: the content (schedule) database,
 * which {@link com.selbero.azimov.model.Database#getDB()} then gives, and the read-only attendee
 * database, kept by the loader.
 */
public class Loader {

    /**
     * One eager instance; getLoaderClass always returns this same object.
     */
    private static final Loader sLoader = new Loader();

    private Database mRoAttendees;

    public static Loader getLoaderClass() {
        return sLoader;
    }

    /** The content database; null: the base app opens it itself again. */
    public static void setDatabaseState(Database database) {
        // The raw handle must be an SQLCipher database, else the cast throws ClassCastException.
        com.selbero.azimov.model.Database.setHandle(
                database == null ? null : (net.sqlcipher.database.SQLiteDatabase) database.raw());
    }

    /**
     * Kept as given; null is stored too.
     */
    public void setRoAttendees(Database database) {
        mRoAttendees = database;
    }
}
