/*
 * Runs the map SDK's server download path against a MockWebServer while a MapHostActivity hosts a
 * running Engine with a package already loaded. Each test first calls startHostWithInstalledMap,
 * which fills the host field that stopHost tears down afterwards, and enqueues its responses in
 * the order the SDK will make its requests. MapDownloader and MapSDKUtil are given base(), the
 * server URL without its trailing slash, and the tests check the paths of the recorded requests.
 */
package com.prisaza.dm.android;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.prisaza.dm.android.MapTestSupport.waitForMap;
import static com.prisaza.dm.android.MapTestSupport.writePackage;
import static com.prisaza.dm.android.MapTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.utils.MapDownloader;
import com.prisaza.dm.android.utils.MapSDKUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/** The map server's list, the update check and a paused and resumed download that installs the map. */
@RunWith(RobolectricTestRunner.class)
public class MapServerTest {
    /**
     * The map list has one project with two entries in versions, and the later update time is also
     * the current map. That later time is newer than the package loaded at startup, so
     * checkForUpdate sees an update.
     */
    private static final String LIST = "{\"customer_name\":\"acme\",\"instance\":\"live\",\"maps\":[{\"project_name\":\"expo\","
            + "\"current_map_file\":\"expo-11.zip\",\"current_map_updated\":\"2026-01-01T11:00:00\",\"current_map_comment\":\"new\","
            + "\"versions\":[{\"map_file\":\"expo-10.zip\",\"map_size\":1,\"map_comment\":\"old\",\"map_updated\":\"2026-01-01T10:00:00\"},"
            + "{\"map_file\":\"expo-11.zip\",\"map_size\":1,\"map_comment\":\"new\",\"map_updated\":\"2026-01-01T11:00:00\"}]}]}";

    /**
     * As a JUnit rule the server starts before each test and shuts down after it, and it answers
     * requests strictly in the order responses were enqueued.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Set only by startHostWithInstalledMap; stopHost dereferences it, so a test that skips that
     * call fails in teardown.
     */
    private ActivityController<MapHostActivity> host;

