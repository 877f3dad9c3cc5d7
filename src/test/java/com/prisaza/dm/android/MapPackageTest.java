package com.prisaza.dm.android;

import static com.prisaza.dm.android.MapTestSupport.read;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.prisaza.dm.android.MapTestSupport.waitForMap;
import static com.prisaza.dm.android.MapTestSupport.write;
import static com.prisaza.dm.android.MapTestSupport.writePackage;
import static com.prisaza.dm.android.MapTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.StatusCallback;
import com.prisaza.dm.android.mapsdk.Version;
import com.prisaza.dm.android.utils.MapSDKUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** S2: map packages from zip, folder and assets reach the engine, are installed and recorded. */
@RunWith(RobolectricTestRunner.class)
public class MapPackageTest {
    private ActivityController<MapHostActivity> host;

    @After
    public void stopHost() {
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** S2: zip, installed folder and assets packages, the installed/latest registry, version check and resource names. */
    @Test
    public void packagesFromZipFolderAndAssetsAreInstalledRecordedAndRun() throws Exception {
        startHost();
        MapHostActivity activity = host.get();
        MapTestSupport.loadPackage(activity, "2026-01-01T10:00:00");
        DeepMap zipped = MapSDKUtil.getLatestDeepMap(activity);
        assertEquals("2026-01-01T10:00:00", zipped.updated);
        assertTrue(zipped.isInstalled(activity) && zipped.isExist());
        assertTrue(Version.isSDKCompatible(zipped));
        zipped.targetSDKVersion = "~> 3.2";
        assertFalse(Version.isSDKCompatible(zipped));

        File installed = new File(zipped.getInstalledPath());
        writePackage(installed, "2026-01-01T11:00:00", "~> 3.1");
        MapSDK.loadDeepMapDataPath(activity, installed.getAbsolutePath());
        waitForMap("2026-01-01T11:00:00");
        assertEquals("2026-01-01T11:00:00", MapSDKUtil.getLatestDeepMap(activity).updated);

        File fair = writePackage(new File(activity.getFilesDir(), "fair"), "2026-01-01T12:00:00", "~> 3.1");
        write(new File(fair, "map.json"), read(new File(fair, "map.json")).replace("\"expo\"", "\"fair\""));
        write(new File(fair, "map_resources.json"), "{\"database\":\"venue/venue.sqlite3\"}");
        new File(fair, "venue").mkdir();
        assertTrue(new File(fair, "mapdata/query_db.sqlite3").renameTo(new File(fair, "venue/venue.sqlite3")));
        MapSDK.loadDeepMapAssets(withAssets(activity, zip(fair, new File(activity.getFilesDir(), "fair.zip"))));
        waitForMap("2026-01-01T12:00:00");

        DeepMap latest = MapSDKUtil.getLatestDeepMap(activity);
        assertEquals("fair", latest.projectName);
        assertEquals(latest.getInstalledPath() + "/venue/venue.sqlite3", latest.getDeepMapInfo().databasePath);
        List<DeepMap> all = MapSDKUtil.getInstalledMaps(activity);
        assertEquals(2, all.size());
        assertEquals("expo", all.get(0).projectName);
        assertEquals("fair", all.get(1).projectName);
    }

    /** S2 version check: a map made for another SDK version only gives a warning and still loads. */
    @Test
    public void incompatibleTargetSdkOnlyWarnsAndTheMapStillLoads() throws Exception {
        startHost();
        File files = host.get().getFilesDir();
        File dir = writePackage(new File(files, "future"), "2026-01-01T10:00:00", ">= 4.0");
        MapSDK.loadDeepMapDataPackage(host.get(), zip(dir, new File(files, "future.zip")).getAbsolutePath());
        waitForMap("2026-01-01T10:00:00");
        assertFalse(Version.isSDKCompatible(Engine.getInstance().getCurrentDeepMap()));
        assertTrue(ShadowLog.getLogsForTag("sdk::MapSDK").stream()
                .anyMatch(l -> l.msg.equals("Map data required SDK version >= 4.0, but current is 3.1.7")));
    }

    /** S2 error: a missing package file fails the engine load; the engine shuts down in order and starts again. */
    @Test
    public void missingPackageFileFailsTheLoadAndTheEngineStartsAgain() throws Exception {
        startHost();
        MapTestSupport.loadPackage(host.get(), "2026-01-01T10:00:00");
        AtomicBoolean failed = watchFailure();
        MapSDK.loadDeepMapDataPackage(host.get(), new File(host.get().getFilesDir(), "none.zip").getAbsolutePath());
        waitFor(() -> failed.get() && !Engine.getInstance().isAlive());
        stopHost();

        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
        MapTestSupport.loadPackage(host.get(), "2026-01-01T12:00:00");
    }

    /** S2 error: a package with a broken database fails the engine load, which is reported and stops the engine in order. */
    @Test
    public void packageWithBrokenDatabaseFailsTheLoadAndStopsTheEngine() throws Exception {
        startHost();
        MapTestSupport.loadPackage(host.get(), "2026-01-01T10:00:00");
        File files = host.get().getFilesDir();
        File dir = writePackage(new File(files, "broken"), "2026-01-01T11:00:00", "~> 3.1");
        write(new File(dir, "mapdata/query_db.sqlite3"), "not a database");
        AtomicBoolean failed = watchFailure();
        MapSDK.loadDeepMapDataPackage(host.get(), zip(dir, new File(files, "broken.zip")).getAbsolutePath());
        waitFor(() -> failed.get() && !Engine.getInstance().isAlive());
    }

    private void startHost() {
        MapSDK.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
    }

    private static AtomicBoolean watchFailure() {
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

    /** The context of an app that ships the given zip as assets/DeepMap.zip. */
    private static Context withAssets(Context base, File zip) throws IOException {
        File apk = new File(base.getFilesDir(), "assets.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/DeepMap.zip"));
            Files.copy(zip.toPath(), out);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
