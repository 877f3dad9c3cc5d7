/*
 * Static entry points turn waypoints into a MapRouteInfo. RouterAPIProvider finds the path points
 * and edges, CalculateLength measures them, and a DefaultRouteBuilder with no binder splits them
 * into route parts. Distances treat the floor number as a height scaled by FLOOR_HEIGHT.
 * GetWholeGraph instead returns every graph edge as chained parts, and the Binder and RouteBuilder
 * interfaces describe the hooks used for route building.
 */
package com.prisaza.dm.android.routing;

import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;
import com.prisaza.dm.android.routing.jni.RouterAPIProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Router {
    private static final String TAG = "sdk::Router";

    /**
     * Distance between two points, floors counted with FLOOR_HEIGHT.
     * @param first Start point
     * @param sec End point
     * @return Distance
     */
    public static double DistanceBetween(final Point first, final Point sec) {
        // Example: (0,0) on floor 0 to (3,4) on floor 1 gives sqrt(9 + 16 + 100), about 11.18,
        // with FLOOR_HEIGHT 10.
        return Math.sqrt(Math.pow(first.getX() - sec.getX() , 2 ) + Math.pow(first.getY() - sec.getY() , 2 )+ Math.pow(first.getFloor() * FLOOR_HEIGHT - sec.getFloor() * FLOOR_HEIGHT , 2 ));
    }

    /**
     * Sums the distances between consecutive points; an empty or one-point list gives 0.
     */
    public static double CalculateLength(final List<Point> points) {
        double routeLength = 0;
        Point lastPoint = null;
        for (Point point : points) {
            if (lastPoint != null) routeLength += DistanceBetween(lastPoint, point);
            lastPoint = point;
        }
        return routeLength;
    }

    /**
     * Height of a floor
     */
    public static float FLOOR_HEIGHT = 10.0F;

    public static MapRouteInfo CalculateRouteBetweenPoints(final List<Point> points) {
        if (points == null || points.size() < 2) {
            return null;
        }

        MapRouteInfo mapInfo = new MapRouteInfo();

        mapInfo.startPoint = points.get(0);
        mapInfo.endPoint = points.get(points.size() -1);

        mapInfo.points.add(mapInfo.startPoint);

        Point prev = points.get(0);
        for (Point point : points) {
            // prev starts as the first element, so reference equality skips the first pass, as
            // well as any point object repeated right after itself.
            if (prev == point) continue;

            List<Point> chainPoints = new ArrayList<>();
            List<Edge> chainEdges = new ArrayList<>();

            RouterAPIProvider.getInstance().findPath(prev, point, chainPoints, chainEdges);

            // The first point of each chain duplicates the end of the previous one.
            if (chainPoints.size() > 0) {
                chainPoints.remove(chainPoints.get(0));
            }

            mapInfo.points.addAll(chainPoints);
            mapInfo.edges.addAll(chainEdges);

            prev = point;
        }

        mapInfo.length = CalculateLength(mapInfo.points);
        mapInfo.setRoute(new DefaultRouteBuilder().buildRoute(null, mapInfo.getPathPoints(), mapInfo.getEdges()));
        return mapInfo;
    }

    public static MapRouteInfo CalculateRouteBetweenPoints(final Point point1, final Point point2) {
        MapRouteInfo mapInfo = new MapRouteInfo();

        mapInfo.startPoint = point1;
        mapInfo.endPoint = point2;

        // findPath fills the info's own point and edge lists directly.
        RouterAPIProvider.getInstance().findPath(point1, point2, mapInfo.points, mapInfo.edges);

        mapInfo.length = CalculateLength(mapInfo.points);
        mapInfo.setRoute(new DefaultRouteBuilder().buildRoute(null, mapInfo.getPathPoints(), mapInfo.getEdges()));
        return mapInfo;
    }

    public static MapRouteInfo CalculateShortestRouteBetweenPoints(final List<Point> points) {
        if (points == null || points.size() < 2) {
            return null;
        }
        MapRouteInfo mapInfo = new MapRouteInfo();
        // Works on a copy so the caller's list keeps its first point; that point becomes the fixed
        // start and the rest are passed as the points to visit.
        List<Point> pointList = new ArrayList<>(points.size());
        pointList.addAll(points);
        mapInfo.startPoint = pointList.remove(0);

        ArrayList<Integer> nodeSequence = new ArrayList<>();

        RouterAPIProvider.getInstance().findGreedyTSPPath(mapInfo.startPoint, pointList, nodeSequence, mapInfo.points, mapInfo.edges);

        mapInfo.length = CalculateLength(mapInfo.points);
        // The end point is the last point of the found path, not necessarily the last input point.
        mapInfo.endPoint = mapInfo.points.get(mapInfo.points.size() - 1);
        mapInfo.setRoute(new DefaultRouteBuilder().buildRoute(null, mapInfo.getPathPoints(), mapInfo.getEdges()));

        return mapInfo;
    }

    public static Route GetWholeGraph() {
        List<Point> points = new ArrayList<> ();
        RouterAPIProvider.getInstance().getAllEdges(points);

        Route route = new Route();
        int count = points.size();
        // getAllEdges yields points in pairs, one pair per edge, and a pair whose start equals the
        // previous end extends the same part. Example: pairs (A,B), (B,C), (D,E) give parts
        // [A,B,C] and [D,E].
        for (int i = 0; i < count;) {
            Route.Part part = new Route.Part();
            Point p1 = points.get(i++);
            Point p2 = points.get(i++);
            part.addPoint(p1);
            part.addPoint(p2);
            if (i < count) {
                while (i < count - 1 && p2.equals(points.get(i))) {
                    p2 = points.get(i + 1);
                    part.addPoint(p2);
                    i += 2;
                }
            }
            route.addPart(part);
        }
        return route;
    }

    /**
     * Hooks that map a location to a stand or hall id; DefaultRouteBuilder treats a null hall as
     * no hall.
     */
    public interface Binder {
        Long BindToStand(final Point location, final Set<Long> usedRooms, final Route.Part target);
        Long BindToHall(final Point location);
    };

    public interface RouteBuilder {
        Route buildRoute(final Router.Binder binder, final List<Point> points, final List<Edge> edges);
    }
}
