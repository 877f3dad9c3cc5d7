package com.prisaza.dm.android.utils;

import java.io.File;

/**
 * State of one map package download: the target file, the bytes written so far, the pause flag
 * and the progress in percent.
 */
class InMemoryMap {
    File file;
    /**
     * Bytes already in the file; unlike isPaused it is not volatile.
     */
    long currentSize;
    /**
     * Set from the caller's thread and read by the download loop.
     */
    volatile boolean isPaused;
    /**
     * Percent read by getProgress with no lock.
     */
    int progress;

    InMemoryMap(File file, long currentSize, boolean isPaused, int progress) {
        this.file = file;
        this.currentSize = currentSize;
        this.isPaused = isPaused;
        this.progress = progress;
    }
}
