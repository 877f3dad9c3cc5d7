/*
 * Declares the engine calls made through the instance NativeAPIProvider hands out, the same
 * singleton whose StatusAPI side NativeCore uses to create, load and destroy the engine, so these
 * calls have an engine to act on only between those steps; the subclass
 * NativeAPIIllegalStateException is documented for calls made while no engine exists. Features are
 * named either by long ids or by string serials, and getFeatureIdFromOriginalSerial converts a
 * serial to an id. Handles returned here, such as a saved map state index, a spotlight tag or a
 * custom object id, are passed back to later calls. NativeAPIException must be unchecked, since
 * CameraUtil calls these methods without catching or declaring it.
 */
package com.prisaza.dm.android.engine;

import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIException;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

/**
 * Calls into the running native engine: camera, touch, projection, levels, features, styles,
 * map state, custom objects and spotlights.
 * Get it from {@link NativeAPIProvider#getInstance()}.
 */
public interface RuntimeAPI {

    // Camera

    /**
     * Sets the whole camera. The native side reads the doubles by position (see CameraUtil).
     */
    void setCameraValues(double tiltHigh, double tiltLow, double lookAtX, double lookAtY, double lookAtZ, double distance, double bearing, int easingMode, int unused1, int unused2, boolean perspective, boolean animated) throws NativeAPIException;

    /**
     * @return the camera values (see CameraUtil for the layout)
     */
    double[] getCameraValues() throws NativeAPIException;

    /**
     * Bottom tilt: CameraUtil.setCamera passes the camera's bottom tilt as the tiltLow argument of
     * setCameraValues, and the top tilt as tiltHigh.
     */
    void setCameraTiltLow(double tilt) throws NativeAPIException;

    void setCameraTiltHigh(double tilt) throws NativeAPIException;

    /**
     * The box is given as two corners with latitude before longitude, unlike the camera values,
     * which hold x (longitude) before y (latitude).
     */
    void setRegion(double swLat, double swLng, double neLat, double neLng, boolean animated) throws NativeAPIException;

    void setDirection(double direction, boolean animated) throws NativeAPIException;

    /**
     * Takes easting, northing and altitude; moveToCoordinateWithRadius below takes a position
     * without altitude.
     */
    void moveToPosition(double easting, double northing, double altitude, boolean animated) throws NativeAPIException;

    void moveToPositionWithRadius(double easting, double northing, double altitude, double radius, boolean animated) throws NativeAPIException;

    void moveToCoordinateWithRadius(double easting, double northing, double radius, boolean animated) throws NativeAPIException;

    /**
     * Only this move takes the bearing as a float, while setDirection and setCameraValues take
     * doubles.
     */
    void moveToPositionWithBearing(double easting, double northing, double altitude, float bearing, boolean animated) throws NativeAPIException;

    void moveToFeature(long featureId, boolean animated) throws NativeAPIException;

    void moveToFeatures(long[] featureIds, boolean animated) throws NativeAPIException;

    void moveToFeatureSerial(String featureSerial, boolean animated) throws NativeAPIException;

    void moveToFeaturesSerials(String[] featureSerials, boolean animated) throws NativeAPIException;

    void moveToFeatureWithRadius(long featureId, double radius, boolean animated) throws NativeAPIException;

    void zoomInToFeatureWithId(long id, boolean animated) throws NativeAPIException;

    /**
     * Takes the serial form; getFeatureIdFromOriginalSerial gives the id that
     * zoomInToFeatureWithId expects.
     */
    void zoomInToFeatureWithOriginalSerial(String originalSerial, boolean animated) throws NativeAPIException;

    void zoomToDistance(double distance, boolean animated) throws NativeAPIException;

    /**
     * Returned as a float, while getCameraValues and zoomToDistance carry the distance as a
     * double.
     */
    float getDistance() throws NativeAPIException;

    void stopAllCameraAnimations() throws NativeAPIException;

    void set3DMode(boolean is3d, boolean animated) throws NativeAPIException;

    /**
     * @return center x, center y, half width, half height in display coordinates
     */
    double[] getMapBoundsUTM() throws NativeAPIException;

    /**
     * @return center x, y in display coordinates
     */
    double[] getMapCenter() throws NativeAPIException;

    // Touch

    void startTouch(float x, float y) throws NativeAPIException;

    void stopTouch() throws NativeAPIException;

    void handleMoveTouch(float x, float y) throws NativeAPIException;

    /**
     * Scale gestures come as handleStartScale, then handleScale deltas, then handleStopScale;
     * rotate and tilt have a start and a move call here but no stop call.
     */
    void handleStartScale(float scaleFactor) throws NativeAPIException;

    void handleScale(float deltaScale) throws NativeAPIException;

    void handleStopScale() throws NativeAPIException;

    void handleRotateStart(float deltaRotation) throws NativeAPIException;

    void handleRotate(float deltaRotation) throws NativeAPIException;

    void startTilt(float deltaTilt) throws NativeAPIException;

    void moveTilt(float deltaTilt) throws NativeAPIException;

    void handleSingleTap(float x, float y) throws NativeAPIException;

    void handleDoubleTap(float x, float y) throws NativeAPIException;

    void handleLongPressTap(float x, float y) throws NativeAPIException;

    // Projection; each array holds n x, y, z triples and is projected in place

    void projectCoordinateToScreenPoints(double[] result, int n) throws NativeAPIException;

    /**
     * For n = 2, result needs at least six doubles, x0 y0 z0 x1 y1 z1, and all six are overwritten
     * with the projected values.
     */
    void projectionApiToDisplay(double[] result, int n) throws NativeAPIException;

