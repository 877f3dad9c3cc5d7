package com.prisaza.dm.android.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads in progress or paused, keyed by the path of the zip in the map cache. Kept for the
 * life of the process, so a paused download can resume where it stopped.
 */
class InMemoryMapCache {
    private static final InMemoryMapCache INSTANCE = new InMemoryMapCache();

    /**
     * A ConcurrentHashMap takes no null keys or values, so a null path or map throws.
     */
    private final Map<String, InMemoryMap> maps = new ConcurrentHashMap<>();

    static InMemoryMapCache getInstance() {
        return INSTANCE;
    }

    InMemoryMap getMap(String path) {
        return maps.get(path);
    }

    void setMap(String path, InMemoryMap map) {
        maps.put(path, map);
    }

    void clearData(String path) {
        maps.remove(path);
    }

    boolean isMapInCache(String path) {
        return maps.containsKey(path);
    }

    /**
     * False as well for a path with no download.
     */
    boolean isPaused(String path) {
        InMemoryMap map = maps.get(path);
        return map != null && map.isPaused;
    }

    /**
     * The download loop stops at its next read and keeps the partial file for a later resume.
     */
    void pauseDownLoad(String path) {
        // Does nothing for an unknown path, so a pause before setMap is lost.
        InMemoryMap map = maps.get(path);
        if (map != null) {
            map.isPaused = true;
        }
    }

    /**
     * Percent downloaded, or 0 when the path is not being downloaded.
     */
    int getProgress(String path) {
        InMemoryMap map = maps.get(path);
        return map != null ? map.progress : 0;
    }
}
