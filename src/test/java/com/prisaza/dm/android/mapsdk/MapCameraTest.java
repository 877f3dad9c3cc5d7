/*
 * Hosts a MapView, loads the test package from MapTestSupport and drives its camera: moves to a
 * position, to features by id and by serial, zoom, bearing and region. Each step is checked
 * through getCamera(), polling where the change lands asynchronously. It then checks the map's
 * bounds, centre and containment, and compares screen projection of a raised point in 3-D and in
 * flat mode.
 */
package com.prisaza.dm.android.mapsdk;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.types.MapCoordinateRegion;
import com.prisaza.dm.android.mapsdk.types.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Camera moves, region, map bounds and 3-D mode through a hosted MapView. */
@RunWith(RobolectricTestRunner.class)
public class MapCameraTest {

    /** Moves by position, feature id and serial, zoom, direction, region, bounds and 3-D mode. */
    @Test
    public void cameraFollowsMovesRegionAndModeAndMapReportsItsExtent() throws Exception {
        MapSDK.init(RuntimeEnvironment.getApplication());
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());
        // Loading the package gives the camera its starting distance, kept at 588 to compare after
        // setRegion.
        MapTestSupport.loadPackage(activity, "2026-01-01T10:00:00");
        MapView map = activity.mapView;
        double loadDistance = map.getCamera().getDistance();

        map.moveToPosition(8.0002, 47.0001, 0, false);
        // Polled with exact equality because the camera takes the new position only after queued
        // engine work runs.
        waitFor(() -> map.getCamera().getLookAt().getLongitude() == 8.0002);
        assertEquals(47.0001, map.getCamera().getLookAt().getLatitude(), 1e-9);
        map.moveToFeature(2L, false);
        assertLookAt(map, map.getCoordinateFromFeature(2));
        // "B-1" is the serial of feature id 3, on level 1. Level 1 times a floor_height of 10
        // gives the look-at height of 10 checked at 597.
        map.moveToFeature("B-1", false);
        assertLookAt(map, map.getCoordinateFromFeature(3));
        assertEquals(10, map.getCamera().getLookAt().getZ(), 1e-9);
        map.zoomToDistance(80, false);
        assertEquals(80, map.getCamera().getDistance(), 1e-6);
        // The map's own distance gets a looser 1e-3 tolerance than the camera's.
        assertEquals(80, map.getDistance(), 1e-3);

        map.setDirection(135, false);
        // Bearing changes are polled like position changes, first to 135 and then back to 0 after
        // resetNorth.
        waitFor(() -> map.getCamera().getBearingAngle() == 135);
        map.resetNorth(false);
        waitFor(() -> map.getCamera().getBearingAngle() == 0);

        MapCoordinateRegion bounds = map.getMapBounds();
        Vector2 center = map.getMapCenter();
        assertEquals(center.getX(), bounds.center.getLongitude(), 1e-9);
        assertEquals(center.getY(), bounds.center.getLatitude(), 1e-9);
        // Fitting the whole map bounds centres the camera and returns it to the load distance.
        map.setRegion(bounds, false);
        assertLookAt(map, bounds.center);
        assertEquals(loadDistance, map.getCamera().getDistance(), 1e-6);
        assertTrue(map.isInsideMap(map.getCoordinateFromFeature(3)));
        // Longitude 8.01 lies east of the package's 8.0–8.001 longitude bounds in map.json.
        assertFalse(map.isInsideMap(new MapCoordinate(8.01, 47.0, 0)));

        // A point 10 above the current look-at height, straight over the map centre that the
        // camera is looking at.
        MapCoordinate above = new MapCoordinate(bounds.center.getLongitude(), bounds.center.getLatitude(),
                map.getCamera().getLookAt().getZ() + 10);
        MapCoordinate[] tilted = {above};
        map.projectCoordinateToScreenPoints(tilted);
        // In 3-D mode the raised point lands more than a pixel off the vertical middle of the
        // screen.
        assertNotEquals(map.getHeight() / 2.0, tilted[0].getY(), 1);
        map.set3DMode(false, false);
        MapCoordinate[] flat = {above};
        map.projectCoordinateToScreenPoints(flat);
        // With 3-D off, the same raised point projects exactly to the screen centre, so its height
        // no longer shifts it.
        assertEquals(map.getWidth() / 2.0, flat[0].getX(), 1e-6);
        assertEquals(map.getHeight() / 2.0, flat[0].getY(), 1e-6);
    }

    private static void assertLookAt(MapView map, MapCoordinate expected) {
        // Compares longitude and latitude only; height is asserted separately where it matters.
        MapCoordinate lookAt = map.getCamera().getLookAt();
        assertEquals(expected.getLongitude(), lookAt.getLongitude(), 1e-9);
        assertEquals(expected.getLatitude(), lookAt.getLatitude(), 1e-9);
    }
}
