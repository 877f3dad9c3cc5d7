package com.prisaza.dm.android.engine;

import android.util.Log;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.DeepMapInfo;
import com.prisaza.dm.android.routing.jni.RouterAPIProvider;

/**
 * Drives the native engine for {@link EngineThread}: creates it, loads the map handed in by
 * {@link #onReady(DeepMap)} and waits for the native load result, renders, resizes and destroys.
 * Called on the engine thread, except onReady, stopStarting, getCurrentDeepMap and onLowMemory.
 */
class NativeCore implements APIStatusCallback {

    private static final String TAG = "sdk::NativeCore";

    /**
     * Longest wait for the native side to report the end of a map load.
     */
    private static final long LOAD_TIMEOUT_MS = 60000;

    /**
     * This is the same singleton that callers outside the package get as RuntimeAPI.
     */
    private final StatusAPI api = NativeAPIImpl.getInstance();

    // guards loaded, failed, failCode and stopped; notified when one of them changes
    private final Object loadLock = new Object();
    private boolean loaded;
    private boolean failed;
    private int failCode;
    private boolean stopped;

    // map handed in by onReady, loaded by the next createEngine
    private volatile DeepMap deepMap;
    // map the engine has loaded
    private volatile DeepMap currentDeepMap;
    /**
     * Set by destroy or by the native onFinishDestroy, and cleared by every createEngine.
     */
    private volatile boolean finished;

    /**
     * Creates the native engine and, if a map was handed in, loads it and initialises routing
     * with its database. Blocks until the native side reports the load.
     *
     * @throws RuntimeException if the load fails or times out, or {@link #stopStarting()} was called
     */
    void createEngine() {
        // A stop that comes before the start skips the native create entirely.
        checkStopped();
        finished = false;
        // Registered before create and setData, so that a load result reported during setData is
        // not missed.
        api.addCallback(this);
        api.create(MapSDK.getGlVersion());

        DeepMap map = deepMap;
        if (map == null) {
            Log.d(TAG, "engine created without map");
            currentDeepMap = null;
            // A stop that arrives during a create without a map still ends in an exception.
            checkStopped();
            return;
        }

        DeepMapInfo info = new DeepMapInfo(map);
        synchronized (loadLock) {
            loaded = false;
            failed = false;
        }
        // The native side may report the result before setData returns, so the flags are reset
        // before the call and checked after it.
        api.setData(info.atlasFile, info.cellFolder, info.fontFile, info.sdfIconFile,
                info.databasePath, info.settingPath, info.styleFile);
        waitForLoad();
        // Set only after a successful load. A failed, stopped or timed-out load leaves the
        // previous value.
        currentDeepMap = map;
        Log.d(TAG, "map loaded: " + map);

        // A router that fails to initialise is only logged. The engine still counts as started.
        boolean routerReady = RouterAPIProvider.getInstance().initialize(info.databasePath);
        Log.d(TAG, "router initialized: " + routerReady);
    }

    private void waitForLoad() {
        // The deadline is fixed once. Each wakeup recomputes what is left, so spurious or early
        // wakeups never stretch the total past 60 seconds.
        long deadline = System.currentTimeMillis() + LOAD_TIMEOUT_MS;
        synchronized (loadLock) {
            // stopped is part of the condition so that stopStarting ends the wait at once.
            while (!loaded && !failed && !stopped) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("map load timed out");
                }
                try {
                    loadLock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException("map load interrupted", e);
                }
            }
            // A stop wins over a load result that arrives at the same time.
            checkStopped();
            if (failed) {
                throw new RuntimeException("map load failed with code " + failCode);
            }
        }
    }

    private void checkStopped() {
        synchronized (loadLock) {
            if (stopped) {
                throw new RuntimeException("engine start stopped");
            }
        }
    }

    /**
     * Aborts a running or coming {@link #createEngine()}; called when the engine finishes while
     * starting.
     */
    void stopStarting() {
        synchronized (loadLock) {
            // No code here resets stopped, so once it is set, every later createEngine throws.
            stopped = true;
            loadLock.notifyAll();
        }
    }

    /**
     * Renders a frame.
     *
     * @return true, if the buffers must be swapped
     */
    boolean update() {
        return api.render();
    }

    void resize(int width, int height) {
        api.resize(width, height);
    }

    void destroy() {
        api.destroy();
        // onFinishDestroy also sets this flag. Either way it stays true until the next
        // createEngine.
        finished = true;
        api.removeCallback(this);
    }

    boolean isFinished() {
        return finished;
    }

    void onLowMemory() {
        api.onLowMemory();
    }

    /**
     * @return the map the engine has loaded, or null
     */
    DeepMap getCurrentDeepMap() {
        return currentDeepMap;
    }

    /**
     * Keeps the map for the next {@link #createEngine()}.
     */
    void onReady(DeepMap deepMap) {
        // Because the field is volatile, the engine thread sees the latest map. A map given after
        // createEngine has read the field waits for the next createEngine.
        this.deepMap = deepMap;
    }

    @Override
    public void onFinishLoad() {
        synchronized (loadLock) {
            loaded = true;
            loadLock.notifyAll();
        }
    }

    @Override
    public void onFinishDestroy() {
        finished = true;
    }

    @Override
    public void onFailLoad(int errorCode) {
        synchronized (loadLock) {
            failed = true;
            failCode = errorCode;
            loadLock.notifyAll();
        }
    }
}
