/*
 * Tests that actions on the map screen are tracked, reading the events back from Robolectric's log
 * lines with tag "Analytics". It serves the map and writes the content, enables find-my-location
 * with GPS, grants fine location and enables the GPS provider. It then opens /maps and waits for
 * the map and for a user location fix. Next it clicks centre and find-me, taps venue A-1 and asks
 * for a route to it. The find-me event must carry only the floor, and the route event must carry
 * no starting coordinates.
 */
package com.pritelor.deepmaps;

import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.mapsdk.MapView;
import com.pritelor.core.activity.NavActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

/** The map screen's analytics events reach the track use case, with the user's position dropped. */
@RunWith(RobolectricTestRunner.class)
public class DeepMapAnalyticsTest {
    /**
     * Assigned inside the test and shut down after it.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Centre, find-me, venue tap and route taps are tracked; find-me and route events lose the coordinates. */
    @Test
    public void mapScreenTracksItsEventsAnonymised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DeepMapTestSupport.startMapServer(app);
        DeepMapTestSupport.writeContent(server);
        // Both find-my-location settings are turned on through the settings store so that the
        // find-me button and GPS tracking are active.
        DeepMapTestSupport.setting("CONFIG_deepmaps_find_my_location", "true");
        DeepMapTestSupport.setting("CONFIG_deepmaps_find_my_location_with_gps", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow location manager is what lets the test enable GPS and feed in fixes.
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // setup() drives the activity through create, start and resume, with the intent opening
        // "/maps".
        ActivityController<NavActivity> host = Robolectric.buildActivity(NavActivity.class,
                new Intent(app, NavActivity.class).putExtra("navigation", "/maps")).setup();
        // Waits until the deep map with the served UPDATED stamp is loaded.
        MapTestSupport.waitForMap(DeepMapTestSupport.UPDATED);
        waitFor(() -> mapFragment(host.get()) != null
                && mapFragment(host.get()).requireView().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        View screen = mapFragment(host.get()).requireView();
        MapView map = screen.findViewById(R.id.map_view);
        // The fix is simulated again on each poll, so that a fix sent before the map starts
        // listening is repeated until the map reports a user location.
        waitFor(() -> {
            device.simulateLocation(MapTestSupport.fix(LocationManager.GPS_PROVIDER, 8.0001, 47.0001));
            return map.getUserLocation() != null;
        });

        screen.findViewById(R.id.tv_center).performClick();
        screen.findViewById(R.id.tv_find_me).performClick();
        waitFor(() -> tracked("map_center_map.v1") != null && tracked("map_tap_find_me.v1") != null);
        // The centre event carries no parameters at all.
        assertEquals("map_center_map.v1 {}", tracked("map_center_map.v1"));
        // Find-me keeps only currentFloor. The simulated coordinates must not appear.
        assertEquals("map_tap_find_me.v1 {currentFloor=0}", tracked("map_tap_find_me.v1"));

        // Brings feature A-1 under the centre of the map, so the centre tap below hits it.
        map.moveToFeature("A-1", false);
        tapCentre(map);
        waitFor(() -> screen.findViewById(R.id.map_venue_view).getVisibility() == View.VISIBLE);
        // A-1 is venue 10's original serial, so the tap reached the venue.
        assertTrue(tracked("map_tap_entity.v1").contains("originalSerial=A-1"));

        screen.findViewById(R.id.rl_navigation).performClick();
        waitFor(() -> tracked("map_tap_route_to_here.v1") != null);
        assertTrue(tracked("map_tap_route_to_here.v1").contains("originalSerial=A-1"));
        // The route event names its target but leaves out the user's starting coordinates.
        assertFalse(tracked("map_tap_route_to_here.v1").contains("startingCoords"));
    }

    /** The last "Analytics" log line of the event, or null. */
    private static String tracked(String event) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Matching the name plus a space keeps an event whose name only begins with the
            // searched name from matching.
            if (item.msg.startsWith(event + " ")) {
                // Overwritten on each match, so the last such log line wins.
                found = item.msg;
            }
        }
        return found;
    }

    /** A single tap in the middle of the map, confirmed once the double-tap time has passed. */
    private static void tapCentre(MapView map) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // Down and up at the same point, 50 ms apart, make one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper 400 ms lets the double-tap timeout run out, so the tap is
        // delivered as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
