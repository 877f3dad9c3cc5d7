package com.prisaza.dm.android.mapsdk.utils;

import android.util.Log;

/**
 * Writes messages with a fixed tag to the Android log.
 */
public class Logger {

    private final String tag;

    /**
     * Every message from this instance uses this one tag, and only the verbose and info levels are
     * offered.
     */
    public Logger(String tag) {
        this.tag = tag;
    }

    public void v(String msg) {
        Log.v(tag, msg);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }
}
