/*
 * Splits a routing path of points and edge weights into Route parts for step-by-step directions.
 * One pass walks the points and sums edge weights into the current part. It closes that part when
 * the floor changes, when the heading turns by at least the configured angle, or when the optional
 * Binder reports a different hall; the closed part gets the summed weight and the next part starts
 * at the shared point. The first part is marked departure, the last walking part arrival, and a
 * final part holding only the last point arrived. Without a binder, no hall or stand data is set.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultRouteBuilder implements Router.RouteBuilder {
    private static final String LOG_TAG = "DefaultRouteBuilder";

    /**
     * Both the next edge and the current part's accumulated weight must reach this value before a
     * turn is tested, so short steps never split a part.
     */
    double _minWalkWeight;
    double _maxStandDist;
    /**
     * Stored as a cosine rather than an angle, so a turn is any step whose cosine is at or below
     * this value.
     */
    double _maxTurnAngleCos;

    static final double kMinWalkWeight = 1;
    static final double kMaxStandDist = 20;
    /**
     * A cosine of 0.5 corresponds to a default turn limit of 60 degrees.
     */
    static final double kMaxTurnAngleCos = 0.5;

    /**
     * maxTurnAngle is in radians, as Math.cos expects, and only its cosine is kept.
     */
    public DefaultRouteBuilder(final double maxStandDist, final double minWalkWeight, final double maxTurnAngle) {
        super();
        _maxStandDist = maxStandDist;
        _minWalkWeight = minWalkWeight;
        _maxTurnAngleCos = Math.cos(maxTurnAngle);
    }

    public DefaultRouteBuilder(final double maxStandDist, final double minWalkWeight) {
        // Math.acos(0.5) is pi/3, which the main constructor turns back into a cosine of 0.5.
        this(maxStandDist, minWalkWeight, Math.acos(kMaxTurnAngleCos));
    }

    public DefaultRouteBuilder(final double maxStandDist) {
        this(maxStandDist, kMinWalkWeight);
    }

    public DefaultRouteBuilder() {
        this(kMaxStandDist);
    }

    protected static void lv(String msg) {
        Log.v(LOG_TAG, msg);
    }

    protected static void ld(String msg) {
        Log.d(LOG_TAG, msg);
    }

    protected static void li(String msg) {
        Log.i(LOG_TAG, msg);
    }

    @Override
    public Route buildRoute(final Router.Binder binder, final List<Point> points, final List<Edge> edges) {
        // Null lists yield a route with no parts; otherwise the lists are copied to arrays for the
        // main overload.
        if (points == null || edges == null) {
            return new Route();
        }

        return buildRoute(binder, points.toArray(new Point[0]), edges.toArray(new Edge[0]));
    }

    /**
     * Expects edges[k] to lead from points[k] to points[k+1], so edges[0] is the step from the
     * first point to the second.
     */
    public Route buildRoute(final Router.Binder binder, final Point[] points, final Edge[] edges) {
        Route route = new Route();

        // Fewer than three points returns a route with no parts at all, not even the arrived part.
        if (points.length < 3) {
            return route;
        }

        Set<Long> usedRooms = new HashSet<> ();
        Route.Part part = new Route.Part();
        part.setRouteKind(Route.Part.ROUTE_KIND_DEPARTURE);
        route.addPart(part);
        Point p1 = points[0];
        part.addPoint(p1);
        Point p2;
        double wSum = 0.0; // Sum of weights.

        int floor = p1.getFloor();
        Long hall = bindToHall(binder, p1);
        // A point outside any hall is tracked as hall id 0, so 0 means no hall in every comparison
        // below.
        long idHall = hall != null ? hall : 0;
        // The binder receives the current part as its target, and usedRooms is shared by every
        // binding call for this route.
        bindToStand(binder, p1, usedRooms, part);

        p2 = points[1];
        part.addPoint(p2);
        wSum += edges[0].getWeight();

        int floor2 = p2.getFloor();
        boolean twoPoints = false;

        // A floor change on the first edge closes the departure part as a floor transition, and
        // a walk part starts at p2. twoPoints marks that the current part is a transition
        // spanning floors.
        if (floor != floor2) {
            part.setWeight(wSum);
            part.setLeaveFloorId(floor);
            part.setEnterFloorId(floor2);
            part.setType(edges[0].getType());
            part = new Route.Part();
            route.addPart(part);
            part.addPoint(p2);
            floor = floor2;
            wSum = 0.0;
        } else {
            // On the same floor, moving into another known hall closes the departure part with
            // both hall ids and starts an empty part; moving from a hall to no hall records only
            // the leave id.
            hall = bindToHall(binder, p2);
            final Long idHall2 = hall;
            twoPoints = false;
            if (idHall2 != null) {
                if (idHall != idHall2) {
                    part.setWeight(wSum);
                    bindToStand(binder, p2, usedRooms, part);
                    part.setLeaveHallId(idHall);
                    part.setEnterHallId(idHall2);
                    part = new Route.Part();
                    route.addPart(part);
                    idHall = idHall2;
                    wSum = 0.0;
                }
            } else if (idHall != 0) {
                part.setWeight(wSum);
                bindToStand(binder, p2, usedRooms, part);
                part.setLeaveHallId(idHall);
                part = new Route.Part();
                route.addPart(part);
                idHall = 0;
                wSum = 0.0;
            }
        }

        // p0, p1 and p2 form a sliding window of three consecutive points, and p0 gives the
        // incoming direction at p1.
        Point p0 = p1;
        p1 = p2;

        // i indexes the next point and j the edge reaching it; Math.min keeps j inside edges when
        // that array is shorter than points minus one.
        for (int i = 2, j = 1; i < points.length; i++, j++) {
            Edge edge = edges[Math.min(j, edges.length - 1)];
            p2 = points[i];
            boolean turning = false;
            int floor3 = p2.getFloor();
            if (floor != floor3) {
                // Coming from a walk part, a floor change closes that part and opens a transition
                // part starting at p1, typed by this edge.
                if (!twoPoints) {
                    part.setWeight(wSum);
                    part = new Route.Part();
                    route.addPart(part);
                    part.addPoint(p1);
                    part.setLeaveFloorId(floor);
                    part.setEnterFloorId(floor3);
                    part.setType(edge.getType());
                    wSum = 0.0;
                    twoPoints = true;
                }
                // While already in a transition, an edge of a different type ends the current part
                // and starts another one at p1.
                if (part.getType() != edge.getType()) {
                    part.setWeight(wSum);
                    part.setLeaveFloorId(floor);
                    part.setEnterFloorId(floor3);
                    part.setType(edge.getType());
                    part = new Route.Part();
                    route.addPart(part);
                    part.addPoint(p1);
                    wSum = 0.0;
                }
                floor = floor3;
            } else {
                // Back on a single floor after a transition, the transition gets its arrival
                // floor, a walk part starts at p1, and the hall is looked up again because the
                // floor has changed.
                if (twoPoints) {
                    part.setWeight(wSum);
                    part.setEnterFloorId(floor);
                    part = new Route.Part();
                    route.addPart(part);
                    part.addPoint(p1);

                    hall = bindToHall(binder, p1);
                    idHall = hall != null ? hall : 0;

                    twoPoints = false;
                    wSum = 0.0;
                }

                // Detect a turn from the angle between the previous and the next segment.
                if (edge.getWeight() >= _minWalkWeight && wSum >= _minWalkWeight) {
                    Point vec1 = new Point(p1.getX() - p0.getX(), p1.getY() - p0.getY());
                    Point vec2 = new Point(p2.getX() - p1.getX(), p2.getY() - p1.getY());

                    double dotProduct = vec1.getX() * vec2.getX() + vec1.getY() * vec2.getY();
                    double crossProduct = vec1.getX() * vec2.getY() - vec2.getX() * vec1.getY();
                    // Product of the two segment lengths; dividing by it turns the dot and cross
                    // products into the cosine and sine of the turn. Example: vec1 (1,0) and vec2
                    // (0,1) give cos 0 and sin 1, a left turn under the default limit of 0.5,
                    // while vec2 (0,-1) gives sin -1, a right turn. A zero-length segment makes
                    // this 0, cos becomes NaN, and the test below is false, so no turn is
                    // recorded.
                    double cosAndSin = Math.sqrt(vec1.getX() * vec1.getX() + vec1.getY() * vec1.getY())
                            * Math.sqrt(vec2.getX() * vec2.getX() + vec2.getY() * vec2.getY());
                    double sin = crossProduct / cosAndSin;
                    double cos = dotProduct / cosAndSin;
                    if (cos <= _maxTurnAngleCos) {
                        // A turn starts a new part at p1, and that part carries the turn
                        // direction.
                        if (wSum >= _minWalkWeight) {
                            part.setWeight(wSum);
                            part = new Route.Part();
                            route.addPart(part);
                            part.addPoint(p1);
                            wSum = 0.0;
                        }
                        turning = true;
                        if (sin < 0) {
                            part.setTurnDirection(Route.Part.TURN_RIGHT);
                        } else {
                            part.setTurnDirection(Route.Part.TURN_LEFT);
                        }
                    }
                }

                // Without a turn, a hall change closes the current part at p1, binds a stand
                // there, and gives the new part the enter hall id. When a turn has just opened a
                // part at p1, the hall ids go onto that part instead.
                hall = bindToHall(binder, p2);
                final Long idHall2 = hall;
                if (idHall2 != null) {
                    if (idHall != idHall2) {
                        if (!turning) {
                            part.setWeight(wSum);
                            bindToStand(binder, p1, usedRooms, part);
                            part.setLeaveHallId(idHall);
                            part = new Route.Part();
                            route.addPart(part);
                            part.setEnterHallId(idHall2);
                            part.addPoint(p1);
                            wSum = 0.0;
                        } else {
                            part.setLeaveHallId(idHall);
                            part.setEnterHallId(idHall2);
                        }
                        idHall = idHall2;
                    }
                } else if (idHall != 0) {
                    // Leaving a hall for no hall follows the same split, but only the leave id is
                    // recorded.
                    if (!turning) {
                        part.setWeight(wSum);
                        bindToStand(binder, p1, usedRooms, part);
                        part = new Route.Part();
                        route.addPart(part);
                        part.setLeaveHallId(idHall);
                        part.addPoint(p1);
                        wSum = 0.0;
                    } else {
                        part.setLeaveHallId(idHall);
                    }
                    idHall = 0;
                }
            }
            // The edge weight is added after any split, so it counts toward the part that now ends
            // at p2.
            wSum += edge.getWeight();
            p0 = p1;
            p1 = p2;
            part.addPoint(p1);
        }
        // The last walking part is marked arrival only if it has accumulated weight; with zero
        // weight it keeps its earlier kind.
        if (wSum > 0) {
            part.setWeight(wSum);
            part.setRouteKind(Route.Part.ROUTE_KIND_ARRIVAL);
        }
        // A closing part holding only the final point is appended whenever at least three points
        // were given.
        part = new Route.Part();
        route.addPart(part);
        part.setRouteKind(Route.Part.ROUTE_KIND_ARRIVED);
        part.addPoint(points[points.length - 1]);

        return route;
    }

    /**
     * Both helpers return null when binder is null, which every Router call passes, so those
     * routes never split on halls.
     */
    private Long bindToStand(Router.Binder binder, Point position, Set<Long> usedRooms, Route.Part target) {
        if (binder == null) {
            return null;
        }

        return binder.BindToStand(position, usedRooms, target);
    }

    private Long bindToHall(Router.Binder binder, Point position) {
        if (binder == null) {
            return null;
        }

        return binder.BindToHall(position);
    }
}
