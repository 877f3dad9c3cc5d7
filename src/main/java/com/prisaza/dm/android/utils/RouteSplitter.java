/*
 * Cuts a routed path into Route.Part segments. A new part starts where the path leaves a floor,
 * where the edge type changes during a floor change, where the path returns to a single floor, and
 * where a point's non-null building id differs from the last known one. Points and edges are
 * walked in step, with edge i joining point i and point i+1. Each part's weight is the sum of the
 * edge weights added since the part began. Room and building ids come from the bindTo helpers,
 * which take the scene and a point.
 */
package com.prisaza.dm.android.utils;

import android.util.Log;

import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouteSplitter {

    private static final String TAG = "sdk::RouteSplitter";
    static class Scene{}

    private static void ld(String msg) {
        Log.d(TAG, msg);
    }

    private static void li(String msg) {
        Log.i(TAG, msg);
    }

    private static void lw(String msg) {
        SentryLogcatAdapter.w(TAG, msg);
    }

    private static void le(String msg) {
        SentryLogcatAdapter.e(TAG, msg);
    }

    /**
     * Null lists give an empty result; otherwise both lists are copied into arrays for the array
     * overload, which expects one more point than edges.
     */
    public static List<Route.Part> splitPath(Scene scene, List<Point> pts, List<Edge> edges) {
        if (pts != null && edges != null) {
            return splitPath(scene, pts.toArray(new Point[0]), edges.toArray((new Edge[0])));
        }

        return new ArrayList<>();
    }

    // pts len should be edges len + 1
    // 0 len points would be empty result,
    // single point means a err condition

    public static List<Route.Part> splitPath(Scene scene, Point pts[], Edge edges[]) {
        // cursor starts at the point count and the loop pre-decrements it, so the loop runs
        // pts.length - 1 times (once per edge), and cursor is 1 on the last edge.
        ArrayList<Route.Part> result = new ArrayList<>();
        int cursor = pts.length;
        int ptsPos = 0;
        int edgesPos = 0;

        // With zero or one point there is no edge to read, so the result is empty.
        if (cursor < 2) { //err cond
            return result;
        }

        Point pt, nextPt;
        Edge e, nextE;
        int prevFloorId, floorId;
        double pathLen = 0;
        boolean floorChanged = false;
        Route.Part part = new Route.Part();
        result.add(part);

        // With exactly one edge, both points form a single part that takes that edge's weight and
        // type and the room bound to the end point; floors are not compared.
        if (cursor == 2) {
            for (Point point : pts) {
                part.addPoint(point);
            }
            part.setWeight(edges[0].getWeight());
            part.setType(edges[0].getType());
            part.setRoomId(bindToRoom(scene, pts[cursor - 1]));

            return result;
        }

        // The first point opens the first part, and its floor, edge type and building become the
        // previous values the loop compares against.
        pt = pts[ptsPos];
        e = edges[edgesPos];
        part.addPoint(pt);
        prevFloorId = pt.getFloor();
        int prevType = e.getType();
        ptsPos++;
        Long prevBuildingId = bindToBuilding(scene, pt);

        // one iteration per edge
        while (--cursor > 0) {
            // Both indexes advance together at the loop end, so nextE is the edge joining pt to
            // nextPt.
            nextPt = pts[ptsPos];
            nextE = edges[edgesPos];
            pathLen += nextE.getWeight();

            floorId = nextPt.getFloor();
            int currentType = nextE.getType();
            Long buildingId = bindToBuilding(scene, nextPt);

            if (floorId != prevFloorId) {
                if (! floorChanged) {
                    // The part being closed ends at nextPt's x and y on the old floor and takes
                    // the leaving edge's type. Its weight stays as set on the last iteration, so
                    // it excludes this edge.
                    part.addPoint(new Point(nextPt.getX(), nextPt.getY(), prevFloorId));
                    part.setLeaveFloorId(prevFloorId);//set lfid for prev
                    part.setType(currentType);
                    part = new Route.Part();
                    result.add(part);

                    // The new transit part starts at the last point of the old floor, weighing only
                    // this edge so far.
                    part.addPoint(pt);//[0]:=entry pt
                    pathLen = nextE.getWeight();
                    floorChanged = true;
                } else  if (currentType != prevType){
                    part.setEnterFloorId(prevFloorId);
                    part = new Route.Part();
                    result.add(part);
                    part.addPoint(pt);
                    part.setLeaveFloorId(prevFloorId);
                    part.setType(currentType);
                    // Resetting pathLen to this edge makes each part's weight only the edges added
                    // since the part began.
                    pathLen = nextE.getWeight();
                    prevType = currentType;
                }
                prevFloorId = floorId;
            } else {
                // The first same-floor edge after a floor change closes the transit part and opens
                // a new one at the arrival point. Example with floors 1,1,2,2 for p0..p3: the
                // result is [p0,p1,(p2's x,y on floor 1)] weighing w0, then [p1,p2] weighing w1,
                // then [p2,p3] weighing w2.
                if (floorChanged) {
                    floorChanged = false;
                    part.setEnterFloorId(prevFloorId);
                    part = new Route.Part();
                    result.add(part);
                    part.addPoint(pt);
                    pathLen = nextE.getWeight();
                } else if (buildingId != null && !buildingId.equals(prevBuildingId)) { // part crosses buildings
                    part.setLeaveBuildingId(prevBuildingId);
                    part.setEnterBuildingId(buildingId);

                    // On the last edge no empty trailing part is opened; otherwise the new part
                    // starts at nextPt through the common step below, with weight 0.
                    if (cursor > 1) {// not the last edge: close this part at the next point
                        part.addPoint(nextPt);
                        part.setWeight(pathLen);
                        pathLen = 0;
                        part = new Route.Part();
                        result.add(part);
                    }
                }
            }

            part.addPoint(nextPt);
            part.setWeight(pathLen);
            // A null building id keeps the last known one, so points without a building never
            // count as a crossing.
            prevBuildingId = buildingId != null ? buildingId : prevBuildingId;
            ptsPos ++; edgesPos ++;
            pt = nextPt;
        }

        return result;
    }

    private static Long bindToRoom(Scene scene, Point pt) {
        return bindToType(scene, pt, 6);
    }

    private static Long bindToBuilding(Scene scene, Point pt) {
        return bindToType(scene, pt, 0);
    }

    private static Long bindToType(Scene scene, Point pt, int type) {
        return null;
    }

}