    /**
     * Converts in the inverse direction of projectionApiToDisplay; display coordinates are also
     * what getMapBoundsUTM and getMapCenter return.
     */
    void projectionDisplayToApi(double[] result, int n) throws NativeAPIException;

    // Levels

    int getLevel() throws NativeAPIException;

    void setLevel(int level) throws NativeAPIException;

    int getMinimumLevel() throws NativeAPIException;

    int getMaximumLevel() throws NativeAPIException;

    float mapFloorHeight() throws NativeAPIException;

    /**
     * Takes the level as a float, while getLevel and setLevel use ints, so an int level widens
     * without loss.
     */
    String getLocalizedFloorName(float level, String language) throws NativeAPIException;

    void setMapLabelLocale(String locale) throws NativeAPIException;

    // Features

    long getFeatureIdFromOriginalSerial(String originalSerial) throws NativeAPIException;

    double[] getFeatureCoordinateById(long featureId) throws NativeAPIException;

    Feature getFeatureWithId(long id) throws NativeAPIException;

    /**
     * Returns the ids of the matched features, usable with the id-based calls such as
     * selectFeature or moveToFeatures.
     */
    long[] getFeatureIdsWithSql(String sqlQuery) throws NativeAPIException;

    void selectFeature(long featureId) throws NativeAPIException;

    void deselectFeature(long featureId) throws NativeAPIException;

    void highlightFeature(long featureId) throws NativeAPIException;

    /**
     * selectFeature/deselectFeature and highlightFeature/unHighlightFeature are separate pairs,
     * each taking one feature id.
     */
    void unHighlightFeature(long featureId) throws NativeAPIException;

    void showFeature(String layerSerial, boolean animated) throws NativeAPIException;

    /**
     * Like showFeature, this takes a layer serial, not a feature id.
     */
    void hideFeature(String layerSerial, boolean animated) throws NativeAPIException;

    /**
     * targetFeatureIds is one String, not an array like the one moveToFeatures takes.
     */
    void setFeatureAttribute(String targetFeatureIds, String attributeName, String attributeValue) throws NativeAPIException;

    void setFeatureAttribute(String targetFeatureIds, String attributeName, long attributeValue) throws NativeAPIException;

    /**
     * Four overloads cover string or long values, each with or without the mustRedraw flag.
     */
    void setFeatureAttribute(String targetFeatureIds, String attributeName, long attributeValue, boolean mustRedraw) throws NativeAPIException;

    void setFeatureAttribute(String targetFeatureIds, String attributeName, String attributeValue, boolean mustRedraw) throws NativeAPIException;

    void removeFeatureAttribute(String targetFeatureIds, String attributeName) throws NativeAPIException;

    void removeFeatureAttribute(String targetFeatureIds, long attributeName) throws NativeAPIException;

    void removeFeatureAttribute(String targetFeatureIds, long attributeName, boolean mustRedraw) throws NativeAPIException;

    void removeFeatureAttribute(String targetFeatureIds, String attributeName, boolean mustRedraw) throws NativeAPIException;

    void setGlobalAttribute(String attrName, String attrValue, boolean mustRedraw) throws NativeAPIException;

    /**
     * Global attributes, unlike feature attributes, have no target and always take mustRedraw.
     */
    void removeGlobalAttribute(String attrName, boolean mustRedraw) throws NativeAPIException;

    // Styles

    void setFeatureStyle(String layerSerial, String featureSerial, String style, boolean animated) throws NativeAPIException;

    void updateStyle() throws NativeAPIException;

    void setStyle(String style) throws NativeAPIException;

    void setStyle(String style, String config) throws NativeAPIException;

    void reloadMap() throws NativeAPIException;

    // Map state

    long saveMapState() throws NativeAPIException;

    /**
     * Takes an index returned by saveMapState; eraseMapState takes the same kind of index.
     */
    void loadMapState(long stateIndex) throws NativeAPIException;

    void eraseMapState(long stateIndex) throws NativeAPIException;

    // Custom objects

    long createPolygonFeature(int ringCount, int[] ringPointCounts, double[] coordinates, String featureType, float zmin, float zmax) throws NativeAPIException;

    long[] addFeaturesFrom(String path) throws NativeAPIException;

    long addCustomLine(double[] points, int n, String color) throws NativeAPIException;

    long addRoutingLine(double[] points, int n, String color) throws NativeAPIException;

    long createLocationPoint(double x, double y, double level, String style) throws NativeAPIException;

    /**
     * Takes the long id that the line, location point and polygon creating calls above return.
     */
    void removeCustomObject(long objectId) throws NativeAPIException;

    // Spotlights

    int addSpotlight(double easting, double northing, double altitude) throws NativeAPIException;

    /**
     * Takes a long tag although addSpotlight returns an int; the int widens to long without loss.
     */
    void updateSpotlightCoordinate(long tag, double easting, double northing, double altitude, boolean animated) throws NativeAPIException;

    void updateSpotlightAccuracyRadius(long tag, float accuracyRadius, boolean animated) throws NativeAPIException;

    void updateSpotlightAttributes(long tag, UIColor innerColor, UIColor outerColor, UIColor accuracyColor, boolean enableXRay, UIColor innerXRayColor, UIColor outerXRayColor, UIColor accuracyXRayColor, float accuracyRadius, float innerRadius, float outerRadius, boolean enableCameraScale, float cameraMinScale, float cameraMaxScale, float aboveLevelVisibilityFactor, float xRayVisibilityFactor) throws NativeAPIException;

    void removeSpotlight(long tag) throws NativeAPIException;

    // Listeners

    void addCallback(RuntimeCallback callback);

    void removeCallback(RuntimeCallback callback);

    /**
     * Removes all listeners of both kinds, not only the one passed.
     */
    void resetCallback(RuntimeCallback callback);
}
