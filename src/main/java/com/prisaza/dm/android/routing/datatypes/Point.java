package com.prisaza.dm.android.routing.datatypes;

/**
 * A point of the routing graph in display coordinates: x and y in metres, and a floor (level)
 * number. Two points are equal when x, y and floor are equal.
 */
public class Point {
    private final double x;
    private final double y;
    private final int floor;

    public Point() {
        this(0, 0, 0);
    }

    /** A point (or 2-D vector) on floor 0. */
    public Point(double x, double y) {
        this(x, y, 0);
    }

    public Point(double x, double y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0 && floor == p.floor;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(x);
        h = 31 * h + Double.hashCode(y);
        return 31 * h + floor;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + ", floor=" + floor + "}";
    }
}
