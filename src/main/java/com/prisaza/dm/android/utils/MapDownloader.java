/*
 * Fetches a customer's map catalogue as JSON and downloads, unzips and installs a chosen map
 * package. fetchAvailableMaps reads maps.json through getJsonReaderResponse, flattens it into
 * DeepMaps via MapList, and keeps the result for getAvailableMaps and checkForUpdate.
 * downloadAndInstallMap streams the package into the map cache, unzips it, reads its package info,
 * installs it and records it as the latest map. Download state lives in the shared
 * InMemoryMapCache, keyed by the zip's cache path. That lets other threads pause a running
 * download or read its progress through the static helpers.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class MapDownloader {
    private static final String TAG = "sdk::" + MapDownloader.class.getSimpleName();
    private static final String MAPS_CONFIG_FILENAME = "maps.json";

    private String _baseUrl;
    private boolean _isLive;
    private String _customerName;
    /**
     * Holds the last successful fetchAvailableMaps result; a failed fetch leaves it unchanged.
     */
    private List<DeepMap> _availableMaps = new ArrayList<>();

    private static class MapList {
        @SerializedName("customer_name")
        String customer_name;

        @SerializedName("instance")
        String instance;

        @SerializedName("maps")
        ArrayList<RemoteMap> maps;

        /**
         * Flattens every version of every project into one list. Each version is stamped with the
         * catalogue's customer, its project name, and a live flag that is true only when instance
         * equals MAPS_CONFIG_LIVE. A catalogue without maps, or a project without versions, throws
         * NullPointerException here, which fetchAvailableMaps turns into null.
         */
        List<DeepMap> getDeepMaps() {
            String cachePath = MapSDK.getPaths().getMapCachePath() + File.separator;
            List<DeepMap> deepMaps = new ArrayList<>();
            for (RemoteMap remoteMap : maps) {
                for (DeepMap deepMap : remoteMap.versions) {
                    // set common information
                    deepMap.init(customer_name, remoteMap.project_name, MapSDKUtil.MAPS_CONFIG_LIVE.equals(instance), deepMap.mapComment, deepMap.size);
                    // downloadAndInstallMap later unzips into this directory under the map cache.
                    deepMap.sourcePath= cachePath + DeepMap.getUniqueDirectoryID();
                    deepMaps.add(deepMap);
                }
            }
            return deepMaps;
        }

        class RemoteMap {
            @SerializedName("project_name")
            String project_name;

            @SerializedName("current_map_file")
            String current_map;

            @SerializedName("current_map_updated")
            String current_map_updated;

            @SerializedName("current_map_comment")
            String current_map_comment;

            @SerializedName("versions")
            ArrayList<DeepMap> versions;
        }
    }

    private static void logError(String message) {
        SentryLogcatAdapter.e(TAG, message);
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }


    public MapDownloader(String baseUrl, String customerName, boolean isLive) {
        _baseUrl = baseUrl;
        _customerName = customerName;
        _isLive = isLive;
    }

    public MapDownloader(String customerName, boolean isLive) {
        this(MapSDKUtil.BASE_URL, customerName, isLive);
    }

    public static boolean downloadAndInstallMap(Context context, DeepMap map) throws IOException {
        return downloadAndInstallMap(context, MapSDKUtil.BASE_URL, map);
    }

    /**
     * Downloads the map package from the given server, unzips and installs it.
     *
     * @return true if map was downloaded and installed successfully
     */
    public static boolean downloadAndInstallMap(Context context, String baseUrl, DeepMap map) throws IOException {
        if (context == null || map == null) {
            Log.d(TAG, "argument is null");
            return false;
        }
        // An invalid map is swapped for the default map from the app assets, after the stored
        // latest map is cleared.
        if (!map.isValid()) {
            MapSDKUtil.resetLatestDeepMap(context);
            map = MapSDKUtil.getAssetsDeepMap(context);
        }

        // Example: remote path p/v2/map.zip gives baseUrl + separator + p/v2/map.zip, and its last
        // segment, map.zip, names the cached zip.
        String url = baseUrl + File.separator + map.getRemotePath();

        // Blocks until the file is fully written or another thread pauses it.
        String savedFile = download(url);
        if (savedFile.isEmpty()) {
            // if file was paused during download
            logDebug("Stopped downloading map: " + map.sourcePath);
            return false;
        }

        // Order matters: initWithPackageInfo reads the unzipped sourcePath, and installMap works
        // on the initialised map.
        if (!Decompress.getInstance().unzip(context, savedFile, map.sourcePath)) {
            logError("Error loading map: Can't unzip mapPackage " + savedFile + " into" + map.sourcePath);
            throw new IOException("Error loading map: Can't unzip mapPackage " + savedFile + " into" + map.sourcePath);
        }
        logDebug("Unzipped file " + savedFile);
        map.initWithPackageInfo(map.sourcePath);

        logDebug("try to install map ");

        // Only a successful install updates the stored latest map. Dropping the download entry
        // makes a later download of the same file start from zero instead of resuming.
        if (MapUtil.installMap(context, map)) {
            MapSDKUtil.setLatestDeepMap(context, map);
            InMemoryMapCache.getInstance().clearData(MapSDK.getPaths().getMapCachePath() + File.separator + Uri.parse(url).getLastPathSegment());
        } else {
            logError("Installation failed for map " + url);
            throw new IOException("Installation failed for map " + url);
        }

        logDebug("Downloaded and installed map " + url);
        return true;
    }

    /**
     * Returns the saved file's absolute path, or an empty string when paused. The InMemoryMapCache
     * entry for the path carries progress and pause state between calls, so calling again for the
     * same URL resumes.
     */
    private static String download(String url) throws IOException {
        String fileName = MapSDK.getPaths().getMapCachePath() + File.separator + Uri.parse(url).getLastPathSegment();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = (client.newCall(request));
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }

        BufferedSink sink;
        BufferedSource source;
        InMemoryMap cachedFile = InMemoryMapCache.getInstance().getMap(fileName);
        // Resuming: the request has no Range header, so the whole file arrives again; the bytes
        // already saved are skipped and the rest is appended. Example: a currentSize of 40960
        // discards the first 40960 body bytes.
        if (cachedFile != null) {
            cachedFile.isPaused = false;
            source = response.body().source();
            source.skip(cachedFile.currentSize);
            sink = Okio.buffer(Okio.appendingSink(cachedFile.file));
        } else {
            // The entry is registered before reading so that pauseDownload and getProgress on
            // other threads can find it.
            cachedFile = new InMemoryMap(new File(fileName), 0, false, 0);
            InMemoryMapCache.getInstance().setMap(fileName, cachedFile);
            source = response.body().source();
            sink = Okio.buffer(Okio.sink(cachedFile.file));
        }

        Buffer sinkBuffer = new Buffer();

        long fileSize = response.body().contentLength();
        long bytesRead = 0;
        try {
            // The pause flag is checked after each read of up to 1024 bytes. The chunk in hand
            // when a pause is seen is neither written nor counted, so currentSize stays equal to
            // the bytes on disk.
            while ((bytesRead = source.read(sinkBuffer, 1024)) != -1) {
                if (cachedFile.isPaused) {
                    break;
                }
                cachedFile.currentSize += bytesRead;
                sink.write(sinkBuffer, bytesRead);
                // Whole percent of the content length, which covers the full file even when
                // resuming. Example: 524288 of 1048576 bytes gives 50.
                cachedFile.progress = (int) (cachedFile.currentSize * 100 / fileSize);
            }
        } finally {
            source.close();
            sink.close();
        }
        // The partial file and its entry stay for a later resume.
        if (cachedFile.isPaused) {
            call.cancel();
            return "";
        }

        return cachedFile.file.getAbsolutePath();
    }

    /**
     * Must build the same key as download, or the pause and progress lookups miss the running
     * download.
     */
    private static String createPathToCacheForZip(DeepMap map, String baseUrl) {
        String url = baseUrl + File.separator + map.getRemotePath();
        return MapSDK.getPaths().getMapCachePath() + File.separator + Uri.parse(url).getLastPathSegment();
    }

    static boolean isPaused(DeepMap map, String baseUrl) {
        return InMemoryMapCache.getInstance().isPaused(createPathToCacheForZip(map, baseUrl));
    }

    static boolean isMapInCache(DeepMap map, String baseUrl) {
        return InMemoryMapCache.getInstance().isMapInCache(createPathToCacheForZip(map, baseUrl));
    }

    static void pauseDownload(DeepMap map, String baseUrl) {
        InMemoryMapCache.getInstance().pauseDownLoad(createPathToCacheForZip(map,baseUrl));
    }

    static int getProgress(DeepMap map, String baseUrl) {
        return InMemoryMapCache.getInstance().getProgress(createPathToCacheForZip(map, baseUrl));
    }


    /**
     * Blocking call. Fetch current maps list from server.
     *
     * @return List of available maps or null if error happened
     */
    public List<DeepMap> fetchAvailableMaps() {
        // Example: customer c1 in live mode fetches _baseUrl + /c1/ + MAPS_CONFIG_LIVE +
        // /maps.json; otherwise the MAPS_CONFIG_TEST segment is used.
        String urlPath = _baseUrl + "/" + _customerName + "/" + (_isLive ? MapSDKUtil.MAPS_CONFIG_LIVE : MapSDKUtil.MAPS_CONFIG_TEST);
        Gson gson = new Gson();

        List<DeepMap> deepMaps = null;
        try (JsonReader reader = getJsonReaderResponse(urlPath + "/" + MAPS_CONFIG_FILENAME)) {
            MapList mapList = gson.fromJson(reader, MapList.class);
            deepMaps = new ArrayList<>(mapList.getDeepMaps());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        _availableMaps.clear();
        _availableMaps.addAll(deepMaps);
        return deepMaps;
    }

    /**
     * A non-empty name yields a new filtered list; null or empty returns the cached list itself,
     * not a copy.
     */
    public List<DeepMap> getAvailableMaps(String projectName) {
        if (!TextUtils.isEmpty(projectName)) {
            List<DeepMap> deepMaps = new ArrayList<>();
            for (DeepMap deepMap : _availableMaps) {
                if (projectName.equals(deepMap.projectName)) {
                    deepMaps.add(deepMap);
                }
            }
            return deepMaps;
        }
        return _availableMaps;
    }


    /**
     * Returns the first fetched map that is newer than deepMap for the same customer and project.
     * Otherwise it returns deepMap itself, which also happens when the fetch fails. Callers detect
     * an update by comparing the result with the argument.
     */
    public DeepMap checkForUpdate(DeepMap deepMap) {

        List<DeepMap> availableMaps = fetchAvailableMaps();
        if (availableMaps != null) {
            for (DeepMap map : availableMaps) {
                // && binds tighter than ||, so an installed map with an empty project name gets
                // the first fetched map regardless of customer or date.
                if (map.customerName.equals(deepMap.customerName) &&
                        map.projectName.equals(deepMap.projectName) &&
                        (map.creationDate > deepMap.creationDate) ||
                        TextUtils.isEmpty(deepMap.projectName)) {
                    return map;
                }
            }

        }
        return deepMap;
    }

    private List<DeepMap> checkForUpdates() {
        List<DeepMap> updates = new ArrayList<>();

        List<DeepMap> installed = fetchAvailableMaps();
        List<DeepMap> available = fetchAvailableMaps();

        for (DeepMap map1 : installed) {
            for (DeepMap map2 : available) {
                if (map1.creationDate > map2.creationDate) {
                    updates.add(map1);
                }
            }
        }

        return updates;
    }

    /**
     * Because Accept-Encoding is set explicitly, OkHttp does not decompress the body itself. The
     * caller owns the returned reader and must close it.
     */
    private static JsonReader getJsonReaderResponse(String httpUrl) throws IOException, NullPointerException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(httpUrl)
                .addHeader("Accept-Encoding", "gzip")
                .build();
        Response response = (client.newCall(request).execute());

        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        InputStream inputStream;
        String contentEncoding = response.headers().get("Content-Encoding");
        for (String name : response.headers().names()) {
            Log.v(TAG, "fetchAvailableMaps: " + name + " : " + response.headers().get(name));
        }

        inputStream = response.body().byteStream();
        // Unwraps only when Content-Encoding is exactly gzip.
        if (!(contentEncoding == null || !contentEncoding.equals("gzip"))) {
            inputStream = new GZIPInputStream(inputStream);
        }

        return new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
    }

}
