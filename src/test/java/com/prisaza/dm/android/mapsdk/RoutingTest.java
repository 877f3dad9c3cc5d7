/*
 * Robolectric tests of routing on a venue package that loadVenue writes for each test, inserting
 * two extra routing nodes and two edges into its SQLite database before zipping and loading it.
 * Tests compute routes between room centres and display points through MapView and Router. They
 * check lengths, parts, instruction texts, via-point and tour ordering, and the whole graph, then
 * draw routes and check which line and point features exist. One test calls RouteSplitter directly
 * and needs no map.
 */
package com.prisaza.dm.android.mapsdk;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.location.LocationTrackingMode;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;
import com.prisaza.dm.android.utils.RouteSplitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Routes, their parts and texts, waypoints, tours, the whole graph and route drawing. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * Set by loadVenue; room, display and type read it, so loadVenue must run first.
     */
    private MapView map;

    @Test
    public void routesBetweenRoomsAndDrawsTheRoute() throws Exception {
        loadVenue("2026-01-02T10:00:00");
        MapCoordinate a1 = room(1), a2 = room(2), b1 = room(3);

        RoutingPathFeature route = map.CalculateRouteBetweenPoints(a1, b1);
        // The route is a 40 m walk, a stair part of length sqrt(125) ≈ 11.18, and a 25 m walk to
        // B-1.
        assertEquals(40 + Math.sqrt(125) + 25, route.getLength(), 1e-6);
        assertEquals(Arrays.asList("Start and walk 40 m", "Take the stairs up to floor 1", "Walk 25 m to your destination", "You have arrived"),
                route.mapRouteInfo.pointDescriptions);
        // Part 1 is the floor change alone, from (40, 0, 0) to (40, 5, 1).
        assertEquals(Arrays.asList(new Point(40, 0, 0), new Point(40, 5, 1)), route.mapRouteInfo.getRoute().getParts().get(1).getRoutePoints());
        assertEquals(Arrays.asList("Start and walk 20 m", "Turn right and walk 10 m", "You have arrived"),
                map.CalculateRouteBetweenPoints(a1, display(24, -9)).mapRouteInfo.pointDescriptions);
        assertEquals(Arrays.asList("Walk 30 m to your destination", "You have arrived"),
                map.CalculateRouteBetweenPoints(a1, display(26, 8)).mapRouteInfo.pointDescriptions);
        // A start at the foot of the stairs: the floor change, then one walk.
        assertEquals(Arrays.asList("Take the stairs up to floor 1", "Walk 25 m to your destination", "You have arrived"),
                map.CalculateRouteBetweenPoints(a2, b1).mapRouteInfo.pointDescriptions);

        // With a via point, the path goes out to the (26, 8) node and back through (20, 0, 0), so
        // its length is 20 + 10 + 10 + 20 = 60.
        MapRouteInfo via = Router.CalculateRouteBetweenPoints(Arrays.asList(new Point(0, 0, 0), new Point(26, 8, 0), new Point(40, 0, 0)));
        assertEquals(Arrays.asList(new Point(0, 0, 0), new Point(20, 0, 0), new Point(26, 8, 0), new Point(20, 0, 0), new Point(40, 0, 0)), via.getPathPoints());
        assertEquals(60, via.getLength(), 1e-6);
        // The tour returns indexes into the given list: A-1, then A-2, then B-1. The point at
        // display (200, 200), which has no connection, is left out.
        assertEquals(Arrays.asList(0, 2, 1), map.CalculateTourBetweenPoints(Arrays.asList(a1, b1, a2, display(200, 200))));
        // A-2 at (40, 0, 0) lies on the direct route, so the reordered tour costs the same as the
        // a1 to b1 route and ends at (40, 30, 1).
        MapRouteInfo tour = Router.CalculateShortestRouteBetweenPoints(Arrays.asList(new Point(0, 0, 0), new Point(40, 30, 1), new Point(40, 0, 0)));
        assertEquals(route.getLength(), tour.getLength(), 1e-6);
        assertEquals(new Point(40, 30, 1), tour.getEndPoint());
        List<Route.Part> graph = map.getWholeGraph().getParts();
        // Two parts: the main path, whose points equal the earlier route's path, and the side
        // branch through the inserted nodes and node 1.
        assertEquals(2, graph.size());
        assertEquals(route.mapRouteInfo.getPathPoints(), graph.get(0).getRoutePoints());
        assertEquals(Arrays.asList(new Point(24, -9, 0), new Point(20, 0, 0), new Point(26, 8, 0)), graph.get(1).getRoutePoints());

        map.drawRoute(route);
        // The first line's id is kept because navigateWithPath replaces the drawn route, after
        // which this id looks up as "Null".
        long first = route.getFeatureId();
        assertEquals("routing.line", type(first));
        assertEquals("start.point", type(route.getStartPointId()));
        // The destination marker takes the room's x and y with z 11.
        assertEquals(new MapCoordinate(b1.getX(), b1.getY(), 11), map.getLocator().getFeatureById(route.getDestPointId()).getCenter());
        RoutingPathFeature back = map.CalculateRouteBetweenPoints(b1, a2);
        map.navigateWithPath(back, LocationTrackingMode.NONE);
        assertEquals("Null", type(first));
        assertEquals("routing.line", type(back.getFeatureId()));
        long line = back.getFeatureId(), start = back.getStartPointId();
        // cancelNavigation removes both the navigation line and its start point.
        map.cancelNavigation();
        assertEquals("Null", type(line));
        assertEquals("Null", type(start));
        // Drawing a MapRouteInfo returns one line id per drawn segment, four for this route.
        List<Long> lines = map.drawRoute(route.mapRouteInfo);
        assertEquals(4, lines.size());
        assertEquals("routing.line", type(lines.get(0)));
        MapCoordinate drawn = map.getLocator().getFeatureById(lines.get(0)).getCenter();
        // Only x and y are compared; the first segment's centre lies at display x 20, y 0.
        MapCoordinate expected = map.projectDisplayToApiCoordinate(new MapCoordinate(20, 0, 2.5));
        assertEquals(expected.getX(), drawn.getX(), 1e-9);
        assertEquals(expected.getY(), drawn.getY(), 1e-9);
    }

    /** A path split at its floor change weighs each part by its own edges. */
    @Test
    public void splitPathWeighsEachPartByItsOwnEdges() {
        // The weights come from the edges, not the geometry: 20 + 20 = 40 for the walks before the
        // split, 15 for the stair edge, and 25 after it.
        List<Route.Part> parts = RouteSplitter.splitPath(null,
                Arrays.asList(new Point(0, 0, 0), new Point(20, 0, 0), new Point(40, 0, 0), new Point(40, 5, 1), new Point(40, 30, 1)),
                Arrays.asList(new Edge(20, Edge.EDGE_WALK), new Edge(20, Edge.EDGE_WALK), new Edge(15, Edge.EDGE_STAIR), new Edge(25, Edge.EDGE_WALK)));
        assertEquals(Arrays.asList(40.0, 15.0, 25.0), parts.stream().map(Route.Part::getWeight).collect(Collectors.toList()));
    }

    @Test
    public void routeToAnUnconnectedPlaceIsEmptyAndDrawsNothing() throws Exception {
        loadVenue("2026-01-03T10:00:00");
        // A destination with no connection yields length 0 and no parts rather than an exception,
        // and drawing it adds no lines and leaves the start and destination ids at 0.
        RoutingPathFeature none = map.CalculateRouteBetweenPoints(room(1), display(200, 200));
        assertEquals(0, none.getLength(), 0);
        assertTrue(none.mapRouteInfo.getRoute().getParts().isEmpty());
        assertTrue(map.drawRoute(none.mapRouteInfo).isEmpty());
        map.drawRoute(none);
        assertEquals(0, none.getStartPointId());
        assertEquals(0, none.getDestPointId());
    }

    /**
     * Writes a package directory with the given stamp and the "~> 3.1" constraint, edits its query
     * database, zips and loads it, then waits until the map with that stamp is ready.
     */
    private void loadVenue(String updated) throws Exception {
        MapSDK.init(RuntimeEnvironment.getApplication());
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());
        File dir = MapTestSupport.writePackage(new File(activity.getFilesDir(), "venue"), updated, "~> 3.1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "mapdata/query_db.sqlite3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Adds two level-0 nodes at display points (24, -9) and (26, 8); the edges below join both
        // to node 1 at (20, 0, 0).
        db.execSQL("INSERT INTO routing_nodes VALUES(6,24,-9,0),(7,26,8,0)");
        db.execSQL("INSERT INTO routing_edges VALUES(6,1,NULL,0),(1,7,NULL,0)");
        // The database is closed before zipping so its writes are on disk when the package is
        // packed.
        db.close();
        MapSDK.loadDeepMapDataPackage(activity, MapTestSupport.zip(dir, new File(activity.getFilesDir(), "venue.zip")).getPath());
        MapTestSupport.waitForMap(updated);
        map = activity.mapView;
    }

    /**
     * Centre of the feature with this id, in API coordinates.
     */
    private MapCoordinate room(long id) {
        return map.getLocator().getFeatureById(id).getCenter();
    }

    /**
     * Turns display x and y on level 0 into the API coordinates that the routing calls take.
     */
    private MapCoordinate display(double x, double y) {
        return map.projectDisplayToApiCoordinate(new MapCoordinate(x, y, 0));
    }

    private String type(long id) {
        return map.getLocator().getFeatureById(id).getFeatureType();
    }
}
