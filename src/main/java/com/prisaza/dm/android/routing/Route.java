/*
 * Represents a route as an ordered list of parts, each a leg of the directions. A Part holds its
 * points, summed weight, edge type, kind (departure, on the way, arrival or arrived) and turn
 * direction. It also holds an optional room id, leave and enter building ids, and leave and enter
 * floors. The hall and stand setters write the building and room fields, so both names reach the
 * same data. New parts start as on the way with no turn.
 */
package com.prisaza.dm.android.routing;

import com.prisaza.dm.android.routing.datatypes.Point;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private ArrayList<Route.Part> _parts = new ArrayList<> ();

    /**
     * Returns the live list, so any change a caller makes alters this route.
     */
    public ArrayList<Route.Part> getParts() { return _parts; }
    public void addPart(final Part part) { _parts.add(part); }

    public static class Part {
        public static int ROUTE_KIND_ON_WAY = 1;
        public static int ROUTE_KIND_ARRIVAL = 2;
        public static int ROUTE_KIND_ARRIVED = 3;
        public static int ROUTE_KIND_DEPARTURE = 4;

        public static int TURN_NONE = 1;
        public static int TURN_LEFT = 2;
        public static int TURN_RIGHT = 3;

        public static float Z_OFFSET = 0.05F;

        private double _weight;
        private int _type;
        Long _roomId = null;
        Long _leaveBuildingId = null;
        Long _enterBuildingId = null;
        private int _kind = ROUTE_KIND_ON_WAY;
        private int _turn = TURN_NONE;
        int _enterFloorId;
        int _leaveFloorId;

        /**
         * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
         * Long.equals compares the values.
         */
        private static boolean equals(final Long x, final Long y) {
            if (x != null) return x.equals(y);
            return x == y;
        }

        private ArrayList<Point> _points = new ArrayList<>();

        public double getWeight() {
            return _weight;
        }
        public void setWeight(final double weight) { _weight = weight; }

        public int getType() {
            return _type;
        }
        public void setType(final int type) { _type = type; }

        public int getRouteKind() { return _kind; }
        public void setRouteKind(final int kind) { _kind = kind; }

        public int getTurnDirection() { return _turn; }
        public void setTurnDirection(final int turn) { _turn = turn; }

        public Long getRoomId() { return _roomId; }
        public void setRoomId(final Long roomId) {  _roomId = roomId; }

        public Long getLeaveBuildingId() { return _leaveBuildingId; }
        public void setLeaveBuildingId(final Long buildingId) { _leaveBuildingId = buildingId; }

        public Long getEnterBuildingId() { return _enterBuildingId; }
        public void setEnterBuildingId(final Long buildingId) { _enterBuildingId = buildingId; }

        /**
         * True when the leave and enter building ids differ, including when only one is null; two
         * nulls count as no change.
         */
        public boolean IsChangingBuilding() { return !equals(_leaveBuildingId, _enterBuildingId); }
        public boolean IsLeavingBuilding() { return _leaveBuildingId != null; }
        public boolean IsEnteringBuilding() { return _enterBuildingId != null; }

        public int getLeaveFloorId() { return _leaveFloorId; }
        public void setLeaveFloorId(final int floorId) { _leaveFloorId = floorId; }

        public int getEnterFloorId() { return _enterFloorId; }
        public void setEnterFloorId(final int floorId) { _enterFloorId = floorId; }

        /**
         * Floor ids default to 0, so a part whose floors were never set reports no floor change.
         */
        public boolean IsChangingFloor() {  return _leaveFloorId != _enterFloorId; }
        public boolean IsGoingUp() { return _leaveFloorId < _enterFloorId; }
        public boolean IsGoinDown() { return _enterFloorId < _leaveFloorId; }

        public List<Point> getRoutePoints() { return _points; }

        /**
         * Lowest floor among the part's points; a part with no points returns Integer.MAX_VALUE.
         */
        public int getFloor() {
            int floorId = Integer.MAX_VALUE;
            for (Point point : _points) {
                floorId = Math.min(floorId, point.getFloor());
            }
            return floorId;
        }

        public void setStandId(final Long standId) {
            setRoomId(standId);
        }
        public void setLeaveHallId(final Long hallId) {
            setLeaveBuildingId(hallId);
        }
        public void setEnterHallId(final Long hallId) {
            setEnterBuildingId(hallId);
        }
        public void addPoint(final Point point) {
            _points.add(point);
        }
        public Point getFirstPoint() {
            if (_points.isEmpty()) {
                return null;
            } else {
                return _points.get(0);
            }
        }

        public String toString() {
            return ("{ Type: " + _type + "; Weight: " + _weight + "; Room:" + _roomId + "; Building:" + _enterBuildingId + ","
                    + _leaveBuildingId + "; Floor:" + _enterFloorId + "," + _leaveFloorId + "}");
        }
    }
}