    @After
    public void stopHost() {
        host.pause().stop().destroy();
        // Advances the main looper three seconds so work posted during teardown, including delayed
        // tasks, runs before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** List (gzip), update check, download paused and resumed, then installed and run by the engine. */
    @Test
    public void newerServerMapIsFoundDownloadedWithPauseAndInstalled() throws Exception {
        Context context = startHostWithInstalledMap();
        File files = context.getFilesDir();
        // Builds a package with the newer update time, zips it and reads the bytes into a Buffer
        // that becomes the download body.
        Buffer update = new Buffer().write(Files.readAllBytes(zip(writePackage(new File(files, "v11"),
                "2026-01-01T11:00:00", "~> 3.1"), new File(files, "v11.zip")).toPath()));
        Buffer gzipped = new Buffer();
        // Closing the sink writes the gzip trailer; using gzipped before that would serve a
        // truncated stream.
        try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8(LIST);
        }
        // Answers fetchAvailableMaps; the list parses only if the client honours the
        // Content-Encoding header and decompresses the body.
        server.enqueue(new MockResponse().setBody(gzipped).addHeader("Content-Encoding", "gzip"));
        server.enqueue(new MockResponse().setBody(LIST));
        server.enqueue(new MockResponse().setBody(update.clone()).throttleBody(64, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(update));
        String base = base();

        MapDownloader downloader = new MapDownloader(base, "acme", true);
        List<DeepMap> maps = downloader.fetchAvailableMaps();
        // One DeepMap per entry in versions, so 2.
        assertEquals(2, maps.size());
        assertEquals("/acme/live/maps.json", server.takeRequest().getPath());
        DeepMap newer = downloader.checkForUpdate(MapSDKUtil.getLatestDeepMap(context));
        assertEquals("2026-01-01T11:00:00", newer.updated);
        assertEquals("expo", newer.projectName);

        // The download blocks, so it runs on a pool thread while this thread idles the main looper
        // and pauses it.
        CompletableFuture<Boolean> paused = CompletableFuture.supplyAsync(() -> download(context, base, newer));
        waitFor(() -> MapSDKUtil.getProgress(newer, base) > 0);
        MapSDKUtil.pauseDownload(newer, base);
        // A paused download returns false instead of throwing, within the ten-second limit.
        assertFalse(paused.get(10, TimeUnit.SECONDS));
        assertTrue(MapSDKUtil.isPaused(newer, base));
        assertTrue(MapSDKUtil.getProgress(newer, base) < 100);

        // The second call for the same map consumes the fourth, unthrottled response and completes
        // the install.
        assertTrue(MapDownloader.downloadAndInstallMap(context, base, newer));
        waitForMap("2026-01-01T11:00:00");
        assertEquals("2026-01-01T11:00:00", MapSDKUtil.getLatestDeepMap(context).updated);
        assertTrue(newer.isInstalled(context));
        assertFalse(MapSDKUtil.isMapInCache(newer));
        // Skips the update-check request; the list request was already taken at 87.
        server.takeRequest();
        // The paused and the resumed download each requested the zip, so both remaining requests
        // have its path.
        assertEquals("/acme/live/expo-11.zip", server.takeRequest().getPath());
        assertEquals("/acme/live/expo-11.zip", server.takeRequest().getPath());
    }

    /** Error: HTTP 500 on maps.json and 404 on the zip leave the installed map running. */
    @Test
    public void serverErrorsLeaveTheInstalledMapRunning() throws Exception {
        Context context = startHostWithInstalledMap();
        // A 500 on the check must come back as the installed map itself (assertSame), meaning no
        // update, not an exception.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(LIST));
        // The zip request fails with 404, so the install throws IOException. The following asserts
        // show the older map stays the latest, and the engine keeps running it.
        server.enqueue(new MockResponse().setResponseCode(404));
        String base = base();
        MapDownloader downloader = new MapDownloader(base, "acme", true);
        DeepMap installed = MapSDKUtil.getLatestDeepMap(context);

        assertSame(installed, downloader.checkForUpdate(installed));
        DeepMap newer = downloader.checkForUpdate(installed);
        assertThrows(IOException.class, () -> MapDownloader.downloadAndInstallMap(context, base, newer));
        assertEquals("2026-01-01T10:00:00", MapSDKUtil.getLatestDeepMap(context).updated);
        assertFalse(newer.isInstalled(context));
        assertTrue(Engine.getInstance().isRunning());
        assertEquals("2026-01-01T10:00:00", Engine.getInstance().getCurrentDeepMap().updated);
    }

    /** The update check and install, called from a thread without a looper, report on the main thread. */
    @Test
    public void updateCallbacksFromAWorkerThreadArriveOnTheMainThread() throws Exception {
        Context context = startHostWithInstalledMap();
        // Callbacks can be added from the worker and from the main thread, hence a thread-safe
        // list.
        List<String> calls = new CopyOnWriteArrayList<>();
        // A common-pool thread has no Looper, so each callback tagged " on main" proves the SDK
        // posted it to the main thread.
        CompletableFuture.runAsync(() -> {
            MapSDKUtil.checkForMapUpdate(context, (changed, map) -> calls.add(onMain("result " + changed)));
            MapSDKUtil.installMapUpdate(context, delegate(calls));
        }).get(10, TimeUnit.SECONDS);
        // Polling idles the main looper, letting the posted callbacks run. Three are expected: the
        // check's result, then the install's start and failure.
        waitFor(() -> calls.size() == 3);
        // Compared as sets, so the order in which the check's and the install's callbacks
        // interleave does not matter.
        assertEquals(Set.of("result false on main", "start on main", "failed on main"), Set.copyOf(calls));
    }

    /** Error: without an installed map, installing an update reports a failure. */
    @Test
    public void updateInstallWithoutAnInstalledMapReportsFailure() throws Exception {
        Context context = startHostWithInstalledMap();
        MapSDKUtil.resetLatestDeepMap(context);
        List<String> calls = new CopyOnWriteArrayList<>();
        // The list is checked without idling the main looper, so both the async and the sync call
        // must have reported onFailed before returning, and neither reports onStart.
        MapSDKUtil.installMapUpdate(context, delegate(calls));
        MapSDKUtil.installMapUpdateSync(context, delegate(calls));
        assertEquals(List.of("failed on main", "failed on main"), calls);
    }

    private static MapSDK.MapInstallDelegate delegate(List<String> calls) {
        return new MapSDK.MapInstallDelegate() {
            @Override
            public void onStart(DeepMap map) {
                calls.add(onMain("start"));
            }

            @Override
            public void onFinish(DeepMap map) {
                calls.add(onMain("finish"));
            }

            @Override
            public void onFailed(String message) {
                calls.add(onMain("failed"));
            }
        };
    }

    private static String onMain(String call) {
        // A pool thread's myLooper() is null, which differs from the main looper and yields "
        // elsewhere".
        return call + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere");
    }

    /**
     * setup() takes the activity through create, start and resume. The engine must be running
     * before loadPackage, which needs a started engine.
     */
    private Context startHostWithInstalledMap() throws IOException {
        MapSDK.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
        MapTestSupport.loadPackage(host.get(), "2026-01-01T10:00:00");
        return host.get();
    }

    private String base() {
        String url = server.url("/").toString();
        // server.url("/") ends in a slash; dropping it keeps paths such as "/acme/live/maps.json"
        // from getting a double slash.
        return url.substring(0, url.length() - 1);
    }

    /**
     * supplyAsync takes a Supplier, which cannot throw IOException. Wrapping it as AssertionError
     * makes a failed download surface from paused.get as an ExecutionException.
     */
    private static boolean download(Context context, String base, DeepMap map) {
        try {
            return MapDownloader.downloadAndInstallMap(context, base, map);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
