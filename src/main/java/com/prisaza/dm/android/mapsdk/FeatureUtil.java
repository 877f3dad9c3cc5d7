package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.types.Vector2;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.routing.datatypes.Point;
import com.prisaza.dm.android.routing.jni.RouterAPIProvider;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between API, display and router coordinates and forwards feature creation to the native
 * engine; each call creates new native features and returns their ids.
 */
public class FeatureUtil {
    private static final String TAG = "sdk::FeatureUtil";
    private ProjectDisplayUtil projectDisplayUtil;

    FeatureUtil(){
        projectDisplayUtil = new ProjectDisplayUtil();
    }

    /**
     * Draws every part of the whole routing graph as a routing line.
     * @return List containing routing line feature ids
     */
    public List<Long> drawWholeGraph( ){
        List<Long> routePartLineIds = new ArrayList<>();
        Route route = Router.GetWholeGraph();
        for(Route.Part part : route.getParts()){
            List<Point> points = part.getRoutePoints();
            if(points != null){
                MapCoordinate[] coordinates = new MapCoordinate[points.size()];
                for(int i = 0; i< points.size();i++) {
                    Point point = points.get(i);
                    // Routing floors are stacked by FLOOR_HEIGHT; the +1.0 lifts the line off the
                    // floor surface, e.g. floor 2 with a height of 4 gives z = 9.
                    coordinates[i] = new MapCoordinate((float) point.getX(), (float) point.getY(), point.getFloor() * Router.FLOOR_HEIGHT + 1.0f);
                }
                routePartLineIds.add(createRoutingLineFeature(coordinates, "routing.line"));
            }
        }
        return routePartLineIds;
    }

    /**
     * Returns the whole routing graph.
     * @return the route of the whole graph
     */
    public Route getWholeGraph(){
        return Router.GetWholeGraph();
    }

    /**
     * Lets a route image be drawn in the map by creating route line features.
     * @param mapRouteInfo the path data received from router
     * @return the ids of the created route lines
     */
    public List<Long> drawRoute(MapRouteInfo mapRouteInfo, String materialKey) {
        // Fewer than two path points cannot form a line, so an empty list is returned and no lines
        // are drawn.
        if(mapRouteInfo == null || mapRouteInfo.getPathCount() < 2){
            return new ArrayList<>();
        }

        for ( Route.Part part : mapRouteInfo.getRoute().getParts()) {
            Log.i(TAG, "Route part: " + part);

            List<Point> points = part.getRoutePoints();
            List<MapCoordinate> mapCoordinates = new ArrayList<>(points.size());
            for(Point p : points){
                // Lines from drawRoute sit 2.5 above the floor, higher than the 1.0 used for
                // whole-graph lines.
                MapCoordinate mapPoint = new MapCoordinate((float)p.getX(),(float)p.getY(),
                        p.getFloor() * Router.FLOOR_HEIGHT + 2.5f);

                mapCoordinates.add(mapPoint);
                Log.i(TAG, "Route part point: " + p + " Map point: " + mapPoint);
            }

            MapCoordinate[] routeSegment = mapCoordinates.toArray(new MapCoordinate[mapCoordinates.size()]);
            // Router points are already in display space, so the custom line takes them as they
            // are.
            long lineId = createCustomLineFeature(routeSegment, materialKey);
            Log.i(TAG, "Line id: " + lineId);

            // The ids are added to the route info's own list, so calling this twice on one route
            // info adds both sets of ids.
            mapRouteInfo.lineIds.add(lineId);
        }

        Log.i(TAG, "drawRoute: number of lines in route = " + mapRouteInfo.lineIds.size() );

        return mapRouteInfo.lineIds;
    }

