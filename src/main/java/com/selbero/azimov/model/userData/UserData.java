package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;

/**
 * The user-data database: what the user (or the device) wrote, kept apart from the content
 * database. The file is {@link #FILE_NAME} in the app's databases folder; the tables are created,
 * empty, when missing. Like the content database it is opened for the current {@link Controller}.
 */
public class UserData {

    public static final String FILE_NAME = "userdata.db";

    /**
     * The tables are created only when missing, so existing rows survive every open, and editing a
     * statement here never changes a table that already exists.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS VenueFavorites (serial INTEGER PRIMARY KEY, active INTEGER)",
            "CREATE TABLE IF NOT EXISTS IndexFavorites (serial INTEGER PRIMARY KEY, active INTEGER)",
            "CREATE TABLE IF NOT EXISTS FootFallTracking (pid TEXT, timestamp TEXT, lat REAL, long REAL, level INTEGER, rssi INTEGER)",
    };

    private static UserData sInstance;

    private final Context mContext;
    private final SQLiteDatabase mDb;

    private UserData(Context context) {
        mContext = context;
        mDb = Database.open(context, FILE_NAME, SCHEMA);
    }

    /**
     * This is synchronized so that two threads can't both open the file.
     */
    public static synchronized UserData getInstance() {
        Context context = Controller.getContext();
        // The database is reopened whenever Controller hands out a different context; the check
        // compares identity.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                // A database handed out earlier by getdb() is closed here, so fetch it through
                // getInstance instead of keeping it.
                sInstance.mDb.close();
            }
            sInstance = new UserData(context);
        }
        return sInstance;
    }

    public SQLiteDatabase getdb() {
        return mDb;
    }
}
