/*
 * Holds the result of one route calculation: start and end points, the flat path points and edges,
 * their geometric length, the Route built from them, and one description per part. Router fills
 * the package-private fields directly and then calls setRoute, which rebuilds the descriptions so
 * that descriptions and parts share indices. The index getters return null for an index at or past
 * the end.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;

import java.util.ArrayList;
import java.util.List;

public class MapRouteInfo {

    protected static String TAG = "MapRouteInfo";
    Point startPoint;
    Point endPoint;
    Route route;
    List<Point> points;
    List<Edge> edges;
    double length;
    public List<String> pointDescriptions;

    public List<Long> lineIds;
    public long pointSetId = -1;

    protected static void lv(String msg) {
        Log.v(TAG, msg);
    }

    protected static void ld(String msg) {
        Log.d(TAG, msg);
    }

    protected static void li(String msg) {
        Log.i(TAG, msg);
    }

    public MapRouteInfo() {
        startPoint = new Point();
        endPoint = new Point();
        points = new ArrayList<>();
        edges = new ArrayList<>();
        route = new Route();
        length = 0.0;
        pointDescriptions = new ArrayList<>();
        lineIds = new ArrayList<>();
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    /**
     * Replaces the descriptions with one per part of the new route, so the indices match its parts.
     */
    public void setRoute(final Route route) {
        this.route = route;
        pointDescriptions.clear();
        final DefaultDescriber describer = new DefaultDescriber();
        for (Route.Part part : this.route.getParts()) {
            String desc = describer.describe(part);
            pointDescriptions.add(desc);
        }
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Counts route parts, not path points.
     */
    public long getPathCount() { return route.getParts().size(); }

    public double getLength() {
        return length;
    }

    public List<Point> getPathPoints() {
        return points;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    protected List<String> getPointDescriptions() {
            return pointDescriptions;
    }

    /**
     * Returns the first point of the part at index, or null when index is at or past the part
     * count or that part has no points.
     */
    public Point getPointAtIndex(int index) {
        if (route.getParts().size() > index) {
            if (!route.getParts().get(index).getRoutePoints().isEmpty()) {
                return route.getParts().get(index).getFirstPoint();
            }
        }
        return null;
    }

    public String getPointDescriptionAtIndex(int index) {
        if (pointDescriptions.size() > index) {
            return pointDescriptions.get(index);
        }
        return null;
    }

    /**
     * Logs the length, each point with its map coordinates, where z is floor times FLOOR_HEIGHT,
     * each edge and each description at info level, then returns the default Object string.
     */
    public String toString() {
        li("Route length: " + length);
        li("Points: " + points.size());
        for (Point point : points) {
            li("Route point: " + point + " Map point: { " + point.getX() + ", " + point.getY() + ", " + point.getFloor() * Router.FLOOR_HEIGHT + " }");
        }
        for (Edge edge : edges) {
            li("Route edge: " + edge);
        }
        for (String descr : pointDescriptions) {
            li("Route point description : " + descr);
        }
        return super.toString();
    }
}
