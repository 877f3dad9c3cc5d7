package com.selbero.azimov.model.userData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.util.DateUtil;

/**
 * One beacon reading in the user-data table {@code FootFallTracking}: the event ({@code pid}),
 * when ({@code timestamp}, UTC text in {@link DateUtil#UTC_ISO_FORMAT}), where ({@code lat},
 * {@code long}, {@code level}, NULL when unknown) and the signal strength ({@code rssi}).
 */
public class FootFallTracking {

    /**
     * Every column the constructor reads must be listed here, or getColumnIndexOrThrow throws.
     */
    private static final String[] PROJECTION = {"pid", "timestamp", "lat", "long", "level", "rssi"};

    private final String mPid;
    private final long mTimestamp;
    private final double mLat;
    private final double mLong;
    private final Integer mLevel;
    private final int mRssi;

    /** Reads the row the cursor is on; the cursor holds the columns of {@link #getProjection()}. */
    public FootFallTracking(Cursor cursor) {
        mPid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
        mTimestamp = DateUtil.parseUtcIsoString(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
        // Unlike level, a NULL lat or long is not kept apart: Android's cursor reads it as 0.0.
        mLat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
        mLong = cursor.getDouble(cursor.getColumnIndexOrThrow("long"));
        int level = cursor.getColumnIndexOrThrow("level");
        // Level is tested with isNull so that an unknown level stays null rather than becoming 0.
        mLevel = cursor.isNull(level) ? null : cursor.getInt(level);
        mRssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
    }

    /**
     * The rows are in the user-data database, not the content database.
     */
    public static SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }

    public static String[] getProjection() {
        // This hands out a copy, so a caller that edits the array can't change the projection of
        // later queries.
        return PROJECTION.clone();
    }

    public String getPid() {
        return mPid;
    }

    /** Milliseconds since the epoch. */
    public long getTimestamp() {
        return mTimestamp;
    }

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

    public Integer getLevel() {
        return mLevel;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public String toString() {
        return "FootFallTracking{pid=" + mPid + ", timestamp=" + mTimestamp + ", lat=" + mLat
                + ", long=" + mLong + ", level=" + mLevel + ", rssi=" + mRssi + "}";
    }
}
