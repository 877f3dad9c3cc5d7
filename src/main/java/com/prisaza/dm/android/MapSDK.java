/*
 * Ties the map engine's lifecycle to the host application's activities and picks which map data
 * the engine should use. init has to run first: it creates the shared paths object, sets the
 * localization context and registers callbacks that start the engine and load map data when the
 * first activity is created, resume or pause it with each activity, and finish it once the last
 * activity has been destroyed. Map data reaches the engine in two ways: background init tasks that
 * report to the stored listener, or setDeepMapData, which hands the map to the engine's own
 * listener.
 */
package com.prisaza.dm.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.mapsdk.Version;
import com.prisaza.dm.android.mapsdk.tasks.InitAssetsTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPackageTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPathTask;
import com.prisaza.dm.android.routing.Localization;
import com.prisaza.dm.android.routing.jni.RouterAPIProvider;
import com.prisaza.dm.android.utils.AndroidUtils;
import com.prisaza.dm.android.utils.MapSDKPaths;
import com.prisaza.dm.android.utils.MapSDKUtil;

import io.sentry.android.core.SentryLogcatAdapter;

public class MapSDK {

    private static final String TAG = "sdk::MapSDK";
    /**
     * Stays null until init runs, so getPaths returns null before that.
     */
    private static MapSDKPaths mapSDKPaths;

    public static MapSDKPaths getPaths() {
        return mapSDKPaths;
    }

    /**
     * Each load task receives the value this field holds when the task is created, so a listener
     * set later does not reach tasks that already exist.
     */
    private static DeepMapListener deepMapListener;

    public static boolean isRoutingReady() {
        return RouterAPIProvider.getInstance().isInitialized();
    }

    public interface MapInstallDelegate {
        void onStart(DeepMap map);
        void onFinish(DeepMap map);
        void onFailed(String message);
    }

    public interface MapUpdateDelegate {
        void onResult(boolean isVersionChanged,  DeepMap latestMap);
    }

    public interface DeepMapListener {
        void onReady(DeepMap deepMap);
    }

    /**
     * Starts at 2 and is recomputed on each activity creation, so it reflects GLES 3.0 support as
     * seen by the most recently created activity.
     */
    private static int glVersion = 2;

    public static int getGlVersion() {
        return glVersion;
    }
    /**
     * Serializes the create path and the delayed destroy path, since both read and change
     * activityCount.
     */
    private final static Object lock = new Object();
    /**
     * Counts created activities that have not yet been counted down by a delayed destroy; the
     * engine is kept running while this is above zero.
     */
    private static int activityCount = 0;

    public static void init(final Application application) {
        mapSDKPaths = new MapSDKPaths(application);
        Localization.context = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (lock) {
                    Log.d(TAG, "activity created " + activityCount);
                    glVersion = AndroidUtils.isSupportGLES30(activity) ? 3 : 2;
                    // Only the first activity, when the count is 0, starts the engine and loads
                    // map data; every later activity only raises the count.
                    if (activityCount == 0) {
                        Log.d(TAG, "create and start GLThread");
                        Engine.getInstance().start();
                        loadDeepMap(application);
                    }
                    activityCount++;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "activity started");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "resume GLThread");
                // Resume and pause are not counted, so each activity's resume or pause reaches the
                // engine directly.
                Engine.getInstance().resume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "pause GLThread");
                Engine.getInstance().pause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "stop Activity");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "activity destroyed " + activityCount);
                // Engine shutdown is deferred so a following activity can keep it alive
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Keeps the count from going negative if more decrements run than
                            // creations were counted.
                            if (activityCount <= 0) {
                                Log.d(TAG, "activity is already destroyed " + activityCount);
                                return;
                            }
                            activityCount--;
                            if (activityCount == 0) {
                                Log.d(TAG, "finish and delete GLThread");
                                Engine.getInstance().finish();
                                // Polls every 100 ms while holding the lock until the engine
                                // thread has ended; an interrupt is logged and the polling goes
                                // on.
                                while (Engine.getInstance().isAlive()) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        Log.d(TAG, "Interrupted while waiting for EngineThread to shutdown.");
                                    }
                                }
                                Log.d(TAG, "Engine cleanup due to onActivityDestroyed finished.");
                            }
                        }
                    }
                }, 2000);
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                Engine.getInstance().onLowMemory();
            }
        });
    }


    /**
     * If there is no latest installed map, or its files are missing, it falls back to the bundled
     * assets through an async task. Otherwise it acts only when the engine has no map, has a
     * different one, or is not running.
     */
    private static void loadDeepMap(Context context) {
        DeepMap latestDeepMap = MapSDKUtil.getLatestDeepMap(context);
        DeepMap existingDeepMap = Engine.getInstance().getCurrentDeepMap();

        if (latestDeepMap == null || !latestDeepMap.isExist()) {
            loadDeepMapAssets(context);
        } else {
            boolean isLoaded = true;
            if ((existingDeepMap == null || latestDeepMap.compareSame(existingDeepMap) == false || !Engine.getInstance().isRunning())) {
                DeepMap deepMap = MapSDKUtil.getAssetsDeepMap(context);
                // The bundled copy wins only when it is the same map and newer. For example,
                // installed creationDate 100 and assets 200 means the assets are installed and
                // set; assets 50 means the installed map is set.
                if (deepMap != null && latestDeepMap.compareSame(deepMap) && deepMap.creationDate > latestDeepMap.creationDate) {
                    MapUtil.installMap(context, deepMap);
                    setDeepMapData(deepMap);
                    isLoaded = false;
                }
                if (isLoaded) {
                    setDeepMapData(latestDeepMap);
                }
            }
        }
    }

    public static void setDeepMapListener(DeepMapListener listener) {
        deepMapListener = listener;
    }

    public static void loadDeepMapDataPackage(Context context, String uri) {
        // Each loader starts asynchronously with execute and reports through the listener that was
        // stored when it was called.
        new InitDataPackageTask(deepMapListener, uri).execute(context);
    }

    public static void loadDeepMapDataPath(Context context, String path) {
        new InitDataPathTask(deepMapListener, path).execute(context);
    }

    public static void loadDeepMapAssets(Context context) {
        new InitAssetsTask(deepMapListener, null).execute(context);
    }

    public static void loadDeepMapAssets(Context context, String path) {
        new InitAssetsTask(deepMapListener, path).execute(context);
    }

    public static void setDeepMapData(DeepMap deepMapData) {
        setDeepMapData(deepMapData, false);
    }

    public static void setDeepMapData(final DeepMap deepMapData, final boolean clearCache) {
        DeepMap current = Engine.getInstance().getCurrentDeepMap();
        // Returns early when the engine already holds the same map, unless clearCache forces the
        // map to be delivered again.
        if (current != null && current.compareSame(deepMapData) && !clearCache) {
            Log.d(TAG, "deepMap already there, not a new one");
            return;
        }
        Log.d(TAG, "setData DeepMap: " + deepMapData);
        // An incompatible SDK version is only logged as a warning; the data is still passed on.
        if(!Version.isSDKCompatible(deepMapData)) {
            SentryLogcatAdapter.w(TAG, "Map data required SDK version " + deepMapData.targetSDKVersion + ", but current is " + Version.sdkVersion);
        }
        // Notifies the engine's own listener, not the deepMapListener field in this class.
        Engine.getInstance().getDeepMapListener().onReady(deepMapData);
    }



}
