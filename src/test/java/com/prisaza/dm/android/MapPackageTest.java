/*
 * Exercises map package loading against MapHostActivity, with packages coming in as a zip path, a
 * folder path or a DeepMap.zip asset. The tests check the installed-map registry that MapSDKUtil
 * reads, the SDK version check, database paths from map_resources.json, and how bad packages are
 * reported. Each test must call startHost, which initialises MapSDK and waits for the engine,
 * because @After tears that host down.
 */
package com.prisaza.dm.android;

import static com.prisaza.dm.android.MapTestSupport.read;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.prisaza.dm.android.MapTestSupport.waitForMap;
import static com.prisaza.dm.android.MapTestSupport.withAsset;
import static com.prisaza.dm.android.MapTestSupport.write;
import static com.prisaza.dm.android.MapTestSupport.writePackage;
import static com.prisaza.dm.android.MapTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.StatusCallback;
import com.prisaza.dm.android.mapsdk.Version;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPackageTask;
import com.prisaza.dm.android.utils.MapSDKUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Map packages from zip, folder and assets reach the engine, are installed and recorded. */
@RunWith(RobolectricTestRunner.class)
public class MapPackageTest {
    private ActivityController<MapHostActivity> host;

    @After
    public void stopHost() {
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Zip, installed folder and assets packages, the installed/latest registry, version check and resource names. */
    @Test
    public void packagesFromZipFolderAndAssetsAreInstalledRecordedAndRun() throws Exception {
        startHost();
        MapHostActivity activity = host.get();
        MapTestSupport.loadPackage(activity, "2026-01-01T10:00:00");
        DeepMap zipped = MapSDKUtil.getLatestDeepMap(activity);
        // loadPackage stamped the package with this updated value, and the registry's latest entry
        // carries it.
        assertEquals("2026-01-01T10:00:00", zipped.updated);
        assertTrue(zipped.isInstalled(activity) && zipped.isExist());
        assertTrue(Version.isSDKCompatible(zipped));
        // The check reads targetSDKVersion on the object, so changing the field alone flips the
        // result.
        zipped.targetSDKVersion = "~> 3.2";
        assertFalse(Version.isSDKCompatible(zipped));

        File installed = new File(zipped.getInstalledPath());
        // Rewrites the installed folder in place with a later stamp, then loads it as a folder
        // path; the latest entry follows it.
        writePackage(installed, "2026-01-01T11:00:00", "~> 3.1");
        MapSDK.loadDeepMapDataPath(activity, installed.getAbsolutePath());
        waitForMap("2026-01-01T11:00:00");
        assertEquals("2026-01-01T11:00:00", MapSDKUtil.getLatestDeepMap(activity).updated);

        File fair = writePackage(new File(activity.getFilesDir(), "fair"), "2026-01-01T12:00:00", "~> 3.1");
        // The third package renames the project from expo to fair, and its map_resources.json
        // moves the database to venue/venue.sqlite3.
        write(new File(fair, "map.json"), read(new File(fair, "map.json")).replace("\"expo\"", "\"fair\""));
        write(new File(fair, "map_resources.json"), "{\"database\":\"venue/venue.sqlite3\"}");
        new File(fair, "venue").mkdir();
        assertTrue(new File(fair, "mapdata/query_db.sqlite3").renameTo(new File(fair, "venue/venue.sqlite3")));
        // Zipped and served as the asset DeepMap.zip through withAsset, the third way in.
        MapSDK.loadDeepMapAssets(withAsset(activity, "DeepMap.zip", Files.readAllBytes(zip(fair, new File(activity.getFilesDir(), "fair.zip")).toPath())));
        waitForMap("2026-01-01T12:00:00");

        DeepMap latest = MapSDKUtil.getLatestDeepMap(activity);
        assertEquals("fair", latest.projectName);
        // The database path from map_resources.json is resolved under the map's installed path.
        assertEquals(latest.getInstalledPath() + "/venue/venue.sqlite3", latest.getDeepMapInfo().databasePath);
        List<DeepMap> all = MapSDKUtil.getInstalledMaps(activity);
        // Two entries, not three: reloading the expo folder did not add one, and the list keeps
        // expo before fair.
        assertEquals(2, all.size());
        assertEquals("expo", all.get(0).projectName);
        assertEquals("fair", all.get(1).projectName);
        DeepMap undated = new DeepMap();
        undated.init(zipped.customerName, zipped.projectName, zipped.isLive, "", 0);
        // This object has the same customer, project and live flag but an empty updated value and
        // a zero last argument, so compareSame looks at more than those three fields.
        assertFalse(undated.compareSame(zipped));

        // A recorded map whose installed files are gone is installed again, under its one entry.
        assertTrue(new File(zipped.getInstalledPath(), "map_resources.json").delete());
        // installMap reports true and restores the files; the count check that follows shows no
        // second entry was added.
        assertTrue(MapUtil.installMap(activity, zipped) && zipped.isExist());
        assertEquals(2, MapSDKUtil.getInstalledMaps(activity).size());
    }

    /** Version check: a map made for another SDK version only gives a warning and still loads. */
    @Test
    public void incompatibleTargetSdkOnlyWarnsAndTheMapStillLoads() throws Exception {
        startHost();
        File files = host.get().getFilesDir();
        // The ">= 4.0" target is not met by the SDK, which the log below names as 3.1.7.
        File dir = writePackage(new File(files, "future"), "2026-01-01T10:00:00", ">= 4.0");
        MapSDK.loadDeepMapDataPackage(host.get(), zip(dir, new File(files, "future.zip")).getAbsolutePath());
        waitForMap("2026-01-01T10:00:00");
        // The map still becomes the engine's current map, although the check fails.
        assertFalse(Version.isSDKCompatible(Engine.getInstance().getCurrentDeepMap()));
        // The mismatch shows up as a log line under the tag sdk::MapSDK.
        assertTrue(ShadowLog.getLogsForTag("sdk::MapSDK").stream()
                .anyMatch(l -> l.msg.equals("Map data required SDK version >= 4.0, but current is 3.1.7")));
    }

    /**
     * Error: a missing or cut-off package file, a folder whose map.json is cut off and a load
     * without a context are reported as null; the installed map stays, and the engine starts again.
     */
    @Test
    public void unreadablePackagesAreReportedAsNullAndTheEngineStartsAgain() throws Exception {
        startHost();
        MapTestSupport.loadPackage(host.get(), "2026-01-01T10:00:00");
        File files = host.get().getFilesDir();
        File dir = writePackage(new File(files, "cut"), "2026-01-01T11:00:00", "~> 3.1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int cut;
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("map.json"));
            out.write(Files.readAllBytes(new File(dir, "map.json").toPath()));
            out.putNextEntry(new ZipEntry("map_resources.json"));
            // Taken after the second entry is opened but before its data is written. The truncated
            // copy therefore keeps the first entry, ends inside the second, and lacks the zip's
            // central directory.
            cut = bytes.size();
            out.write(Files.readAllBytes(new File(dir, "map_resources.json").toPath()));
        }
        File cutZip = new File(files, "cut.zip");
        Files.write(cutZip.toPath(), Arrays.copyOf(bytes.toByteArray(), cut));
        // Cuts the folder's map.json off mid-object, so it is no longer valid JSON.
        write(new File(dir, "map.json"), "{\"project_name\":\"expo\",");

        List<DeepMap> ready = new ArrayList<>();
        // Collects each reported result; the direct InitDataPackageTask gets the same collector as
        // its callback.
        MapSDK.setDeepMapListener(ready::add);
        MapSDK.loadDeepMapDataPackage(host.get(), new File(files, "none.zip").getAbsolutePath());
        MapSDK.loadDeepMapDataPackage(host.get(), cutZip.getAbsolutePath());
        MapSDK.loadDeepMapDataPath(host.get(), dir.getAbsolutePath());
        new InitDataPackageTask(ready::add, cutZip.getAbsolutePath()).execute();
        MapSDK.setDeepMapListener(null);
        waitFor(() -> ready.size() == 4);
        // Each failure arrives as a null result, not an exception.
        assertEquals(Arrays.asList(null, null, null, null), ready);
        assertEquals("2026-01-01T10:00:00", MapSDKUtil.getLatestDeepMap(host.get()).updated);
        assertTrue(Engine.getInstance().isRunning());
        // Tears the host down mid-test; the new host below is the one @After then destroys.
        stopHost();

        // No new MapSDK.init here: building an activity again is enough for the engine to run.
        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
        MapTestSupport.loadPackage(host.get(), "2026-01-01T12:00:00");
    }

