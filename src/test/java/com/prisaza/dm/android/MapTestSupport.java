package com.prisaza.dm.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;

import com.prisaza.dm.android.engine.Engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the small map packages the SDK tests load, and waits on the engine thread.
 * <p>
 * The venue: two levels 10 m apart, origin at lon 8.0 / lat 47.0. Level 0 has rooms "A-1" at
 * (0,0) and "A-2" at (40,0); level 1 has "B-1" at (40,30). Corridor 0-1-2 on level 0, a stair
 * from node 2 up to node 3 on level 1, then node 4 under B-1.
 */
public final class MapTestSupport {
    /**
     * These names also appear in MapServerTest's list and URLs.
     */
    public static final String CUSTOMER = "acme";
    public static final String PROJECT = "expo";

    private MapTestSupport() {
    }

    /** Writes an unpacked package (map.json, resources, engine database) into dir. */
    public static File writePackage(File dir, String updated, String targetSdk) throws IOException {
        // Also creates dir itself.
        new File(dir, "mapdata").mkdirs();
        write(new File(dir, "map.json"), "{\"project_name\":\"" + PROJECT + "\",\"target_sdk_version\":\""
                + targetSdk + "\",\"customer_name\":\"" + CUSTOMER + "\",\"instance\":\"live\","
                + "\"current_map_file\":\"expo.zip\",\"current_map_comment\":\"test\",\"current_map_updated\":\""
                + updated + "\",\"current_map_size\":1,\"bounds\":{\"minx\":8.0,\"miny\":47.0,\"maxx\":8.001,\"maxy\":47.001}}");
        write(new File(dir, "map_resources.json"), "{\"database\":\"mapdata/query_db.sqlite3\"}");
        write(new File(dir, "map-config.json"), "{\"camera-target\":[47.0,8.0,0],\"camera-distance\":120}");
        File db = new File(dir, "mapdata/query_db.sqlite3");
        // Rewriting an existing package starts with a fresh database; otherwise CREATE TABLE would
        // fail on the old tables.
        db.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE map_info(key TEXT PRIMARY KEY, value TEXT)");
        sql.execSQL("INSERT INTO map_info VALUES('origin_lon','8.0'),('origin_lat','47.0'),('floor_height','10')");
        sql.execSQL("CREATE TABLE features(id INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, level INTEGER, x REAL, y REAL, z REAL, type TEXT)");
        // z is left NULL; the levels match the routing floors.
        sql.execSQL("INSERT INTO features VALUES(1,'A-1','Hall A1',0,0,0,NULL,'room'),(2,'A-2','Hall A2',0,40,0,NULL,'room'),(3,'B-1','Lounge',1,40,30,NULL,'room')");
        sql.execSQL("CREATE TABLE routing_nodes(id INTEGER PRIMARY KEY, x REAL, y REAL, floor INTEGER)");
        // Node 5, at (200,200), has no edges and is not connected.
        sql.execSQL("INSERT INTO routing_nodes VALUES(0,0,0,0),(1,20,0,0),(2,40,0,0),(3,40,5,1),(4,40,30,1),(5,200,200,0)");
        sql.execSQL("CREATE TABLE routing_edges(from_node INTEGER, to_node INTEGER, weight REAL, type INTEGER)");
        // Type 1 marks the stair edge from node 2 on level 0 to node 3 on level 1; no weights are
        // given.
        sql.execSQL("INSERT INTO routing_edges VALUES(0,1,NULL,0),(1,2,NULL,0),(2,3,NULL,1),(3,4,NULL,0)");
        sql.close();
        return dir;
    }

    /** Zips the content of dir (entries relative to it). */
    public static File zip(File dir, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addToZip(out, dir, "");
        }
        return zip;
    }

    private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                // Entry names are relative with "/" separators, e.g. "mapdata/query_db.sqlite3".
                addToZip(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            in.transferTo(out);
        }
        out.closeEntry();
    }

    public static void write(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The context of an app that ships the given bytes as the asset of the given name. */
    public static Context withAsset(Context base, String name, byte[] bytes) throws IOException {
        File apk = new File(base.getFilesDir(), "assets.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // Assets live under "assets/" in the package, so the asset is found by its bare name.
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(bytes);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        // Only getAssets is replaced; everything else goes to base.
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A location fix as a provider reports it. */
    public static Location fix(String provider, double lon, double lat) {
        Location location = new Location(provider);
        location.setLongitude(lon);
        location.setLatitude(lat);
        // Accuracy of 5 m.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted main-thread work; the short sleep lets the engine thread move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the change posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the engine has the map of the given update time loaded and running. */
    public static void waitForMap(String updated) {
        waitFor(() -> Engine.getInstance().isRunning() && Engine.getInstance().getCurrentDeepMap() != null
                && updated.equals(Engine.getInstance().getCurrentDeepMap().updated));
    }

    /**
     * Hands a fresh zipped package with the given update time to the SDK, as an app does with
     * MapSDK.loadDeepMapDataPackage, and waits until the engine runs it. Needs a started engine.
     */
    public static void loadPackage(Context context, String updated) throws IOException {
        // ':' is replaced, e.g. "2026-01-01T10:00:00" becomes "pkg-2026-01-01T10-00-00"; each
        // update time gets its own folder and zip.
        File dir = writePackage(new File(context.getFilesDir(), "pkg-" + updated.replace(':', '-')), updated, "~> 3.1");
        File zip = zip(dir, new File(context.getFilesDir(), "pkg-" + updated.replace(':', '-') + ".zip"));
        MapSDK.loadDeepMapDataPackage(context, zip.getAbsolutePath());
        waitForMap(updated);
    }
}
