/*
 * Static entry points for tracking, updating and installing maps. The latest installed map, the
 * map extracted from app assets and a list of installed maps are kept as Gson JSON in the private
 * SharedPreferences file named by MAPS_INSTALLED. Update checks and installs hand the network and
 * install work to MapDownloader. Blocking variants call the delegate on the calling thread;
 * asynchronous ones run on a new thread and post callbacks through a Handler. Pause, progress and
 * cache queries are thin wrappers that default to BASE_URL.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.SerializableDeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapSDKUtil {
    private static final String TAG = "sdk::" + MapSDKUtil.class.getSimpleName();

    public static final String MAPS_CONFIG_LIVE = "live";
    public static final String MAPS_CONFIG_TEST = "testing";

    public static final String MAPS_CONFIG_FILENAME = "map.json";
    public static final String DEFAULT_MAP_CONFIG_FILENAME = "map.json";
    public static final String DEFAULT_MAP_FILENAME = "DeepMap.zip";
    private static final String DEFAULT_MAP_FOLDER = "DeepMap";

    public static final String CUSTOMER_HDMI_NAME = "hdmi";

    /**
     * Default server root for every overload without a baseUrl.
     */
    public static final String BASE_URL = "https://update.mapservice.example/map/v2/";

    private static final String MAP_VERSION = "mapVersion";
    private static final String MAP_ASSETS_VERSION = "mapAssetsVersion";
    /**
     * Names both the preferences file and the key of the installed-maps list in it.
     */
    private static final String MAPS_INSTALLED = "installed";


    //Latest DeepMap data related functions
    public static void setLatestDeepMap(Context context, DeepMap map) {
        if (context == null || map == null) {
            Log.d(TAG, "argument is null");
            return;
        }
        Log.d(TAG, "setLatestDeepMap() called with: map = [" + map + "]");
        // The map becomes the SDK's current data before being persisted; apply() updates the
        // in-memory preferences at once and writes to disk in the background.
        MapSDK.setDeepMapData(map);

        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String mapJson = new Gson().toJson(map);
        sp.edit().putString(MAP_VERSION, mapJson).apply();
    }

    public static DeepMap getLatestDeepMap(Context context) {
        // Returns null when no latest map has been stored, as after resetLatestDeepMap.
        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String lastDeepMap = sp.getString(MAP_VERSION, "");
        if (TextUtils.isEmpty(lastDeepMap)) {
            return null;
        }
        return new Gson().fromJson(lastDeepMap, DeepMap.class);
    }

    public static void resetLatestDeepMap(Context context){
        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        sp.edit().remove(MAP_VERSION).apply();
    }

    public static DeepMap getAssetsDeepMap(Context context){
        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String lastDeepMap = sp.getString(MAP_ASSETS_VERSION, "");
        DeepMap deepMap;
        // The assets map is unzipped only while no JSON is stored; once it is stored, later calls
        // just deserialize it. A failed extraction stores nothing, so the next call tries again.
        if (TextUtils.isEmpty(lastDeepMap)) {
            deepMap = getDefaultMap(context);
            if (deepMap != null) {
                String mapJson = new Gson().toJson(deepMap);
                sp.edit().putString(MAP_ASSETS_VERSION, mapJson).apply();
            }
        }
        else {
            deepMap = new Gson().fromJson(lastDeepMap, DeepMap.class);
        }
        return deepMap;
    }


    // Installed(all) maps related functions
    public static void saveInstalledMaps(Context context, List<DeepMap> maps) {
        // Replaces the whole stored list; it is a separate key from the latest map.
        String mapJson = new Gson().toJson(maps);
        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        sp.edit().putString(MAPS_INSTALLED, mapJson).apply();
    }

    public static List<DeepMap> getInstalledMaps(Context context) {
        List<DeepMap> deepMaps = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences(MAPS_INSTALLED, Context.MODE_PRIVATE);
        String savedMaps = sp.getString(MAPS_INSTALLED, "");
        // A null parse result yields an empty list rather than null.
        DeepMap[] array = new Gson().fromJson(savedMaps, DeepMap[].class);
        if (array != null) {
            deepMaps.addAll(Arrays.asList(array));
        }
        return deepMaps;
    }


    // Methods to check and install updates for Latest DeepMap

    //Blocking call

    public static void checkForMapUpdateSync(Context context, MapSDK.MapUpdateDelegate delegate) {
        if (delegate == null) {
            return;
        }

        // Network work runs on the calling thread. checkForUpdate returns its argument when there
        // is no newer map or the fetch fails, so both cases report false.
        DeepMap installedDeepMap = getLatestDeepMap(context);
        if (installedDeepMap != null) {
            DeepMap deepMap = new MapDownloader(installedDeepMap.customerName, installedDeepMap.isLive).checkForUpdate(installedDeepMap);
            boolean isUpdateAvailable = !installedDeepMap.equals(deepMap);

            delegate.onResult(isUpdateAvailable, deepMap);
        } else {
            SentryLogcatAdapter.e(TAG, "can't call checkForMapUpdate: DeepMap is null");
            delegate.onResult(false, null);
        }
    }

    /**
     * Same check as checkForMapUpdateSync, but the fetch runs on a new thread and the result is
     * posted to the caller's looper, or to the main looper when the caller has none. With no
     * latest map stored, the delegate is called at once on the calling thread.
     */
    public static void checkForMapUpdate(Context context, MapSDK.MapUpdateDelegate delegate) {
        if (context == null || delegate == null) {
            Log.d(TAG, "argument is null");
            return;
        }

        DeepMap installedDeepMap = getLatestDeepMap(context);
        if (installedDeepMap != null) {
            // A thread without a Looper never runs posted callbacks, so they go to the main thread then
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            // The handler is created here on the calling thread, so posted callbacks run on its
            // looper rather than on the download thread.
            final Handler handler = new Handler(looper);

            Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    DeepMap deepMap = new MapDownloader(installedDeepMap.customerName, installedDeepMap.isLive).checkForUpdate(installedDeepMap);
                    final boolean updateAvailable = !installedDeepMap.equals(deepMap);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "checkForMapUpdate: " + updateAvailable + " DeepMap is " + deepMap);
                            if (delegate != null) {
                                delegate.onResult(updateAvailable, deepMap);
                            }
                        }
                    });
                }
            };
            Thread downlaodingThread = new Thread(downloadRunnable);
            downlaodingThread.start();
        } else {
            SentryLogcatAdapter.e(TAG, "can't call checkForMapUpdate: DeepMap is null");
            delegate.onResult(false, null);
        }
    }

    /**
     * Checks for an update of the latest installed map (blocking) and installs it on a background thread.
     */
    public static void installMapUpdate(final Context context, final MapSDK.MapInstallDelegate delegate) {
        DeepMap installedDeepMap = getLatestDeepMap(context);
        if (installedDeepMap != null) {
            // When no newer map exists, checkForUpdate returns the installed map, so that map is
            // downloaded and installed again.
            DeepMap mapToDownload = new MapDownloader(installedDeepMap.customerName, installedDeepMap.isLive).checkForUpdate(installedDeepMap);
            installMapUpdate(context, mapToDownload, delegate);
        } else if (delegate != null) {
            delegate.onFailed("Can't Download or Install map is null");
        }
    }

    /**
     * Callbacks go through a Handler on the caller's looper, or on the main looper. onStart is
     * posted first, then onFinish on success, or onFailed on a false result or an IOException. A
     * paused download makes downloadAndInstallMap return false and is reported as onFailed.
     */
    public static void installMapUpdate(final Context context, final DeepMap latest, final MapSDK.MapInstallDelegate delegate) {
        if (delegate == null) {
            Log.d(TAG, "delegate is null");
            return;
        }
        // A thread without a Looper never runs posted callbacks, so they go to the main thread then
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        final Handler handler = new Handler(looper);
        Thread downlaodingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onStart is posted from the worker, so it can run after the download has already
                // started.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onStart(latest);
                    }
                });

                try {
                    if (MapDownloader.downloadAndInstallMap(context, latest)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onFinish(latest);
                            }
                        });
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onFailed("Can't Download or Install map " + latest);

                            }
                        });
                    }
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onFailed("Error while downloading and installing map: " + e.getMessage());
                        }
                    });
                }
            }
        });
        downlaodingThread.start();
    }

    /**
     * Blocking: with no stored latest map, it installs the assets map first, then checks for an
     * update and installs the result on the calling thread.
     */
    public static void installMapUpdateSync(final Context context, final MapSDK.MapInstallDelegate delegate) {
        DeepMap installedDeepMap = getLatestDeepMap(context);
        if (installedDeepMap == null) {
            // This fallback installs with MapUtil.installMap but does not record the map as the
            // latest map.
            installedDeepMap = getAssetsDeepMap(context);
            if (installedDeepMap != null) {
                // Load default deepmap
                MapUtil.installMap(context, installedDeepMap);
            }
        }

        // A null map here makes the overload below report onFailed.
        DeepMap deepMap = installedDeepMap == null ? null : new MapDownloader(installedDeepMap.customerName, installedDeepMap.isLive).checkForUpdate(installedDeepMap);
        installMapUpdateSync(context, deepMap, delegate);
    }

    /**
     * Blocking version of installMapUpdate with a known map; every delegate call runs on the
     * calling thread, and a null map fails before onStart.
     */
    public static void installMapUpdateSync(final Context context, final DeepMap latest, final MapSDK.MapInstallDelegate delegate) {
        if (latest == null) {
            delegate.onFailed("Can't Download or Install map is null");
            return;
        }
        delegate.onStart(latest);

        try {
            if (MapDownloader.downloadAndInstallMap(context, latest)) {
                delegate.onFinish(latest);
            }
            else {
                delegate.onFailed("Can't Download or Install map " + latest);
            }

        } catch (IOException e) {
            delegate.onFailed("Error while downloading and installing map: " + e.getMessage());
        }
    }

    /**
     * Only this query lacks a baseUrl overload, so it always uses BASE_URL.
     */
    public static boolean isMapInCache(DeepMap map) {
        return MapDownloader.isMapInCache(map, BASE_URL);
    }

    public static boolean isPaused(DeepMap map) {
        return MapDownloader.isPaused(map, BASE_URL);
    }

    public static boolean isPaused(DeepMap map, String baseUrl) {
        return MapDownloader.isPaused(map, baseUrl);
    }

    /**
     * Pausing only flags the download; the downloading thread stops after its next read.
     */
    public static void pauseDownload(DeepMap map) {
        pauseDownload(map, BASE_URL);
    }

    public static void pauseDownload(DeepMap map, String baseUrl) {
        MapDownloader.pauseDownload(map, baseUrl);
    }

    public static int getProgress(DeepMap map) {
        return getProgress(map, BASE_URL);
    }

    public static int getProgress(DeepMap map, String baseUrl) {
        return MapDownloader.getProgress(map, baseUrl);
    }


    //Blocking call
    public static DeepMap getUsedMap(String absolutePath) {
        // Reads a map previously written as SerializableDeepMap JSON from a file; an empty path, a
        // missing file or unparsable JSON all give null.
        if (TextUtils.isEmpty(absolutePath)) {
            return null;
        }
        // The file stream is wrapped by Sentry's file instrumentation, and try-with-resources
        // closes it whichever branch returns.
        try (JsonReader reader = new JsonReader(new InputStreamReader(SentryFileInputStream.Factory.create(new FileInputStream(absolutePath), absolutePath)))) {
            Gson gson = new Gson();
            SerializableDeepMap serializableDeepMap = gson.fromJson(reader, SerializableDeepMap.class);
            DeepMap deepMap = serializableDeepMap.getDeepMap();
            return deepMap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (JsonIOException e) {
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Times the extraction of DEFAULT_MAP_FILENAME from assets and logs the duration through
     * logError.
     */
    public static DeepMap getDefaultMap(Context context) {
        long startTime = System.currentTimeMillis();
        DeepMap defaultDeepMap = getAssetsMap(context, DEFAULT_MAP_FILENAME);
        long elapsedTime = System.currentTimeMillis() - startTime;
        logError("DeepMap.getDefaultMap took: " + elapsedTime + " milliseconds");
        return defaultDeepMap;
    }

    /**
     * Probes that the asset exists by opening and closing it, unzips it into the map cache root
     * and fills a new DeepMap from the unzipped package info. Returns null when the asset is
     * missing, the unzip fails or the package info cannot be read.
     */
    public static DeepMap getAssetsMap(Context context, String filepath) {
        long startTime = System.currentTimeMillis();
        DeepMap defaultDeepMap = new DeepMap();
        String packagePath = null;
        AssetManager assetManager = context.getAssets();
        try {
            assetManager.open(filepath).close();
            // The prefixed path, not a file path, is what Decompress.unzip receives for assets.
            packagePath = "assets://" + filepath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (packagePath == null || TextUtils.isEmpty(packagePath)) {
            logError("Can't find data " + filepath);
            return null;
        }

        String sourcePath = MapSDK.getPaths().getMapCachePath();

        // Downloaded maps unzip into their own sourcePath, but this writes straight into the cache
        // root.
        if (Decompress.getInstance().unzip(context, packagePath, sourcePath)) {
            if (!defaultDeepMap.initWithPackageInfo(sourcePath)) {
                return null;
            }

            long elapsedTime = System.currentTimeMillis() - startTime;
            logError("DeepMap.getDefaultMap took: " + elapsedTime + " milliseconds");
        } else {
            return null;
        }
        return defaultDeepMap;
    }


    /**
     * Warning and error logs go through SentryLogcatAdapter, while debug and info logs go straight
     * to Log.
     */
    private static void logDebug(String message) { Log.d(TAG, message); }

    private static void logInfo(String message) {Log.i(TAG, message);}

    private static void logWarning(String message) {SentryLogcatAdapter.w(TAG, message);}

    private static void logError(String message) {SentryLogcatAdapter.e(TAG, message);}
}
