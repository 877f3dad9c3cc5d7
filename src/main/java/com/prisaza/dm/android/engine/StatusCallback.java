package com.prisaza.dm.android.engine;

/**
 * Load status of the engine, posted to the main thread by {@link Engine}.
 */
public interface StatusCallback {
    void onStartLoad();

    void onFinishLoad();

    /**
     * Gets a message, unlike the int error code that NativeCore receives in its onFailLoad.
     */
    void onFailLoad(String msg);
}
