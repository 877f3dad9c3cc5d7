package com.pritelor.deepmaps;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.view.MapFragment;
import com.selbero.azimov.model.Database;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app's side of the deep-map tests (the app's product, which the app's start registers): a content database with one map region and its venues, and a map
 * server (static files on a MockWebServer) that serves the SDK tests' venue package as two projects.
 * <p>
 * Region 1 "Hall" is a deep map on the server, centred on; region 2 "Annex" has no map. Venues 10 "Hall A1"
 * (feature A-1, level 0), 11 "Hall A2" (A-2, level 0) and 12 "Lounge" (B-1, level 1) are in
 * region 1.
 */
public final class DeepMapTestSupport {
    public static final String UPDATED = "2026-01-01T10:00:00";
    public static final String ANNEX_UPDATED = "2026-01-05T10:00:00";
    /** The app's event code (string event_code). */
    public static final String EVENT_CODE = "digitalx26";

    private DeepMapTestSupport() {
    }

    /** A test's app: the map server, the content and the product, set up before each test. */
    public static final class App extends ExternalResource {
        public MockWebServer server;

        @Override
        protected void before() throws IOException {
            Application app = RuntimeEnvironment.getApplication();
            server = startMapServer(app);
            writeContent(server);
        }

        @Override
        protected void after() {
            try {
                server.shutdown();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Serves maps.json and the package zips of the venue under /acme/live/: project "expo", and "annex" (updated {@link #ANNEX_UPDATED}). */
    public static MockWebServer startMapServer(Application app) throws IOException {
        final byte[] zip = venueZip(app, "expo", UPDATED), annexZip = venueZip(app, "annex", ANNEX_UPDATED);
        final String list = "{\"customer_name\":\"acme\",\"instance\":\"live\",\"maps\":[" + project("expo", UPDATED, zip)
                + "," + project("annex", ANNEX_UPDATED, annexZip) + "]}";
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/acme/live/maps.json")) {
                    return new MockResponse().setBody(list);
                }
                if (request.getPath().endsWith("/acme/live/expo.zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                if (request.getPath().endsWith("/acme/live/annex.zip")) {
                    return new MockResponse().setBody(new Buffer().write(annexZip));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        return server;
    }

    private static byte[] venueZip(Application app, String name, String updated) throws IOException {
        File dir = MapTestSupport.writePackage(new File(app.getCacheDir(), name + "-pkg"), updated, "~> 3.1");
        Path json = new File(dir, "map.json").toPath();
        Files.write(json, new String(Files.readAllBytes(json)).replace("\"" + MapTestSupport.PROJECT + "\"", "\"" + name + "\"").getBytes());
        return Files.readAllBytes(MapTestSupport.zip(dir, new File(app.getCacheDir(), name + ".zip")).toPath());
    }

    private static String project(String name, String updated, byte[] zip) {
        return "{\"project_name\":\"" + name + "\",\"current_map_file\":\"" + name + ".zip\",\"current_map_updated\":\"" + updated + "\","
                + "\"current_map_comment\":\"\",\"versions\":[{\"map_file\":\"" + name + ".zip\",\"map_size\":" + zip.length
                + ",\"map_comment\":\"\",\"map_updated\":\"" + updated + "\"}]}";
    }

    /** Writes the regions and venues; region 1's map lives on the given server. */
    public static void writeContent(MockWebServer server) {
        SQLiteDatabase db = Database.getDB().getdb();
        db.execSQL("INSERT INTO map_region VALUES(1,'Hall',?,'A-1,A-2'),(2,'Annex',NULL,NULL)",
                new Object[]{server.url("/").toString() + "?customer_name=acme&project_name=expo"});
        db.execSQL("INSERT INTO venue(serial, original_serial, name, subtitle) VALUES"
                + "(10,'A-1','Hall A1','Ground floor'),(11,'A-2','Hall A2','Ground floor'),(12,'B-1','Lounge','First floor')");
        db.execSQL("INSERT INTO venue_map_region_links VALUES(10,1),(11,1),(12,1)");
    }

    /** Sets a value of the settings store that Settings reads. */
    public static void setting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        Database.getDB().getdb().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Opens the event's map screen ("/maps") and waits until it shows region 1's map. */
    public static ActivityController<NavActivity> openMapScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtra("navigation", "/maps");
        ActivityController<NavActivity> host = Robolectric.buildActivity(NavActivity.class, intent).setup();
        MapTestSupport.waitFor(() -> mapFragment(host.get()) != null && mapFragment(host.get()).getView() != null
                && Engine.getInstance().isRunning()
                && Engine.getInstance().getCurrentDeepMap() != null
                && mapFragment(host.get()).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        return host;
    }

    /** The MapFragment the map screen in this activity shows, or null. */
    public static MapFragment mapFragment(NavActivity host) {
        for (Fragment screen : host.getSupportFragmentManager().getFragments()) {
            for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                if (child instanceof MapFragment) {
                    return (MapFragment) child;
                }
            }
        }
        return null;
    }
}
