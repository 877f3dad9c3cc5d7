/*
 * Turns one Route.Part into a step text: an arrived part gives a fixed sentence, a floor change
 * picks lift, stairs or generic wording by edge type and direction and fills in the entered floor,
 * and any other part fills a rounded distance into a departure, left, right, arrival or plain walk
 * sentence. Each sentence is fetched from Localization by key, with the English text passed as the
 * default.
 */
package com.prisaza.dm.android.routing;

import com.prisaza.dm.android.routing.datatypes.Edge;

/**
 * English route step texts, overridable through the hdm_route_* string resources of the app.
 * Distances are part weights rounded to whole meters; floors are the floor numbers of the map.
 */
public class DefaultDescriber implements Describer {
    private final Localization localization = new Localization();

    @Override
    public String describe(final Route.Part part) {
        if (part.getRouteKind() == Route.Part.ROUTE_KIND_ARRIVED) {
            return localization.get("hdm_route_arrived", "You have arrived");
        }

        // A floor change is described by how it is made; its weight is not shown.
        if (part.IsChangingFloor()) {
            final boolean up = part.IsGoingUp();
            final String text;
            if (part.getType() == Edge.EDGE_LIFT) {
                text = up ? localization.get("hdm_route_lift_up", "Take the lift up to floor %1$d")
                        : localization.get("hdm_route_lift_down", "Take the lift down to floor %1$d");
            } else if (part.getType() == Edge.EDGE_STAIR) {
                text = up ? localization.get("hdm_route_stairs_up", "Take the stairs up to floor %1$d")
                        : localization.get("hdm_route_stairs_down", "Take the stairs down to floor %1$d");
            } else {
                text = up ? localization.get("hdm_route_floor_up", "Go up to floor %1$d")
                        : localization.get("hdm_route_floor_down", "Go down to floor %1$d");
            }
            // Formats the floor the part enters; for example, a part going up by lift that enters
            // floor 2 gives "Take the lift up to floor 2".
            return String.format(text, part.getEnterFloorId());
        }

        // Math.round rounds half up, so a weight of 12.5 gives 13 m and 12.4 gives 12 m.
        final long distance = Math.round(part.getWeight());
        final String text;
        // Departure is checked before the turn direction, so a departing part never gets turn
        // wording, and arrival wording is used only when no left or right turn applies.
        if (part.getRouteKind() == Route.Part.ROUTE_KIND_DEPARTURE) {
            text = localization.get("hdm_route_departure", "Start and walk %1$d m");
        } else if (part.getTurnDirection() == Route.Part.TURN_LEFT) {
            text = localization.get("hdm_route_turn_left", "Turn left and walk %1$d m");
        } else if (part.getTurnDirection() == Route.Part.TURN_RIGHT) {
            text = localization.get("hdm_route_turn_right", "Turn right and walk %1$d m");
        } else if (part.getRouteKind() == Route.Part.ROUTE_KIND_ARRIVAL) {
            text = localization.get("hdm_route_arrival", "Walk %1$d m to your destination");
        } else {
            text = localization.get("hdm_route_walk", "Walk %1$d m");
        }
        return String.format(text, distance);
    }
}
