package com.prisaza.dm.android.routing;

/**
 * Describer of the route.
 */
public interface Describer {
    /**
     * Return route item description.
     * @param part Route item
     * @return Route item description
     */
    String describe(final Route.Part part);
}
