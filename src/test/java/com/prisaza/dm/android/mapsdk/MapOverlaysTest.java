/*
 * Robolectric tests of MapView overlays on a loaded map package; each test starts a fresh host
 * activity through startMap and finds features by id through the map's Locator. The first test
 * converts between API, display and screen coordinates. It then places and removes an annotation
 * view, the user-location spotlight and a custom spotlight, and creates and removes line, polygon
 * and point features. The other tests check annotation layout, that spotlight colour changes reach
 * the engine (counted as log lines), and that a GeoJSON asset is turned into features.
 */
package com.prisaza.dm.android.mapsdk;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.prisaza.dm.android.MapTestSupport.withAsset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.types.Vector2;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Projections, annotations, spotlights and user location, custom lines, polygons and points. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {

    @Test
    public void projectsCoordinatesAndPutsOverlaysOnTheMap() throws Exception {
        MapView map = startMap("2026-01-01T10:00:00");
        Locator locator = map.getLocator();

        MapCoordinate lounge = locator.getFeatureById(3).getCenter();
        MapCoordinate display = map.projectApiToDisplayCoordinate(lounge);
        // Feature 3's centre projects to display point (40, 30, 10), and projecting back must
        // return the original API coordinate within 1e-9.
        assertCoordinate(new MapCoordinate(40, 30, 10), display, 1e-6);
        assertCoordinate(lounge, map.projectDisplayToApiCoordinate(display), 1e-9);

        // projectCoordinateToScreenPoints rewrites the array entries in place, so afterwards
        // screen holds pixel positions; the camera's look-at point maps to the view centre within
        // one pixel.
        MapCoordinate[] screen = {map.getCamera().getLookAt(), locator.getFeatureById(1).getCenter(), locator.getFeatureById(2).getCenter()};
        map.projectCoordinateToScreenPoints(screen);
        assertEquals(map.getWidth() / 2.0, screen[0].getX(), 1);
        assertEquals(map.getHeight() / 2.0, screen[0].getY(), 1);
        // On screen, feature 2 lies right of feature 1, and feature 1 lies below the centre; the z
        // entry of a projected point must be positive.
        assertTrue(screen[2].getX() > screen[1].getX() && screen[1].getY() > screen[0].getY() && screen[1].getZ() > 0);

        Annotation annotation = new Annotation("Hall A2", locator.getFeatureById(2));
        map.addAnnotation(annotation);
        View view = annotation.view;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertSame(map.findViewById(R.id.annotationHolder), view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Hall A2", ((TextView) view.findViewById(R.id.hdm_text_title)).getText().toString());
        // The annotation view is anchored at its bottom centre: left margin plus half the measured
        // width, and top margin plus the full height, both land on feature 2's screen point within
        // one pixel.
        assertEquals(screen[2].getX(), lp.leftMargin + view.getMeasuredWidth() / 2.0, 1);
        assertEquals(screen[2].getY(), lp.topMargin + view.getMeasuredHeight(), 1);
        map.removeAnnotation(annotation);
        // Removing the annotation detaches its view from annotationHolder and empties the map's
        // annotation list.
        assertNull(view.getParent());
        assertTrue(map.getAnnotations().isEmpty());

        Location location = new Location("gps");
        location.setLongitude(lounge.getLongitude());
        location.setLatitude(lounge.getLatitude());
        map.updateLocation(location);
        // assertSame shows that updateLocation keeps the very Location object passed in.
        assertSame(location, map.getUserLocation());
        // A location alone creates no default spotlight; one exists only while
        // showUserLocation(true) is in effect.
        assertNull(map.getUserLocationDefaultSpotlight());
        map.showUserLocation(true);
        Spotlight user = map.getUserLocationDefaultSpotlight();
        // An engine id of 0 would mean no engine spotlight; each added spotlight gets its own
        // non-zero id, as the check against user's id below shows.
        assertNotEquals(0, user.engineSpotlightID);
        map.showUserLocation(false);
        assertNull(map.getUserLocationDefaultSpotlight());
        Spotlight spot = new Spotlight(lounge);
        map.addSpotlight(spot);
        assertNotEquals(0, spot.engineSpotlightID);
        assertNotEquals(user.engineSpotlightID, spot.engineSpotlightID);

        MapCoordinate a1 = locator.getFeatureById(1).getCenter();
        MapCoordinate a2 = locator.getFeatureById(2).getCenter();
        long line = map.createLine(new MapCoordinate[]{a1, a2}, "custom.line");
        assertEquals("custom.line", locator.getFeatureById(line).getFeatureType());
        // Centres come back from the Locator in API coordinates, so the expected display point is
        // projected before comparing.
        assertCoordinate(map.projectDisplayToApiCoordinate(new MapCoordinate(20, 0, 0)), locator.getFeatureById(line).getCenter(), 1e-9);
        // A closed ring repeats its first vertex as the last one; this 10 by 10 square has its
        // centre at display (5, 5), as checked below.
        ArrayList<Vector2> ring = new ArrayList<>(Arrays.asList(new Vector2(0, 0), new Vector2(0, 10), new Vector2(10, 10), new Vector2(10, 0), new Vector2(0, 0)));
        PolygonFeature polygon = new PolygonFeature(new ArrayList<>(Arrays.asList(ring)), "area.red", 0, 3);
        map.addFeature(polygon);
        assertEquals("area.red", locator.getFeatureById(polygon.getFeatureId()).getFeatureType());
        assertCoordinate(map.projectDisplayToApiCoordinate(new MapCoordinate(5, 5, 0)), locator.getFeatureById(polygon.getFeatureId()).getCenter(), 1e-9);
        // A point created at z 11 keeps that z in its centre.
        long point = map.createLocationPoint(new MapCoordinate(40, 30, 11), "poi");
        assertCoordinate(map.projectDisplayToApiCoordinate(new MapCoordinate(40, 30, 11)), locator.getFeatureById(point).getCenter(), 1e-9);

        // The id is saved first because removeFeature resets the polygon object's id to -1.
        long polygonId = polygon.getFeatureId();
        map.removeFeature(line);
        map.removeFeature(point);
        map.removeFeature(polygon);
        assertEquals(-1, polygon.getFeatureId());
        for (long id : new long[]{line, point, polygonId}) {
            // Looking up a removed id yields a feature of type "Null" rather than failing.
            assertEquals("Null", locator.getFeatureById(id).getFeatureType());
        }
    }

    /** Annotations added together are laid out on the next layout pass. */
    @Test
    public void annotationsAddedTogetherAreLaidOut() throws Exception {
        MapView map = startMap("2026-01-01T11:00:00");
        Annotation hall = new Annotation("Hall A2", map.getLocator().getFeatureById(2));
        Annotation entrance = new Annotation("Hall A2", "Entrance", map.getLocator().getFeatureById(2));
        map.addAnnotations(Arrays.asList(hall, entrance));
        // Advancing the main looper 100 ms lets the next layout pass run before both views are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(hall.view.isLaidOut() && entrance.view.isLaidOut());
    }

    /** A spotlight's new colours are sent to the engine at once. */
    @Test
    public void spotlightColoursReachTheEngine() throws Exception {
        MapView map = startMap("2026-01-01T12:00:00");
        Spotlight spot = new Spotlight(map.getLocator().getFeatureById(3).getCenter());
        map.addSpotlight(spot);
        // Baseline count, so only log lines from the three setters below are compared.
        long sent = spotlightUpdates();
        spot.setInnerColor(UIColor.valueOf(1, 0, 0));
        spot.setOuterColor(UIColor.valueOf(0, 1, 0));
        spot.setAccuracyColor(UIColor.valueOf(0, 0, 1, 0.5f));
        // Each setter logs exactly one update straight away, with no looper idle in between.
        assertEquals(sent + 3, spotlightUpdates());
    }

    /** The features of a GeoJSON file at the root of the assets are added to the map. */
    @Test
    public void addsFeaturesFromAGeoJsonFileAtTheAssetRoot() throws Exception {
        MapView map = startMap("2026-01-01T13:00:00");
        // withAsset wraps the context so that "kiosk.geojson" appears at the asset root with these
        // bytes: one Point feature with id "kiosk" on level 0.
        Context context = withAsset(map.getContext(), "kiosk.geojson", ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":"
                + "\"Feature\",\"id\":\"kiosk\",\"properties\":{\"level\":0},\"geometry\":{\"type\":\"Point\",\"coordinates\":[8.0001,47.0001]}}]}").getBytes(StandardCharsets.UTF_8));
        long[] ids = new FeatureUtil().addFeaturesFrom("kiosk.geojson", context);
        assertEquals(1, ids.length);
        // The GeoJSON "id" is kept as the feature's original_serial attribute.
        assertEquals("kiosk", map.getLocator().getFeatureById(ids[0]).getAttributes().get("original_serial"));
    }

    /**
     * Initialises the SDK, builds and sets up a host activity, waits for the engine, and loads a
     * package stamped with updated, so the returned MapView holds a ready map.
     */
    private static MapView startMap(String updated) throws Exception {
        MapSDK.init(RuntimeEnvironment.getApplication());
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());
        MapTestSupport.loadPackage(activity, updated);
        return activity.mapView;
    }

    /**
     * Counts log entries under the "map-sdk::native-api" tag whose message is exactly
     * "updateSpotlightAttributes".
     */
    private static long spotlightUpdates() {
        return ShadowLog.getLogsForTag("map-sdk::native-api").stream().filter(l -> l.msg.equals("updateSpotlightAttributes")).count();
    }

    /**
     * Compares x, y and z with one tolerance; a null actual fails before any component is read.
     */
    private static void assertCoordinate(MapCoordinate expected, MapCoordinate actual, double delta) {
        assertNotNull(actual);
        assertEquals(expected.getX(), actual.getX(), delta);
        assertEquals(expected.getY(), actual.getY(), delta);
        assertEquals(expected.getZ(), actual.getZ(), delta);
    }
}
