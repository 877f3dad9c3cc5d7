package com.prisaza.dm.android.engine;

/**
 * Lifecycle callback for native engine
 *
 */

interface APIStatusCallback extends NativeAPICallback {
    void onFinishLoad();

    void onFinishDestroy();

    /**
     * Called with an engine-specific error code when loading fails.
     */
    void onFailLoad(int errorCode);
}
