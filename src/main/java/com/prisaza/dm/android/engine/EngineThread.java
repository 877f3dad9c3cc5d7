package com.prisaza.dm.android.engine;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thread that runs the native engine and renders the map:
 * it creates GLCore and NativeCore, runs queued events,
 * updates and draws frames and limits the frame rate.
 *
 */
class EngineThread extends Thread implements MapSDK.DeepMapListener {

    private static final String TAG = "sdk::EngineThread";

    private static final long FPS = 30;
    /**
     * Frame budget in nanoseconds: 1,000,000,000 / 30 = 33,333,333 ns, about 33 ms per frame.
     */
    private static final long FPS_TIME = 1000000000 / FPS;

    volatile Engine.State state;
    volatile Engine.State previousState;
    // lock for pause and resume for the thread
    private final Object pauseLock = new Object();
    // queue of events (runnable objects) that must be invoked in the current thread in which native code runs
    private List<Runnable> eventQueue;

    private GLCore glCore;
    private NativeCore nativeCore;
    private LifecycleListener listener;

    // engine size
    private volatile int currentWidth;
    private volatile int currentHeight;
    private volatile boolean coreSizeChanged = false;

    @Override
    public synchronized void start() {
        // Cores and queue are created here so each new thread starts with fresh objects.
        glCore = new GLCore();
        nativeCore = new NativeCore();
        eventQueue = Collections.synchronizedList(new ArrayList<Runnable>());
        state = null; // start state
        super.start();
    }

    @Override
    public void run() {

        setState(Engine.State.STARTING);
        try {
            createAll();
            setState(Engine.State.STARTED);
            setState(Engine.State.RUNNING);
        } catch (Exception e) {
            // On ERROR_START canRun() is false, so the loop is skipped and destroyAll runs at
            // once.
            setState(Engine.State.ERROR_START);
        }
        while (canRun()) {
            long time = System.nanoTime();

            checkPause();
            // leave the loop to shut down cleanly, also when the thread was interrupted
            if (state == Engine.State.FINISHING || isInterrupted()) {
                logD("finishing detected, going over to destroy the engine");
                break;
            }

            try {
                // If the context is lost, restore it
                glCore.checkCurrent();
            } catch (RuntimeException e) {
                logD("GL Core check current failed, recreating GLCore");
                glCore.destroy();
                glCore.create();
            }

            // STARTING inside the loop is set by onReady for a new map; the native engine is
            // recreated and resized before the next frame.
            if (state == Engine.State.STARTING) {
                logD("recreate native core engine. Probably new map");

                try {
                    nativeCore.createEngine();
                } catch (Exception e) {
                    setState(Engine.State.ERROR_START);
                    break;
                }
                coreSizeChanged = true;
                setState(Engine.State.STARTED);
                setState(Engine.State.RUNNING);
            }

            try {
                updateAndSwapBuffers();
            } catch (RuntimeException e) {
                // Leaves with ERROR_SHUTDOWN set, which makes Engine build a new thread and
                // restart.
                logE("engine frame failed, need to shut down and restart the engine: " + e);
                setState(Engine.State.ERROR_SHUTDOWN);
                break;
            }
            checkFPS(time);
        }
        destroyAll();
        setState(Engine.State.FINISHED);
    }

    @Override
    public void interrupt() {
        // The loop leaves on the interrupt, and run() destroys the cores on the engine thread.
        super.interrupt();
    }

    /**
     * We need to scale the GLCore and NativeCore (if the engine size has changed),
     * execute events from the core queue, start the update operation and display
     * the resulting image on the surface
     *
     * @throws RuntimeException an error {@link RuntimeException} will be thrown,
     *                          which will be caught by the parent method
     *                          if the image cannot be drawn on the surface
     */
    private void updateAndSwapBuffers() throws RuntimeException {
        if (coreSizeChanged) {
            logD("size update, resize nativeCore and glCore");
            // Cleared before the size is read, so a resize arriving meanwhile is applied next frame.
            coreSizeChanged = false;
            nativeCore.resize(currentWidth, currentHeight);
            glCore.resize(currentWidth, currentHeight);
        }

        runEvents();
        if (nativeCore.update()) {
            try {
                // swap the color buffers to get image
                glCore.swapBuffers();
            } catch (RuntimeException e) {
                logE("swap GL buffers failed, need to shut down and restart the engine");
                // something went wrong, may be the screen has broken, engine have to be restarted
                setState(Engine.State.ERROR_SHUTDOWN);
                throw e;
            }
        }
    }

    private void runEvents() {
        // run the operations from the eventQueue
        if (eventQueue.size() > 0) {
            // Only one event runs per frame, so a queued burst drains at up to 30 events per
            // second.
            eventQueue.remove(0).run();
        }
    }

