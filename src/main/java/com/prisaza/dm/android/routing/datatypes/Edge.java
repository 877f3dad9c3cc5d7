package com.prisaza.dm.android.routing.datatypes;

/**
 * An edge of a routing path: its weight (length in metres) and its kind. In a path, edge k leads
 * from point k to point k + 1.
 */
public class Edge {
    /** Plain walking edge. */
    public static int EDGE_WALK = 0;
    /** Stairs between floors. */
    public static int EDGE_STAIR = 1;
    /** Lift (elevator) between floors. */
    public static int EDGE_LIFT = 2;
    /** Escalator between floors. */
    public static int EDGE_ESCALATOR = 3;

    private final double weight;
    private final int type;

    public Edge() {
        this(0, EDGE_WALK);
    }

    public Edge(double weight, int type) {
        this.weight = weight;
        this.type = type;
    }

    public double getWeight() {
        return weight;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Edge{weight=" + weight + ", type=" + type + "}";
    }
}
