package com.prisaza.dm.android.engine;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;

/**
 * Singleton class {@link Engine} is the controller of statuses and life cycle
 * at thin level {@link EngineThread}.
 * All calls to the engine begin with this class.
 *
 */
public class Engine {

    private static final String TAG = "sdk::Engine";

    private static final Engine INSTANCE = new Engine();

    /**
     * Keyed by hashCode, so two callbacks with equal hash codes replace each other.
     */
    private SparseArray<StatusCallback> statusCallback = new SparseArray<>();
    private EngineThread engineThread;
    private EngineThread.LifecycleListener listener;

    /**
     * STARTING to STARTED to RUNNING is the normal path; FINISHED means the thread has ended and
     * cannot be restarted.
     */
    enum State {
        STARTING,
        STARTED,
        RUNNING,

        FINISHING,
        FINISHED,

        PAUSED,

        ERROR_SHUTDOWN,
        ERROR_START
    }

    private Engine() {
        this.engineThread = null;
        this.listener = new EngineThread.LifecycleListener() {

            @Override
            void onChange(State previousState, State currentState) {
                // A Thread can run only once, so after FINISHED a fresh EngineThread is made for
                // the next start().
                if (currentState == State.FINISHED) {
                    Log.d(TAG, "EngineThread signaled state FINISHED: creating a new EngineThread.");
                    engineThread = new EngineThread();
                    engineThread.setListener(this);
                    // Only an error shutdown restarts automatically; a requested finish waits for
                    // an explicit start().
                    if (previousState == State.ERROR_SHUTDOWN) {
                        start();
                    }
                }
                if (currentState == State.STARTING) {
                    // Callbacks are posted to the main thread because onChange runs on the engine
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < statusCallback.size(); ++i) {
                                statusCallback.get(statusCallback.keyAt(i)).onStartLoad();
                            }
                        }
                    });
                }
                if (currentState == State.STARTED) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < statusCallback.size(); ++i) {
                                statusCallback.get(statusCallback.keyAt(i)).onFinishLoad();
                            }
                        }
                    });
                }
                if (currentState == State.ERROR_START) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < statusCallback.size(); ++i) {
                                statusCallback.get(statusCallback.keyAt(i)).onFailLoad("");
                            }
                        }
                    });
                }
            }
        };

        this.engineThread = new EngineThread();
        // The listener must be attached before start(), or the first state changes are not
        // reported.
        this.engineThread.setListener(this.listener);
    }

    /**
     * Gets instance of the Engine class
     *
     * @return the instance of Engine
     */
    public static Engine getInstance() {
        return INSTANCE;
    }

    /**
     * Starts EngineThread, which creates GLCore and NativeCore
     */
    public void start() {
        Log.d(TAG, "Engine.start: " + engineThread.isAlive() + " " + engineThread.isInterrupted()
                + " " + engineThread.state);
        // Throws IllegalThreadStateException if this thread was already started and not yet
        // replaced.
        engineThread.start();
    }

    /**
     * Stops EngineThread
     */
    public void finish() {
        engineThread.finishInternal();
    }

    /**
     * pause EngineThread
     */
    public void pause() {
        engineThread.pauseInternal();
    }

    /**
     * resume EngineThread
     */
    public void resume() {
        engineThread.resumeInternal();
    }

    /**
     * Calls at low memory
     */
    public void onLowMemory() {
        // Skipped while starting, finishing or in error, when the native core may not exist.
        if (isStarted()) {
            engineThread.onLowMemory();
        }
    }

    /**
     * Checks if thread is alive
     *
     * @return true, if a thread is alive
     */
    public boolean isAlive() {
        return engineThread.isAlive();
    }

    /**
     * Checks the engine render state
     *
     * @return true, if the engine is running
     */
    public boolean isRunning() {
        return engineThread.state == State.RUNNING;
    }

    /**
     * For using outside engine thread
     *
     * @return Surface on which the engine renders the map
     */
    public SurfaceTexture getSurfaceTexture() {
        return engineThread.getSurface();
    }

    /**
     * Need to update width and height.
     * Sets the size of the NativeCore and GLCore
     *
     * @param width  - Surface width
     * @param height - Surface height
     */
    public void resize(int width, int height) {
        engineThread.resize(width, height);
    }

    /**
     * Need to get current map
     *
     * @return the DeepMap
     */
    public DeepMap getCurrentDeepMap() {
        return engineThread.getCurrentDeepMap();
    }

    /**
     * Checking statuses that are suitable to start the engine.
     * If the engine has not been started and if the engine was unable to start it will return false.
     *
     * @return true if the engine has started
     */
    public boolean isStarted() {
        // A null state means start() was called but run() has not reported STARTING yet; PAUSED
        // still counts as started.
        return engineThread.state != null &&
                engineThread.state != State.STARTING &&
                engineThread.state != State.FINISHING &&
                engineThread.state != State.FINISHED &&
                !isInErrorState();
    }

    /**
     * Need to check error state
     *
     * @return true, if engine was in error state
     */
    public boolean isInErrorState() {
        return engineThread.state == State.ERROR_SHUTDOWN ||
                engineThread.state == State.ERROR_START;
    }

    /**
     * Need to check non started state
     *
     * @return true if the engine not started. Which is opposite to isStarted()
     */
    public boolean isNotStarted() {
        return !isStarted();
    }

    /**
     * Append Runnable object to EngineThread object eventQueue
     *
     * @param runnable - event to run on the engine thread
     */
    public void queueEvent(Runnable runnable) {
        engineThread.queueEvent(runnable);
    }

    public MapSDK.DeepMapListener getDeepMapListener() {
        return engineThread.getDeepMapListener();
    }

    public void addStatusCallback(StatusCallback callback) {
        // A second add with the same hash code is appended again instead of replacing.
        statusCallback.append(callback.hashCode(), callback);
    }

    public void removeStatusCallback(StatusCallback callback) {
        statusCallback.remove(callback.hashCode());
    }
}