    private void checkFPS(long time) {
        // keep limit FPS
        long delta = System.nanoTime() - time;
        if (delta < FPS_TIME) {
            try {
                // Sleeps the rest of the budget; e.g. a 10,000,000 ns frame sleeps 23 ms and
                // 333,333 ns.
                sleep((FPS_TIME - delta) / 1000000, (int) ((FPS_TIME - delta) % 1000000));
            } catch (InterruptedException e) {
                // keep the flag, so the loop leaves
                Thread.currentThread().interrupt();
            }
        }
    }

    private void createAll() {
        logD("create all");
        glCore.create();
        nativeCore.createEngine();
    }

    private void destroyAll() {
        logD("destroy engine");
        glCore.destroy();
        nativeCore.destroy();
    }

    private void checkPause() {
        synchronized (pauseLock) {
            // Loop guards against spurious wakeups; resumeInternal changes state before notifyAll.
            while (state == Engine.State.PAUSED) {
                try {
                    logD("Pause Thread");
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // keep the flag and stop waiting, so the loop leaves
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * @return true, if state not set to one of end states
     */
    private boolean canRun() {
        if (state == Engine.State.FINISHING) {
            logD("should finish now!");
        }
        // thread should run if it has not yet reached the finished state and has not started finishing already
        return state != Engine.State.FINISHED &&
                state != Engine.State.FINISHING &&
                state != Engine.State.ERROR_SHUTDOWN &&
                state != Engine.State.ERROR_START;
    }

    void finishInternal() {
        // Resumed first so the waiting loop wakes and can see FINISHING.
        if (state == Engine.State.PAUSED) {
            resumeInternal();
        }
        if (state == Engine.State.STARTING) {
            // While starting, FINISHING is not set; the native start is asked to stop instead.
            nativeCore.stopStarting();
        } else {
            setState(Engine.State.FINISHING);
        }
    }

    void pauseInternal() {
        synchronized (pauseLock) {
            // Only RUNNING can pause, so STARTING or error states are never masked by PAUSED.
            if (state != Engine.State.RUNNING) {
                return;
            }
            setState(Engine.State.PAUSED);
        }
    }

    void resumeInternal() {
        synchronized (pauseLock) {
            if (state != Engine.State.PAUSED) {
                return;
            }
            setState(Engine.State.RUNNING);
            pauseLock.notifyAll();
        }
    }

    boolean isFinished() {
        logD("nativeCore: " + (nativeCore == null));
        if (nativeCore != null) {
            logD("isFinished " + nativeCore.isFinished());
        }
        return nativeCore == null || nativeCore.isFinished();
    }

    private synchronized void setState(Engine.State newState) {
        // Repeated states are dropped so listeners see each transition once.
        if (state == newState) {
            return;
        } else {
            logD("setState: " + state + ", " + newState);
        }
        previousState = state;
        state = newState;
        if (listener != null) {
            listener.onChange(previousState, state);
        }
    }

    private void logD(String msg) {
        Log.d(TAG, msg);
    }

    private void logE(String error) {
        SentryLogcatAdapter.e(TAG, error);
    }

    SurfaceTexture getSurface() {
        return glCore.getSurface();
    }

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    void onLowMemory() {
        nativeCore.onLowMemory();
    }

    DeepMap getCurrentDeepMap() {
        return nativeCore.getCurrentDeepMap();
    }

    void resize(int currentWidth, int currentHeight) {
        if (currentWidth != this.currentWidth || currentHeight != this.currentHeight) {
            logD("changeSize");
            this.currentHeight = currentHeight;
            this.currentWidth = currentWidth;
            // Only recorded here; the engine thread applies it in updateAndSwapBuffers so GL calls
            // stay on that thread.
            coreSizeChanged = true;
        }
    }

    void queueEvent(Runnable event) {
        // Called from other threads; the list is synchronized, and only the engine thread removes.
        eventQueue.add(event);
    }

    @Override
    public void onReady(DeepMap deepMap) {
        // A null map or a different map triggers a reload; the same map is ignored.
        if (deepMap == null || !deepMap.compareSame(getCurrentDeepMap())) {
            nativeCore.onReady(deepMap);
            if (state == Engine.State.PAUSED) {
                resumeInternal();
            }
            setState(Engine.State.STARTING);
        }
    }

    MapSDK.DeepMapListener getDeepMapListener() {
        return this;
    }

    /**
     * Lifecycle listener
     */
    abstract static class LifecycleListener {

        /**
         * Called when the engine state changes
         *
         * @param previousState - previous state
         * @param currentState  - current state
         */
        abstract void onChange(Engine.State previousState, Engine.State currentState);
    }
}