    /** Error: a package with a broken database fails the engine load, which is reported and stops the engine in order. */
    @Test
    public void packageWithBrokenDatabaseFailsTheLoadAndStopsTheEngine() throws Exception {
        startHost();
        MapTestSupport.loadPackage(host.get(), "2026-01-01T10:00:00");
        File files = host.get().getFilesDir();
        File dir = writePackage(new File(files, "broken"), "2026-01-01T11:00:00", "~> 3.1");
        write(new File(dir, "mapdata/query_db.sqlite3"), "not a database");
        // Registered before the load so the failure report is not missed.
        AtomicBoolean failed = watchFailure();
        MapSDK.loadDeepMapDataPackage(host.get(), zip(dir, new File(files, "broken.zip")).getAbsolutePath());
        // Waits for both the failure report and the engine thread ending.
        waitFor(() -> failed.get() && !Engine.getInstance().isAlive());
    }

    private void startHost() {
        // MapSDK.init runs before the activity exists, since the engine follows activities only
        // after it.
        MapSDK.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
    }

    private static AtomicBoolean watchFailure() {
        // An AtomicBoolean keeps the flag's update visible to the thread that polls it.
        AtomicBoolean failed = new AtomicBoolean();
        Engine.getInstance().addStatusCallback(new StatusCallback() {
            @Override
            public void onStartLoad() {
            }

            @Override
            public void onFinishLoad() {
            }

            @Override
            public void onFailLoad(String msg) {
                failed.set(true);
            }
        });
        return failed;
    }
}