    /**
     * Calculates the shortest path between two coordinates.
     * @param p1 source
     * @param p2 target
     * @return the resulting path
     */
    public RoutingPathFeature calculateRouteBetweenPoints(MapCoordinate p1, MapCoordinate p2){
        // transform map coordinates to display coordinate system
        MapCoordinate p1Tranformed = projectDisplayUtil.projectApiToDisplayCoordinate(p1);
        MapCoordinate p2Tranformed = projectDisplayUtil.projectApiToDisplayCoordinate(p2);

        // transform the transformed coordinates to router coordinates
        Point routerP1 = new Point(p1Tranformed.getX(), p1Tranformed.getY(), (int) Math.floor(p1Tranformed.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
        Point routerP2 = new Point(p2Tranformed.getX(), p2Tranformed.getY(), (int) Math.floor(p2Tranformed.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));

        // calculate the route between two points
        MapRouteInfo route = Router.CalculateRouteBetweenPoints(routerP1, routerP2);

        // return the mapRouteInfo's as routing path feature
        return new RoutingPathFeature(route);
    }

    /**
     * The coordinates of the tourpoints (<i>coordinates</i>) are used for guiding the tour.
     * The first point always has to be the current position.
     * @param coordinates the coordinate list. The first point has to be the current position of the user.
     * @return the tour (list of tourpoint indices)
     */
    public List<Integer> calculateTourBetweenPoints(List<MapCoordinate> coordinates){
        ArrayList<Point> tourPoints = new ArrayList<>();
        Point startPoint;
        ArrayList<Integer> indices;
        ArrayList<Point> path;

        // Index 0 is the start; the list must hold at least one coordinate or get(0) throws.
        startPoint = toRouterPoint(projectDisplayUtil.projectApiToDisplayCoordinate(coordinates.get(0)));

        for(int i = 1; i<coordinates.size();i++){
            tourPoints.add(toRouterPoint(projectDisplayUtil.projectApiToDisplayCoordinate(coordinates.get(i))));
        }

        path = new ArrayList<>();
        indices = new ArrayList<>();

        // The native call fills indices and path; the indices count only the tour points, starting
        // at 0 after the start point.
        RouterAPIProvider.getInstance().findGreedyTSPPath(startPoint, tourPoints, indices, path);

        // the start point is index 0, the tour point indices are shifted by one
        indices.add(0,0);

        for(int i = 1; i<indices.size();i++){
            indices.set(i,indices.get(i)+1);
        }
        return indices;
    }

    private Point toRouterPoint(MapCoordinate mapCoordinate){
        // Rounds down, e.g. z = 7.9 with a floor height of 4 gives floor 1 and z = -1 gives floor -1.
        return new Point(mapCoordinate.getX(), mapCoordinate.getY(), (int) Math.floor(mapCoordinate.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
    }

    /**
     * Creates a routing line feature between two MapCoordinates.
     * @param p1 source
     * @param p2 target
     * @param materialKey the desired material is referenced by its key, e.g. 'opaque.white'
     * @return the id of the routing line, or 0 if no route was found
     */
    public long createRoutingLineFeature(MapCoordinate p1, MapCoordinate p2, String materialKey) {
        MapCoordinate p1Tranformed = projectDisplayUtil.projectApiToDisplayCoordinate(p1);
        MapCoordinate p2Tranformed = projectDisplayUtil.projectApiToDisplayCoordinate(p2);


        Point p1Transformed = new Point(p1Tranformed.getX(), p1Tranformed.getY(),
                (int) Math.floor(p1Tranformed.getZ()/NativeAPIProvider.getInstance().mapFloorHeight()));
        Point p2Transformed = new Point(p2Tranformed.getX(), p2Tranformed.getY(),
                (int) Math.floor(p2Tranformed.getZ()/NativeAPIProvider.getInstance().mapFloorHeight()));


        MapRouteInfo route = Router.CalculateRouteBetweenPoints(p1Transformed, p2Transformed);


        // 0 is the id returned when no route of at least two points is found.
        long id = 0;
        if(route != null && route.getPathCount() >= 2) {
            List<MapCoordinate> feats = new ArrayList<>();
            for (Route.Part part : route.getRoute().getParts()) {
                for (Point p : part.getRoutePoints()) {
                    MapCoordinate q = new MapCoordinate((float) p.getX(), (float) p.getY(), (float) (p.getFloor() * Router.FLOOR_HEIGHT + 2.5f));
                    feats.add(q);
                }

            }
            MapCoordinate[] arrfeats = new MapCoordinate[feats.size()];
            for (int i = 0; i < feats.size(); ++i ) arrfeats[i] = feats.get(i);
            id = createRoutingLineFeature(arrfeats, materialKey);
        }

        return id;
    }



    /**
     * Creates a routing line feature through the points of the route.
     * @param mapRouteInfo the path data received from router
     * @param materialKey the desired material is referenced by its key, e.g. 'opaque.white'
     * @return the id of the routing line
     */
    public long createRoutingLineFeature(MapRouteInfo mapRouteInfo, String materialKey){
        List<MapCoordinate> feats = new ArrayList<>();
        float FLOOR_HEIGHT = Router.FLOOR_HEIGHT;

        for(Route.Part part : mapRouteInfo.getRoute().getParts()){
            for(Point p : part.getRoutePoints()){
                // Uses a 1.0 lift like drawWholeGraph, not the 2.5 used by the point-to-point
                // overload.
                MapCoordinate q = new MapCoordinate((float)p.getX(),(float)p.getY(),(float)(p.getFloor() * FLOOR_HEIGHT + 1.0f));

                feats.add(q);
            }

        }
        MapCoordinate[] arrfeats = new MapCoordinate[feats.size()];
        for(int i = 0; i < feats.size(); ++i) arrfeats[i] = feats.get(i);

        return createRoutingLineFeature(arrfeats, materialKey);
    }

    /**
     * Creates a routing line feature from a vector with MapCoordinate data.
     * @param MapCoordinates raw data of MapCoordinate structures
     * @param materialKey the desired material is referenced by its key, e.g. 'opaque.white'
     * @return the id of the routing line
     */
    public long createRoutingLineFeature(MapCoordinate[] MapCoordinates, String materialKey) {
        int number = MapCoordinates.length;
        // The native side receives a flat x,y,z array plus the point count; an empty array still
        // yields a native call with count 0.
        double[] rawMapCoordinates = new double[number*3];

        for(int i = 0; i< MapCoordinates.length;i++){
            MapCoordinate MapCoordinate = MapCoordinates[i];
            int j = i * 3;
            rawMapCoordinates[j+0] = MapCoordinate.getX();
            rawMapCoordinates[j+1] = MapCoordinate.getY();
            rawMapCoordinates[j+2] = MapCoordinate.getZ();
        }

        return NativeAPIProvider.getInstance().addRoutingLine(rawMapCoordinates, number, materialKey);
    }

    /**
     * Creates a custom line feature from a vector with MapCoordinate data.
     * @param MapCoordinates raw data of MapCoordinate structures
     * @param materialKey the desired material is referenced by its key, e.g. 'opaque.white'
     * @return the id of the custom line
     */
    public long createCustomLineFeature(MapCoordinate[] MapCoordinates, String materialKey) {
        int number = MapCoordinates.length;
        double[] rawMapCoordinates = new double[number*3];

        for(int i = 0; i< MapCoordinates.length;i++){
            MapCoordinate MapCoordinate = MapCoordinates[i];
            int j = i * 3;
            rawMapCoordinates[j+0] = MapCoordinate.getX();
            rawMapCoordinates[j+1] = MapCoordinate.getY();
            rawMapCoordinates[j+2] = MapCoordinate.getZ();
        }

        return NativeAPIProvider.getInstance().addCustomLine(rawMapCoordinates, number, materialKey);
    }

    /**
     * Creates a custom line feature from a vector with MapCoordinate data. Unlike
     * createCustomLineFeature, this function first projects the coordinates from API
     * to display coordinates (the array is modified in place).
     * @param coordinates raw data of MapCoordinate structures
     * @param materialKey the desired material is referenced by its key, e.g. 'opaque.white'
     * @return the id of the custom line
     */
    public long createLine(MapCoordinate[] coordinates, String materialKey){
        // Each element is replaced by its projected copy, so the caller's array ends up holding
        // display coordinates.
        for(int i = 0; i < coordinates.length; i++){
            coordinates[i] = projectDisplayUtil.projectApiToDisplayCoordinate(coordinates[i]);
        }

        return createCustomLineFeature(coordinates, materialKey);
    }

    /**
     * Creates a new location point on the map and returns the id of the feature.
     * @param geoCoordinate position of the point; it is passed on unchanged
     * @param materialKey identifies the chosen material, e.g. 'opaque.red'
     * @return id of the created location point
     */
    public long createLocationPoint(MapCoordinate geoCoordinate, String materialKey){
        Log.i(TAG, "createLocationPoint: " + materialKey + " at:" + geoCoordinate);

        MapCoordinate transformedMapCoordinate;
        // No projection is applied here, unlike createLine, so the caller must pass engine
        // coordinates.
        transformedMapCoordinate = geoCoordinate;


        return NativeAPIProvider.getInstance().createLocationPoint(
                transformedMapCoordinate.getX(),
                transformedMapCoordinate.getY(),
                transformedMapCoordinate.getZ(),
                materialKey);
    }


    /**
     * Creates point, line, area or custom features from a geojson file in the assets.
     * All files of the geojson file's asset folder are copied to the cache dir first,
     * so mesh files referenced by the geojson have to be in the same folder.
     * @param geoJsonFile create features using geoJsonFile.
     * @param mainActivity context used to access the assets and the cache dir.
     * @return the ids of the created features. If any error occurs,
     * a long[0] will be returned.
     */
    public long[] addFeaturesFrom(String geoJsonFile, Context mainActivity) {

        String[]    files;
        AssetManager am;


        if (geoJsonFile == null) {
            SentryLogcatAdapter.e(TAG, "addFeaturesFrom geojson file is null!");
            return new long[0];
        }

        // Without a separator the file is taken to lie at the asset root, listed as "".
        String parentPath = "";
        int lastPathComId = geoJsonFile.contains(File.separator) ?
                geoJsonFile.lastIndexOf(File.separator) : -1;
        if (lastPathComId != -1) {
            // start sub-folder
            parentPath = geoJsonFile.substring(0, lastPathComId);
        }
        Log.i(TAG, "addFeaturesFrom: path is: " + parentPath);

        am = mainActivity.getAssets();
        try {
            files = am.list(parentPath);
        }
        catch (IOException e) {
            e.printStackTrace();
            return new long[0];
        }

        File cacheDirOfGeoJson = new File(mainActivity.getCacheDir() + File.separator + parentPath +  File.separator);
        // A failed mkdirs is only logged; the copy below then fails and returns an empty array.
        if (!cacheDirOfGeoJson.exists() && !cacheDirOfGeoJson.mkdirs()) {
            SentryLogcatAdapter.e(TAG, "Can not write to cache dir. No permissions given?");
        }

        // Copy all files in assets of sub-folder
        for (String file : files) {
            File cachedFile = new File(mainActivity.getCacheDir() + File.separator + parentPath + File.separator + file);
            // Files already in the cache are never recopied, so a changed asset keeps its stale
            // cached copy until the cache is cleared.
            if (!cachedFile.exists()) {
                String assetPath = parentPath.isEmpty() ? file : parentPath + File.separator + file;
                try {
                    // The root also lists the system's asset folders (e.g. images, webkit), which
                    // are not copied.
                    if (parentPath.isEmpty() && (file.contains(File.separator) || am.list(assetPath).length > 0)) {
                        continue;
                    }
                    Log.i(TAG, "Copying json/mesh file: " + cachedFile.getPath());
                    // The asset is read to its end, since available() and one read() may give
                    // less than the whole file.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try (InputStream is = am.open(assetPath)) {
                        byte[] chunk = new byte[8192];
                        for (int n; (n = is.read(chunk)) != -1; ) {
                            buffer.write(chunk, 0, n);
                        }
                    }
                    try (FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(cachedFile), cachedFile)) {
                        buffer.writeTo(fos);
                    }
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "Error while copying json file(s) and meshes to cache dir. ");
                    e.printStackTrace();
                    return new long[0];
                }
            }
        }

        // add the features from the file
        if(!geoJsonFile.startsWith(File.separator)){
            geoJsonFile = File.separator + geoJsonFile;
        }
        File geoJsonFileInCacheDir = new File(mainActivity.getCacheDir().getPath() + geoJsonFile);
        if (geoJsonFileInCacheDir.exists()) {
            return NativeAPIProvider.getInstance().addFeaturesFrom(geoJsonFileInCacheDir.getPath());
        } else {
            SentryLogcatAdapter.e(TAG, "Error while loading json file. File was not found in cache dir: " + geoJsonFileInCacheDir.getPath());
            return new long[0];
        }
    }


    /**
     * Creates a polygon feature by polygon feature data.
     * @param polygonFeature its linear rings, feature type and z range configure the polygon.
     * @return the id of the polygon feature.
     */
    public long createPolygonFeature(PolygonFeature polygonFeature){
        // pointQuantity holds each ring's point count so the native side can split the flat
        // floatPoints array, which is ordered x,y per point, ring after ring.
        int linerQuantity = polygonFeature.linearRings.size();
        int [] pointQuantity = new int[linerQuantity];

        int i = 0;
        int totalPointQuantity = 0;
        for (ArrayList<Vector2> liner: polygonFeature.linearRings) {
            pointQuantity[i] = liner.size();
            totalPointQuantity += liner.size();
            i++;
        }

        double [] floatPoints = new double[totalPointQuantity * 2];
        i = 0;
        for (ArrayList<Vector2> liner: polygonFeature.linearRings) {
            for (Vector2 coordinate: liner){
                floatPoints[i] = coordinate.getX();
                floatPoints[i+1] = coordinate.getY();
                i= i + 2;
            }
        }

        return NativeAPIProvider.getInstance().createPolygonFeature(linerQuantity, pointQuantity, floatPoints,
                polygonFeature.getFeatureType(), polygonFeature.zmin, polygonFeature.zmax);
    }

    public void removeFeature(long id){NativeAPIProvider.getInstance().removeCustomObject(id);}

    /**
     * Looks up the features for the given ids.
     * @param ids is a Feature long ids array.
     * @return a list with one entry per id.
     */
    public List<Feature> getFeaturesFromIds(long[] ids){
        List<Feature> features = new ArrayList<>();
        Locator locator = new Locator();
        for (long id : ids){
            // Each id gets one entry, in the same order; what getFeatureById returns for an
            // unknown id comes from Locator.
            features.add(locator.getFeatureById(id));
        }

        return features;
    }

}
