package com.prisaza.dm.android.engine;

import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIException;

/**
 * Lifecycle part of the native API, used only by {@link NativeCore} on the engine thread.
 */
interface StatusAPI {

    /**
     * Creates the native engine.
     *
     * @param renderMode GL version, 2 or 3
     */
    void create(int renderMode) throws NativeAPIException;

    /**
     * NativeCore marks itself finished as soon as this returns, without waiting for
     * onFinishDestroy.
     */
    void destroy() throws NativeAPIException;

    void resize(int width, int height) throws NativeAPIException;

    /**
     * Draws a frame.
     *
     * @return true, if the frame must be shown (buffers swapped)
     */
    boolean render() throws NativeAPIException;

    /**
     * Loads map data. The paths come in this order: atlas file, cell folder, font file,
     * sdf icon file, database, settings, style file.
     */
    void setData(String atlasFile, String cellFolder, String fontFile, String sdfIconFile,
                 String databasePath, String settingPath, String styleFile) throws NativeAPIException;

    void onLowMemory() throws NativeAPIException;

    /**
     * NativeCore adds itself before create and setData, so the load result from setData reaches
     * it.
     */
    void addCallback(APIStatusCallback callback);

    void removeCallback(APIStatusCallback callback);

    /**
     * Removes all listeners of both kinds, not only the one passed.
     */
    void resetCallback(APIStatusCallback callback);
}
