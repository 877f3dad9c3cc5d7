package com.prisaza.dm.android.routing.jni;

import com.prisaza.dm.android.routing.datatypes.Edge;
import com.prisaza.dm.android.routing.datatypes.Point;

import java.util.List;

/**
 * Router of the map SDK: a singleton over the routing natives in libhdmmapcore (the graph comes
 * from the map database's routing_nodes and routing_edges tables). All points are display
 * coordinates (metres) with a floor number. Queries start and end at the graph nodes nearest to
 * the given points, on the same floor when there is a node there. Every method is safe to call
 * before initialization; it then gives an empty result.
 */
public final class RouterAPIProvider {

    private static final RouterAPIProvider INSTANCE = new RouterAPIProvider();

    static {
        // Same library as the engine. Loading it twice from one class loader is a no-op.
        System.loadLibrary("hdmmapcore");
    }

    private RouterAPIProvider() {
    }

    public static RouterAPIProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the routing graph from the map database. Called after each map load; a new call
     * replaces the previous graph.
     *
     * @return true if the graph tables were read
     */
    public boolean initialize(String databasePath) {
        return nativeInitialize(databasePath);
    }

    public boolean isInitialized() {
        return nativeIsInitialized();
    }

    /**
     * Shortest path between the nodes nearest to {@code from} and {@code to}. Appends the path's
     * points to {@code outPts} and its edges (one fewer) to {@code outEdges}.
     *
     * @return false if there is no path
     */
    public boolean findPath(Point from, Point to, List<Point> outPts, List<Edge> outEdges) {
        if (from == null || to == null) return false;
        // Native calls take primitives only, so the points are passed as x, y and floor.
        double[] r = nativeFindPath(from.getX(), from.getY(), from.getFloor(), to.getX(), to.getY(), to.getFloor());
        // A result of 0 or 1 points counts as no path, though a single point is still appended to
        // outPts.
        return unpackPath(r, 0, outPts, outEdges) > 1;
    }

    /**
     * Greedy tour: from {@code start}, repeatedly goes to the nearest (by path length) target not
     * yet visited. {@code outOrder} gets the visited targets' indices into {@code targets}
     * (unreachable targets are left out); {@code outPts}/{@code outEdges} get the whole path.
     *
     * @return false if no target could be reached
     */
    public boolean findGreedyTSPPath(Point start, List<Point> targets, List<Integer> outOrder,
                                     List<Point> outPts, List<Edge> outEdges) {
        if (start == null || targets == null) return false;
        // Target i goes to flat[3i .. 3i + 2]. For example, target 2 fills indices 6, 7 and 8.
        double[] flat = new double[targets.size() * 3];
        for (int i = 0; i < targets.size(); i++) {
            Point p = targets.get(i);
            flat[i * 3] = p.getX();
            flat[i * 3 + 1] = p.getY();
            flat[i * 3 + 2] = p.getFloor();
        }
        double[] r = nativeFindGreedyTour(start.getX(), start.getY(), start.getFloor(), flat);
        // Layout: m, then m target indices, then the path at offset 1 + m. For m = 2, the path
        // count is at r[3].
        if (r == null || r.length == 0) return false;
        int m = (int) r[0];
        // Indices are read even when outOrder is null, which keeps the offset of the path right.
        for (int i = 0; i < m; i++) {
            if (outOrder != null) outOrder.add((int) r[1 + i]);
        }
        unpackPath(r, 1 + m, outPts, outEdges);
        return m > 0;
    }

    /** Same as the 5-argument form, without the edges. */
    public boolean findGreedyTSPPath(Point start, List<Point> targets, List<Integer> outOrder, List<Point> outPts) {
        return findGreedyTSPPath(start, targets, outOrder, outPts, null);
    }

    /** Appends both end points of every graph edge, two points per edge. */
    public void getAllEdges(List<Point> outPairs) {
        double[] r = nativeGetAllEdges();
        if (r == null || outPairs == null) return;
        // The result is read as triples; a trailing part triple is ignored. Points come in
        // start/end pairs, so the list grows by two per edge.
        for (int i = 0; i + 2 < r.length; i += 3) {
            outPairs.add(new Point(r[i], r[i + 1], (int) r[i + 2]));
        }
    }

    /** Layout at {@code off}: n, n * (x, y, floor), (n - 1) * (weight, type). Returns n. */
    private static int unpackPath(double[] r, int off, List<Point> outPts, List<Edge> outEdges) {
        // Lists are appended to, never cleared. A null list is skipped, but k still advances past
        // its data.
        if (r == null || r.length <= off) return 0;
        // For n = 3 at off 0: points fill r[1..9] and two edges fill r[10..13], so 14 values in
        // all.
        int n = (int) r[off];
        int k = off + 1;
        for (int i = 0; i < n; i++, k += 3) {
            if (outPts != null) outPts.add(new Point(r[k], r[k + 1], (int) r[k + 2]));
        }
        for (int i = 0; i + 1 < n; i++, k += 2) {
            if (outEdges != null) outEdges.add(new Edge(r[k], (int) r[k + 1]));
        }
        return n;
    }

    private static native boolean nativeInitialize(String databasePath);

    private static native boolean nativeIsInitialized();

    private static native double[] nativeFindPath(double x1, double y1, int floor1, double x2, double y2, int floor2);

    private static native double[] nativeFindGreedyTour(double startX, double startY, int startFloor, double[] targets);

    private static native double[] nativeGetAllEdges();
}
