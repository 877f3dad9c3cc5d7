/*
 * Map feature that carries a computed route, drawn with a line style, together with the ids of its
 * start and destination points, which are only stored here and read back.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.routing.MapRouteInfo;

import java.util.HashMap;

public class RoutingPathFeature extends Feature {
    public static final String DEFAULT_ROUTELINE_STYLE = "routing.line";
    public MapRouteInfo mapRouteInfo;
    private long _startPointId;
    private long _destPointId;

    /**
     * Public constructor for a feature with a given center and id; mapRouteInfo stays null until
     * the public field is assigned, and until then getLength returns 0.
     */
    public RoutingPathFeature(MapCoordinate center , long id, String styleKey, HashMap<String,String> properties) {
        super(center, id, styleKey, properties);
    }

    /**
     * Route features start with no center and an id of -1, and the route data is held by
     * reference.
     */
    RoutingPathFeature(MapRouteInfo info, String styleKey){
        super(null, -1, styleKey, new HashMap<>());
        this.mapRouteInfo = info;
    }

    RoutingPathFeature(MapRouteInfo info){
        this(info, DEFAULT_ROUTELINE_STYLE);
    }

    /**
     * Returns 0 when no route info is attached rather than failing.
     */
    public double getLength(){
        if( mapRouteInfo != null ){
            return mapRouteInfo.getLength();
        } else {
            return 0;
        }
    }

    protected long getStartPointId() {
        return _startPointId;
    }

    protected void setStartPointId(long startPointId) {
        this._startPointId = startPointId;
    }

    protected long getDestPointId() {
        return _destPointId;
    }

    protected void setDestPointId(long destPointId) {
        this._destPointId = destPointId;
    }
}
