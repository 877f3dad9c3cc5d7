package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.types.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A polygon feature built from linear rings, where ring 0 is the exterior and later rings are
 * holes; zmin and zmax are stored as given.
 */
public class PolygonFeature extends Feature {
    float zmin = 0.0f;
    float zmax = 0.0f;
    private static final String TAG = "PolygonFeature";

    /* The array linear rings contains coordinates that represent cartesian coordinate (x, y). (although they are from geographical system eg: World Mollweide)
       A linear ring is a closed loop. Closed because it has at least 4 coordinates and the last coordinate is equal to the first coordinate. Closed by definition.
       With multiple rings you define holes:
       |..................|
       |..*******..*******|
       |..*......*..*..*..|
       |..*.....***.*.....|
       |..*...*.*.*.***...|
       |..*..****...*.....|
       |..*...*.*...*.....|
       |..*...*.*...*.....|
       |..*.......*.......|
       |..*********.......|
       |******************|
       The first ring of the array becomes the exterior ring (all points of it has to be clockwise oriented)
       The other rings are hole rings (all points of each hole-ring has to be counter clockwise oriented)
     */
    ArrayList<ArrayList<Vector2>> linearRings;
    public PolygonFeature(ArrayList<ArrayList<Vector2>> linearRings, String styleKey, float zmin, float zmax){
        super(0, 0, 0, -1, styleKey, new HashMap<>());
        // With no rings the center keeps the value passed to super, since only the exterior ring
        // sets it.
        if( linearRings.size() > 0) {
            Vector2 min = new Vector2(Double.MAX_VALUE, Double.MAX_VALUE);
            // Starts at -MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double
            // and would break negative coordinates.
            Vector2 max = new Vector2(-Double.MAX_VALUE, -Double.MAX_VALUE);
            ArrayList<Vector2> exteriorRing = linearRings.get(0);
            for (Vector2 vec : exteriorRing) {
                min = min.min(vec);
                max = max.max(vec);
            }
            // The center is the middle of the exterior ring's bounding box, not its centroid; for
            // x from 2 to 10 and y from 0 to 4 it is (6, 2, 0).
            center = new MapCoordinate((max.getX() + min.getX()) * 0.5, (max.getY() + min.getY()) * 0.5, 0);
        }
        this.linearRings = linearRings;
        this.zmin = zmin;
        this.zmax = zmax;
    }
}
