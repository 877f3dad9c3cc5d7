/*
 * Picks, once per instance, the directories where the SDK stores map files and downloads. It
 * prefers external app storage and falls back to internal storage; the getters only return the
 * stored strings. Downloads go under an hdm subfolder of the chosen cache directory.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prisaza.dm.android.engine.Engine;

import java.io.File;

public class MapSDKPaths {
    public final String MAPS_ROOT_FOLDER = "deepMaps";
    private final String mapFilesPath;
    private final String mapCachePath;

    public MapSDKPaths(Context context) {
        // The cache path comes first, since the files path falls back to it.
        mapCachePath = setMapCachePath(context);
        mapFilesPath = setMapFilesPath(context);
    }

    public String getMapsRootFolder() {
        return getMapFilesPath() + File.separator + MAPS_ROOT_FOLDER;
    }

    public String getMapFilesPath() {
        return mapFilesPath;
    }

    /**
     * A directory is used only if it exists and is both readable and writable; external files
     * storage is tried first.
     */
    private String setMapFilesPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null && dir.canRead() && dir.canWrite()) {
            return dir.getAbsolutePath();
        }

        dir = context.getFilesDir();
        if (dir != null && dir.canRead() && dir.canWrite()) {
            return dir.getAbsolutePath();
        }

        return TextUtils.isEmpty("") ? getMapCachePath() : "";
    }

    public String getMapCachePath() {
        return mapCachePath;
    }

    /**
     * Example: a usable external cache dir D gives D/hdm, and if hdm cannot be created, D itself
     * is used. An empty string is returned when neither cache dir is usable.
     */
    private String setMapCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null && dir.canRead() && dir.canWrite()) {
            File cacheFolder = new File(dir, "hdm");
            if (!cacheFolder.exists()) {
                return cacheFolder.mkdir() ? cacheFolder.getAbsolutePath() : dir.getAbsolutePath();
            }
            return cacheFolder.getAbsolutePath();
        }

        dir = context.getCacheDir();
        if (dir != null && dir.canRead() && dir.canWrite()) {
            File cacheFolder = new File(dir, "hdm");
            if (!cacheFolder.exists()) {
                return cacheFolder.mkdir() ? cacheFolder.getAbsolutePath() : dir.getAbsolutePath();
            }
            return cacheFolder.getAbsolutePath();
        }
        return "";
    }

    /**
     * Reads the database path of the engine's current map at call time, not at construction.
     */
    public String getCurrentDataPath(){
        return Engine.getInstance().getCurrentDeepMap().getDeepMapInfo().databasePath;
    }

}
