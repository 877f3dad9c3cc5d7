package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.SqlQuery;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The content database: the event's data (map regions, venues, categories, event types) and the
 * settings. The file is {@link #FILE_NAME} in the app's databases folder; a run hands in its data
 * by putting that file there before the first use. The tables are created, empty, when missing.
 * The app's start opens it (through SQLCipher, unencrypted) and hands it in ({@link #setHandle});
 * until then getDB() opens it itself. Either way it is opened for the current
 * {@link Controller}; a new Application (a new test) opens it again.
 */
public class Database {

    public static final String FILE_NAME = "content.db";

    /**
     * Run on every open. IF NOT EXISTS makes this a no-op for existing tables, so a changed
     * definition never reaches them.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS map_region (serial INTEGER PRIMARY KEY, name TEXT, tiles_url TEXT, deep_map_centre_id TEXT)",
            "CREATE TABLE IF NOT EXISTS venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, subtitle TEXT, picture_url TEXT, categories TEXT, venue_category_ref INTEGER, details_display_type TEXT)",
            "CREATE TABLE IF NOT EXISTS venue_map_region_links (venue INTEGER, map_region INTEGER)",
            "CREATE TABLE IF NOT EXISTS venue_category (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, picture_url TEXT)",
            "CREATE TABLE IF NOT EXISTS event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, subtitle TEXT, picture_url TEXT, venue_ref INTEGER, details_display_type TEXT)",
            "CREATE TABLE IF NOT EXISTS app_shortcut (serial INTEGER PRIMARY KEY, name TEXT, path TEXT)",
            "CREATE TABLE IF NOT EXISTS advertising_banners (serial INTEGER PRIMARY KEY, ad_type TEXT, sort_order INTEGER, name TEXT, picture_url TEXT, url TEXT)",
            "CREATE TABLE IF NOT EXISTS advertising_links (serial_ref INTEGER, page TEXT)",
    };

    /**
     * Bound to the Controller it was opened for; getDB replaces it when that changes.
     */
    private static Database sInstance;

    private final Context mContext;
    private final SQLiteDatabase mDb;

    private Database(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
    }

    public static synchronized Database getDB() {
        Context context = Controller.getContext();
        // Another Application instance, e.g. a new test, drops the old handle and opens the file
        // again.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                // Cursors from the old handle cannot be used once it is closed.
                sInstance.mDb.close();
            }
            sInstance = new Database(context, openContent(context));
        }
        return sInstance;
    }

    /**
     * Makes {@code db}, the content database the app's start opened, the one getDB() gives (null:
     * getDB() opens it itself again). A handle it replaces stays open for those still using it.
     */
    public static synchronized void setHandle(SQLiteDatabase db) {
        // Records the current context, so getDB keeps this handle until the Application changes.
        sInstance = db == null ? null : new Database(Controller.getContext(), db);
    }

    /** Opens (or creates) the content database, unencrypted, and creates missing tables. */
    public static SQLiteDatabase openContent(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(FILE_NAME), "", null);
        // The tables exist before the handle is returned, so queries never hit a missing table.
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return db;
    }

    /** Opens (or creates) {@code fileName} in the databases folder and creates missing tables. */
    public static android.database.sqlite.SQLiteDatabase open(Context context, String fileName, String[] schema) {
        // Plain Android SQLite, not SQLCipher; MODE_PRIVATE keeps the file to this app.
        android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null);
        for (String statement : schema) {
            db.execSQL(statement);
        }
        return db;
    }

    public SQLiteDatabase getdb() {
        return mDb;
    }

    public Cursor query(SqlQuery query) {
        // No arguments are bound, so the SqlQuery's SQL must hold any values itself.
        return mDb.rawQuery(query.getSql(), null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }
}
