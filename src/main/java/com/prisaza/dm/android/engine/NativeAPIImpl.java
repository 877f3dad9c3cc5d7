/*
 * Bridges the map SDK's RuntimeAPI and StatusAPI interfaces to a native map engine through JNI, as
 * one eagerly created instance. Most public methods log their name, call checkState to refuse work
 * while nativePointer is 0, and then pass their arguments unchanged to a matching native method;
 * create and destroy skip that check. The private onFailLoad, onFinishLoad, onFinishDestroy,
 * onCameraChanged, onSingleTap and onLongPress methods have no Java caller here and walk the
 * shared callbacks registry under its lock. Status events reach listeners at once on the calling
 * thread, while camera and tap events are posted to the main looper. The native libraries and
 * nativeInit are loaded once, in the static initializer.
 */
package com.prisaza.dm.android.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.mapsdk.BuildConfig;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIException;
import com.prisaza.dm.android.mapsdk.exceptions.NativeAPIIllegalStateException;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.utils.Logger;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

/**
 * Final with a private constructor, so INSTANCE is the only object. The RuntimeAPI and StatusAPI
 * overloads of addCallback, removeCallback and resetCallback all land in the same callbacks
 * registry.
 */
final class NativeAPIImpl implements RuntimeAPI, StatusAPI {

  /**
   * Used by the android Log calls and the static block's logger, while the instance logger uses
   * its own tag, so messages from this class show up under two tags.
   */
  private static final String TAG = "sdk::native-api";

  /**
   * Static fields and the static block run in text order, so this constructor and the instance
   * field initializers run before the native libraries are loaded. That works only because none of
   * them calls a native method.
   */
  private static final NativeAPIImpl INSTANCE = new NativeAPIImpl();

  static {
    new Logger(TAG).v("load static");
    // Both libraries must be in the process before nativeInit below, because a native method binds
    // only after its library is loaded. A failed load throws UnsatisfiedLinkError, which fails
    // class initialization, and any later use of the class then throws NoClassDefFoundError.
    System.loadLibrary("hdmmapcore");
    System.loadLibrary("c++_shared");
    Log.v(TAG, "native init");
    // Runs once per class initialization, so it has finished before getInstance can return.
    nativeInit();
    Log.v(TAG, "MAPSDK VERSION_NAME: " + BuildConfig.DEEPMAP_VERSION_STRING);
    Log.v(TAG, "MAPSDK GIT_REVISION: " + BuildConfig.GIT_REVISION_SHORT);
  }

  private final Logger logger = new Logger("map-sdk::native-api");
  /**
   * Keys are the callbacks' hashCode values, and both registration and every dispatch loop lock on
   * this object. As a result the array is never changed by another thread in the middle of a walk.
   */
  private final SparseArray<NativeAPICallback> callbacks = new SparseArray<>();
  /**
   * Bound to the main looper, so runnables posted here run on the UI thread whatever thread the
   * native engine calls back on.
   */
  private final Handler handlerUI = new Handler(Looper.getMainLooper());
  /**
   * Zero means there is no native engine to call, and checkState rejects calls while it holds 0.
   * The Java code here writes it only in finalize, back to 0. volatile makes a write from any
   * thread visible to the next read.
   */
  private volatile long nativePointer = 0;

  private NativeAPIImpl() {
  }

  /**
   * The instance already exists once the class is initialized, so this only returns it. The first
   * touch of the class, often this call, is what loads the libraries and runs nativeInit.
   */
  public synchronized static NativeAPIImpl getInstance() {
    return INSTANCE;
  }

  // Camera Setter
  @Override
  public void setCameraValues(final double tiltHigh, final double tiltLow, final double lookAtX, final double lookAtY, final double lookAtZ, final double distance, final double bearing, final int easingMode, final int unused1, final int unused2, final boolean perspective, final boolean animated) throws NativeAPIException {
    logger.i("setCameraValues");
    checkState();
    // No range or NaN checks happen here; every value reaches native code as given, in declaration
    // order.
    nativeSetCameraValues(tiltHigh, tiltLow, lookAtX, lookAtY, lookAtZ, distance, bearing, easingMode, unused1, unused2, perspective, animated);
  }

  @Override
  public double[] getCameraValues() throws NativeAPIException {
    logger.v("getCameraValues");
    checkState();
    // The array comes straight from native code, so its length and layout are set there and not by
    // this method.
    return nativeGetCameraValues();
  }

  /**
   * The two tilt setters are separate calls, so setting both takes two crossings into native code,
   * each gated by checkState.
   */
  @Override
  public void setCameraTiltLow(final double tilt) throws NativeAPIException {
    logger.i("setCameraTiltLow");
    checkState();
    nativeSetCameraTiltLow(tilt);
  }

  @Override
  public void setCameraTiltHigh(final double tilt) throws NativeAPIException {
    logger.i("setCameraTiltHigh");
    checkState();
    nativeSetCameraTiltHigh(tilt);
  }

  @Override
  public void setRegion(final double swLat, final double swLng, final double neLat, final double neLng, boolean animated) throws NativeAPIException {
    // The four doubles go in southwest-then-northeast order, and that order must match
    // nativeSetRegion's parameters because JNI binds by position.
    logger.i("setRegion");
    checkState();
    nativeSetRegion(swLat, swLng, neLat, neLng, animated);
  }

  @Override
  public void projectCoordinateToScreenPoints(double[] result, int n) throws NativeAPIException {
    // The log text here is projectionPoints rather than the method name, so search logs for that
    // string.
    logger.i("projectionPoints");
    checkState();
    // The caller's array itself goes to native code, not a copy, so anything the native side
    // writes lands in the caller's array. n is not checked against result.length here.
    projectCoordinateToScreenPointsNative(result, n);
  }

  @Override
  public void projectionApiToDisplay(double[] result, final int n) throws NativeAPIException {
    logger.i("projectionApiToDisplay");
    checkState();
    projectionApiToDisplayNative(result, n);
  }

  @Override
  public void projectionDisplayToApi(double[] result, final int n) throws NativeAPIException {
    logger.i("projectionDisplayToApi");
    checkState();
    projectionDisplayToApiNative(result, n);
  }

  /**
   * Unlike the other wrappers it logs nothing, so frequent calls add no log output; the native
   * boolean is returned as is.
   */
  @Override
  public boolean render() throws NativeAPIException {
    checkState();
    return nativeRender();
  }

  /**
   * The cast routes to the NativeAPICallback overload, so status and runtime listeners share one
   * registry.
   */
  @Override
  public void addCallback(APIStatusCallback callback) {
    addCallback((NativeAPICallback) callback);
  }

  @Override
  public void removeCallback(APIStatusCallback callback) {
    removeCallback((NativeAPICallback) callback);
  }

  /**
   * The argument is ignored: the NativeAPICallback overload clears every registered listener,
   * status and runtime alike.
   */
  @Override
  public void resetCallback(APIStatusCallback callback) {
    resetCallback((NativeAPICallback) callback);
  }

  /**
   * The seven paths go to native code in this exact order, and none of them is checked for null or
   * existence here.
   */
  @Override
  public void setData(final String atlasFile, final String cellFolder, final String fontFile, final String sdfIconFile, final String databasePath, final String settingPath, final String styleFile) throws NativeAPIException {
    logger.i("setData");
    checkState();
    nativeSetData(atlasFile, cellFolder, fontFile, sdfIconFile, databasePath, settingPath, styleFile);
  }

  @Override
  public void resize(final int width, final int height) throws NativeAPIException {
    logger.i("resize");
    checkState();
    nativeResize(width, height);
  }

  @Override
  public void create(final int renderMode) throws NativeAPIException {
    // With a checkState call here, this method would throw whenever nativePointer is 0.
    logger.i("create");
    // Avoid to check state
    nativeCreate(renderMode);
  }

  @Override
  public void onLowMemory() throws NativeAPIException {
    logger.i("onLowMemory");
    checkState();
    nativeLowMemory();
  }

  @Override
  public void destroy() throws NativeAPIException {
    logger.i("destroy");
    // Logs through both the instance logger and android Log. It reaches native code even while
    // nativePointer is 0, and unlike finalize it does not reset nativePointer.
    Log.d(TAG, "destroy");
    // Avoid to check state
    nativeDestroy();
  }

  @Override
  public void handleRotate(final float deltaRotation) throws NativeAPIException {
    logger.i("handleRotate");
    checkState();
    nativeHandleRotate(deltaRotation);
  }

  /**
   * This class keeps no gesture state and enforces no order between the start, move and stop
   * calls, so native code receives them exactly as the caller makes them.
   */
  @Override
  public void handleRotateStart(final float deltaRotation) throws NativeAPIException {
    logger.i("handleRotateStart");
    checkState();
    nativeHandleRotateStart(deltaRotation);
  }

  @Override
  public void handleMoveTouch(float x, float y) throws NativeAPIException {
    // The message is built by string concatenation before logger.i runs, so the float-to-text work
    // happens on every move event even if the logger discards it.
    logger.i("handleMoveTouch" + x + " " + y);
    checkState();
    nativeHandleMoveTouch(x, y);
  }

  @Override
  public void handleLongPressTap(float x, float y) throws NativeAPIException {
    logger.i("handleLongPressTap");
    checkState();
    nativeHandleLongPressTap(x, y);
  }

  @Override
  public void handleStopScale() throws NativeAPIException {
    logger.i("handleStopScale");
    checkState();
    nativeHandleStopScale();
  }

  /**
   * Like handleMoveTouch, this puts the coordinates into the log message.
   */
  @Override
  public void startTouch(float x, float y) throws NativeAPIException {
    logger.i("startTouch" + x + " " + y);
    checkState();
    nativeStartTouch(x, y);
  }

  @Override
  public void stopTouch() throws NativeAPIException {
    logger.i("stopTouch");
    checkState();
    nativeStopTouch();
  }

  @Override
  public void handleStartScale(float scaleFactor) throws NativeAPIException {
    logger.i("handleStartScale");
    checkState();
    nativeHandleStartScale(scaleFactor);
  }

  @Override
  public void handleScale(final float deltaScale) throws NativeAPIException {
    logger.i("handleScale");
    checkState();
    nativeHandleScale(deltaScale);
  }

  @Override
  public void handleDoubleTap(final float x, final float y) throws NativeAPIException {
    logger.i("handleDoubleTap");
    checkState();
    nativeHandleDoubleTap(x, y);
  }

  @Override
  public void handleSingleTap(final float x, final float y) throws NativeAPIException {
    logger.i("handleSingleTap");
    checkState();
    nativeHandleSingleTap(x, y);
  }

  @Override
  public void moveTilt(final float deltaTilt) throws NativeAPIException {
    logger.i("moveTilt");
    checkState();
    nativeMoveTilt(deltaTilt);
  }

  @Override
  public void startTilt(final float deltaTilt) throws NativeAPIException {
    logger.i("startTilt");
    checkState();
    nativeStartTilt(deltaTilt);
  }

  @Override
  public void reloadMap() throws NativeAPIException {
    logger.i("reloadMap");
    checkState();
    nativeReloadMap();
  }

  /**
   * The locale string is passed unchanged and is not validated here.
   */
  @Override
  public void setMapLabelLocale(final String locale) throws NativeAPIException {
    logger.i("setMapLabelLocale");
    checkState();
    nativeSetMapLabelLocale(locale);
  }

  /**
   * bearing arrives as a float and is widened to double for moveToPositionWithBearingNative.
   */
  @Override
  public void moveToPositionWithBearing(final double easting, final double northing, final double altitude, final float bearing, final boolean animated) throws NativeAPIException {
    logger.i("moveToPositionWithBearing");
    checkState();
    moveToPositionWithBearingNative(easting, northing, altitude, bearing, animated);
  }

  @Override
  public double[] getMapBoundsUTM() throws NativeAPIException {
    logger.i("getMapBoundsUTM");
    checkState();
    return nativeGetMapBoundsUTM();
  }

  @Override
  public double[] getMapCenter() throws NativeAPIException {
    logger.i("getMapCenter");
    checkState();
    return nativeGetMapCenter();
  }

  /**
   * The serial is passed as is, and any result for an unknown serial is whatever the native side
   * returns.
   */
  @Override
  public long getFeatureIdFromOriginalSerial(final String original_serial) throws NativeAPIException {
    logger.i("getFeatureIdFromOriginalSerial");
    checkState();
    return nativeGetFeatureIdFromOriginalSerial(original_serial);
  }

  /**
   * level is a float here, so fractional floor values pass through without rounding.
   */
  @Override
  public String getLocalizedFloorName(final float level, final String language) throws NativeAPIException {
    logger.i("getLocalizedFloorName");
    checkState();
    return nativeGetLocalizedFloorName(level, language);
  }

  @Override
  public double[] getFeatureCoordinateById(final long featureId) throws NativeAPIException {
    logger.i("getFeatureCoordinateById");
    checkState();
    return nativeGetFeatureCoordinateById(featureId);
  }

  /**
   * The Feature object is built by native code; this method does not copy or check it.
   */
  @Override
  public Feature getFeatureWithId(final long id) throws NativeAPIException {
    logger.i("getFeatureWithId");
    checkState();
    return nativeGetFeatureWithId(id);
  }

  /**
   * The query text goes unchanged to native code.
   */
  @Override
  public long[] getFeatureIdsWithSql(final String sql_query) throws NativeAPIException {
    logger.i("getFeatureIdsWithSql");
    checkState();
    return nativeGetFeatureIdsWithSql(sql_query);
  }

  // Spotlights

  @Override
  public int addSpotlight(double easting, double northing, double altitude) throws NativeAPIException {
    // The native method returns an int tag. The update and remove spotlight methods take a long,
    // so the int widens without loss when passed back.
    logger.i("addSpotlight");
    checkState();
    return nativeAddSpotlight(easting, northing, altitude);
  }

  /**
   * tag is forwarded as the native markerIndex.
   */
  @Override
  public void updateSpotlightCoordinate(final long tag, final double easting, final double northing, final double altitude, final boolean animated) throws NativeAPIException {
    logger.i("updateSpotlightCoordinate");
    checkState();
    nativeUpdateSpotlightCoordinate(tag, easting, northing, altitude, animated);
  }

  @Override
  public void updateSpotlightAccuracyRadius(final long tag, final float accuracyRadius, final boolean animated) throws NativeAPIException {
    logger.i("updateSpotlightAccuracyRadius");
    checkState();
    nativeUpdateSpotlightAccuracyRadius(tag, accuracyRadius, animated);
  }

  @Override
  public void updateSpotlightAttributes(final long tag, final UIColor innerColor, final UIColor outerColor, final UIColor accuracyColor, final boolean enableXRay, final UIColor innerXRayColor, final UIColor outerXRayColor, final UIColor accuracyXRayColor, final float accuracyRadius, final float innerRadius, final float outerRadius, final boolean enableCameraScale, final float cameraMinScale, final float cameraMaxScale, final float aboveLevelVisibilityFactor, final float xRayVisibilityFactor) {
    logger.i("updateSpotlightAttributes");
    // checkState runs before the color arrays are built, so when nativePointer is 0 the method
    // throws the state exception and a null color never gets dereferenced.
    checkState();

    // Packs three RGB triples, nine floats in this order: inner, outer, accuracy. For example, a
    // red inner, a black outer and a white accuracy color give {1,0,0, 0,0,0, 1,1,1}, assuming
    // the UIColor channels are 0..1 floats. A null color throws NullPointerException here, before
    // any native call.
    float[] colors = {innerColor.red(), innerColor.green(), innerColor.blue(),
            outerColor.red(), outerColor.green(), outerColor.blue(),
            accuracyColor.red(), accuracyColor.green(), accuracyColor.blue()};

    // Second block of nine floats: inner, outer and accuracy X-ray RGB, in that order. The
    // native side reads these arrays by position, so reordering the entries changes which part
    // gets which color.
    float[] xRayColors = {innerXRayColor.red(), innerXRayColor.green(), innerXRayColor.blue(),
            outerXRayColor.red(), outerXRayColor.green(), outerXRayColor.blue(),
            accuracyXRayColor.red(), accuracyXRayColor.green(), accuracyXRayColor.blue()};
    // Only accuracyColor's alpha is sent, and accuracyRadius is not sent; the other colors travel
    // as RGB only. The argument order must match the native signature exactly, because JNI binds
    // these parameters by position, not by name.
    nativeUpdateSpotlightAttributes(tag, enableXRay, colors, accuracyColor.alpha(), xRayColors, innerRadius, outerRadius, enableCameraScale, cameraMinScale, cameraMaxScale, aboveLevelVisibilityFactor, xRayVisibilityFactor);
  }

  /**
   * Removes the spotlight with the tag given by addSpotlight.
   */
  @Override
  public void removeSpotlight(final long tag) throws NativeAPIException {
    logger.i("removeSpotlight");
    checkState();
    nativeRemoveSpotlight(tag);
  }

  /**
   * Java overload resolution picks the native overload from the static types of attributeValue and
   * mustRedraw. For example, setFeatureAttribute(ids, "x", 5) selects the long version, because
   * the int literal widens to long.
   */
  @Override
  public void setFeatureAttribute(final String targetFeatureIds, final String attributeName, final String attributeValue) throws NativeAPIException {
    logger.i("setFeatureAttribute");
    checkState();
    nativeSetFeatureAttribute(targetFeatureIds, attributeName, attributeValue);
  }

  @Override
  public void setFeatureAttribute(final String targetFeatureIds, final String attributeName, final long attributeValue) throws NativeAPIException {
    logger.i("setFeatureAttribute");
    checkState();
    nativeSetFeatureAttribute(targetFeatureIds, attributeName, attributeValue);
  }

  @Override
  public void setFeatureAttribute(final String targetFeatureIds, final String attributeName, final long attributeValue, final boolean mustRedraw) throws NativeAPIException {
    logger.i("setFeatureAttribute");
    checkState();
    nativeSetFeatureAttribute(targetFeatureIds, attributeName, attributeValue, mustRedraw);
  }

  @Override
  public void setFeatureAttribute(final String targetFeatureIds, final String attributeName, final String attributeValue, final boolean mustRedraw) throws NativeAPIException {
    logger.i("setFeatureAttribute");
    checkState();
    nativeSetFeatureAttribute(targetFeatureIds, attributeName, attributeValue, mustRedraw);
  }

  /**
   * getLevel and setLevel use int levels, while getLocalizedFloorName takes a float level.
   */
  @Override
  public int getLevel() throws NativeAPIException {
    logger.i("getLevel");
    checkState();
    return getLevelNative();
  }

  @Override
  public void setLevel(final int level) throws NativeAPIException {
    logger.i("setLevel");
    checkState();
    setLevelNative(level);
  }

  @Override
  public void removeFeatureAttribute(final String targetFeatureIds, final String attributeName) throws NativeAPIException {
    logger.i("removeFeatureAttribute");
    checkState();
    nativeRemoveFeatureAttribute(targetFeatureIds, attributeName);
  }

  /**
   * Chosen over the String overload when the name is a long; each removeFeatureAttribute overload
   * forwards to the native overload with the same parameter types.
   */
  @Override
  public void removeFeatureAttribute(final String targetFeatureIds, final long attributeName) throws NativeAPIException {
    logger.i("removeFeatureAttribute");
    checkState();
    nativeRemoveFeatureAttribute(targetFeatureIds, attributeName);
  }

  @Override
  public void removeFeatureAttribute(final String targetFeatureIds, final long attributeName, final boolean mustRedraw) throws NativeAPIException {
    logger.i("removeFeatureAttribute");
    checkState();
    nativeRemoveFeatureAttribute(targetFeatureIds, attributeName, mustRedraw);
  }

  @Override
  public void removeFeatureAttribute(final String targetFeatureIds, final String attributeName, final boolean mustRedraw) throws NativeAPIException {
    logger.i("removeFeatureAttribute");
    checkState();
    nativeRemoveFeatureAttribute(targetFeatureIds, attributeName, mustRedraw);
  }

  @Override
  public void updateStyle() throws NativeAPIException {
    logger.i("updateStyle");
    checkState();
    nativeUpdateStyle();
  }

  @Override
  public void setStyle(final String style) throws NativeAPIException {
    logger.i("setStyle");
    checkState();
    nativeSetStyle(style);
  }

  /**
   * The two-argument form goes to the native overload that also takes config; the one-argument
   * form sends only the style.
   */
  @Override
  public void setStyle(final String style, final String config) throws NativeAPIException {
    logger.i("setStyle");
    checkState();
    nativeSetStyle(style, config);
  }

  /**
   * objectId is the long id returned by addCustomLine, addRoutingLine or createLocationPoint.
   */
  @Override
  public void removeCustomObject(final long objectId) throws NativeAPIException {
    logger.i("removeCustomObject");
    checkState();
    removeCustomObjectNative(objectId);
  }

  /**
   * Nothing here checks that ringPointCounts.length equals ringCount or that coordinates is long
   * enough for the counted points; native code reads all three together.
   */
  @Override
  public long createPolygonFeature(final int ringCount, final int[] ringPointCounts, final double[] coordinates, final String featureType, final float zmin, final float zmax) throws NativeAPIException {
    logger.i("createPolygonFeature");
    checkState();
    return nativeCreatePolygonFeature(ringCount, ringPointCounts, coordinates, featureType, zmin, zmax);
  }

  /**
   * Returns the native id array directly, with no copy or null check.
   */
  @Override
  public long[] addFeaturesFrom(String path) throws NativeAPIException {
    logger.i("addFeaturesFrom");
    checkState();
    return nativeAddFeaturesFrom(path);
  }

  /**
   * getMinimumLevel and getMaximumLevel each cross into native code on every call; no value is
   * cached here.
   */
  @Override
  public int getMinimumLevel() throws NativeAPIException {
    logger.i("getMinimumLevel");
    checkState();
    return nativeGetMinimumLevel();
  }

  @Override
  public int getMaximumLevel() throws NativeAPIException {
    logger.i("getMaximumLevel");
    checkState();
    return nativeGetMaximumLevel();
  }

  @Override
  public long addCustomLine(final double[] points, final int n, final String color) throws NativeAPIException {
    logger.i("addCustomLine");
    checkState();
    // addCustomLineNative returns an int that is widened to long here, so the returned ids always
    // lie in int range. The same widening applies to addRoutingLine and createLocationPoint.
    return addCustomLineNative(points, n, color);
  }

  @Override
  public long addRoutingLine(final double[] points, final int n, final String color) throws NativeAPIException {
    logger.i("addRoutingLine");
    checkState();
    return addRoutingLineNative(points, n, color);
  }

  /**
   * level is a double here, unlike the int level of setLevel.
   */
  @Override
  public long createLocationPoint(final double x, final double y, final double level, final String style) throws NativeAPIException {
    logger.i("createLocationPoint");
    checkState();
    return createLocationPointNative(x, y, level, style);
  }

  @Override
  public void set3DMode(final boolean is3d, final boolean animated) throws NativeAPIException {
    logger.i("set3DMode");
    checkState();
    set3DModeNative(is3d, animated);
  }

  /**
   * The float from native code is returned unchanged.
   */
  @Override
  public float mapFloorHeight() throws NativeAPIException {
    logger.i("mapFloorHeight");
    checkState();
    return nativeMapFloorHeight();
  }

  @Override
  public void setDirection(final double direction, final boolean animated) throws NativeAPIException {
    logger.i("setDirection");
    checkState();
    setDirectionNative(direction, animated);
  }

  @Override
  public void moveToCoordinateWithRadius(final double easting, final double northing, final double radius, final boolean animated) throws NativeAPIException {
    logger.i("moveToCoordinateWithRadius");
    checkState();
    moveToCoordinateWithRadiusNative(easting, northing, radius, animated);
  }

  @Override
  public void moveToPositionWithRadius(final double easting, final double northing, final double altitude, final double radius, final boolean animated) throws NativeAPIException {
    logger.i("moveToPositionWithRadius");
    checkState();
    moveToPositionWithRadiusNative(easting, northing, altitude, radius, animated);
  }

  @Override
  public void moveToPosition(final double easting, final double northing, final double altitude, final boolean animated) throws NativeAPIException {
    logger.i("moveToPosition");
    checkState();
    moveToPositionNative(easting, northing, altitude, animated);
  }

  @Override
  public void unHighlightFeature(final long featureIdInteger) throws NativeAPIException {
    logger.i("unHighlightFeature");
    checkState();
    nativeUnHighlightFeature(featureIdInteger);
  }

  @Override
  public void highlightFeature(final long featureIdInteger) throws NativeAPIException {
    logger.i("highlightFeature");
    checkState();
    nativeHighlightFeature(featureIdInteger);
  }

  @Override
  public void deselectFeature(final long featureIdInteger) throws NativeAPIException {
    logger.i("deselectFeature");
    checkState();
    nativeDeselectFeature(featureIdInteger);
  }

  @Override
  public void selectFeature(final long featureIdInteger) throws NativeAPIException {
    logger.i("selectFeature");
    checkState();
    selectFeatureNative(featureIdInteger);
  }

  @Override
  public void stopAllCameraAnimations() throws NativeAPIException {
    logger.i("stopAllCameraAnimations");
    checkState();
    nativeStopAllCameraAnimations();
  }

  /**
   * Returns a float, while zoomToDistance takes a double, so a value read here and passed back
   * widens exactly.
   */
  @Override
  public float getDistance() throws NativeAPIException {
    logger.i("getDistance");
    checkState();
    return nativeGetDistance();
  }

  @Override
  public void zoomToDistance(final double distance, final boolean animated) throws NativeAPIException {
    logger.i("zoomToDistance");
    checkState();
    nativeZoomToDistance(distance, animated);
  }

  @Override
  public void moveToFeatureWithRadius(final long featureIdInteger, final double radius, final boolean animated) throws NativeAPIException {
    logger.i("moveToFeatureWithRadius");
    checkState();
    moveToFeatureWithRadiusNative(featureIdInteger, radius, animated);
  }

  @Override
  public void zoomInToFeatureWithOriginalSerial(final String originalSerial, final boolean animated) throws NativeAPIException {
    logger.i("zoomInToFeatureWithOriginalSerial");
    checkState();
    zoomInToFeatureWithOriginalSerialNative(originalSerial, animated);
  }

  @Override
  public void zoomInToFeatureWithId(final long id, final boolean animated) throws NativeAPIException {
    logger.i("zoomInToFeatureWithId");
    checkState();
    zoomInToFeatureWithIdNative(id, animated);
  }

  /**
   * The whole String array is handed to native code without a length or null check.
   */
  @Override
  public void moveToFeaturesSerials(final String[] featureSerialStrings, final boolean animated) throws NativeAPIException {
    logger.i("moveToFeaturesSerials");
    checkState();
    moveToFeaturesSerialsNative(featureSerialStrings, animated);
  }

  @Override
  public void moveToFeature(final long featureIdInteger, final boolean animated) throws NativeAPIException {
    logger.i("moveToFeature");
    // Logs twice, through the instance logger and through android Log under TAG.
    Log.d(TAG, "moveToFeature");
    checkState();
    moveToFeatureNative(featureIdInteger, animated);
  }

  @Override
  public void moveToFeatures(final long[] featureIdInteger, final boolean animated) throws NativeAPIException {
    logger.i("moveToFeatures");
    checkState();
    moveToFeaturesNative(featureIdInteger, animated);
  }

  @Override
  public void moveToFeatureSerial(final String featureSerial, final boolean animated) throws NativeAPIException {
    logger.i("moveToFeatureSerial");
    checkState();
    moveToFeatureSerialNative(featureSerial, animated);
  }

  /**
   * mustRedraw is passed through. This class itself never triggers a redraw.
   */
  @Override
  public void setGlobalAttribute(final String attrName, final String attrValue, boolean mustRedraw) throws NativeAPIException {
    logger.i("setGlobalAttribute");
    checkState();
    nativeSetGlobalAttribute(attrName, attrValue, mustRedraw);
  }

  @Override
  public void removeGlobalAttribute(final String attrName, final boolean mustRedraw) throws NativeAPIException {
    logger.i("removeGlobalAttribute");
    checkState();
    nativeRemoveGlobalAttribute(attrName, mustRedraw);
  }

  /**
   * The returned index is what loadMapState and eraseMapState expect as stateIndex.
   */
  @Override
  public long saveMapState() throws NativeAPIException {
    logger.i("saveMapState");
    checkState();
    return nativeSaveMapState();
  }

  @Override
  public void loadMapState(final long stateIndex) throws NativeAPIException {
    logger.i("loadMapState");
    checkState();
    nativeLoadMapState(stateIndex);
  }

  @Override
  public void eraseMapState(final long stateIndex) throws NativeAPIException {
    logger.i("eraseMapState");
    checkState();
    nativeEraseMapState(stateIndex);
  }

  /**
   * showFeature and hideFeature take a layer serial despite their names, and forward it unchanged.
   */
  @Override
  public void showFeature(final String layerSerial, final boolean animated) throws NativeAPIException {
    logger.i("showFeature");
    checkState();
    nativeShowFeature(layerSerial, animated);
  }

  @Override
  public void hideFeature(final String layerSerial, final boolean animated) throws NativeAPIException {
    logger.i("hideFeature");
    checkState();
    nativeHideFeature(layerSerial, animated);
  }

  @Override
  public void setFeatureStyle(final String layerSerial, final String featureSerial, final String style, final boolean animated) throws NativeAPIException {
    logger.i("setFeatureStyle");
    checkState();
    nativeSetFeatureStyle(layerSerial, featureSerial, style, animated);
  }

  /**
   * Same registry as the APIStatusCallback overloads, reached through the cast.
   */
  @Override
  public void addCallback(RuntimeCallback callback) {
    addCallback((NativeAPICallback) callback);
  }

  @Override
  public void removeCallback(RuntimeCallback callback) {
    removeCallback((NativeAPICallback) callback);
  }

  @Override
  public void resetCallback(RuntimeCallback callback) {
    resetCallback((NativeAPICallback) callback);
  }

  // Native Methods Callback

  @SuppressWarnings("unused")
  private void onFailLoad(final int code) {
    // Status listeners run synchronously on the calling thread while the callbacks lock is held. A
    // listener that blocks therefore delays this call, and any other thread trying to add or
    // remove a listener waits until it finishes.
    Log.d(TAG, "onFailLoad");
    synchronized (callbacks) {
      // SparseArray keeps keys sorted, so listeners are visited in ascending hashCode order, not
      // in registration order.
      for (int i = 0; i < callbacks.size(); i++) {
        // The walk goes by index through keyAt, since the keys are hash values and not 0..size-1.
        NativeAPICallback callback = callbacks.get(callbacks.keyAt(i));
        // Only entries that implement APIStatusCallback get this event; runtime-only listeners are
        // skipped.
        if (callback instanceof APIStatusCallback) {
          ((APIStatusCallback) callback).onFailLoad(code);
        }
      }
    }
  }

  /**
   * Same pattern as onFailLoad, delivered synchronously under the lock.
   */
  @SuppressWarnings("unused")
  private void onFinishLoad() {
    Log.d(TAG, "onFinishLoad");
    synchronized (callbacks) {
      for (int i = 0; i < callbacks.size(); i++) {
        NativeAPICallback callback = callbacks.get(callbacks.keyAt(i));
        if (callback instanceof APIStatusCallback) {
          ((APIStatusCallback) callback).onFinishLoad();
        }
      }
    }
  }

  /**
   * Same synchronous delivery as onFailLoad; no state here, including nativePointer, is changed by
   * it.
   */
  @SuppressWarnings("unused")
  private void onFinishDestroy() {
    Log.d(TAG, "onFinishDestroy");
    synchronized (callbacks) {
      for (int i = 0; i < callbacks.size(); i++) {
        NativeAPICallback callback = callbacks.get(callbacks.keyAt(i));
        if (callback instanceof APIStatusCallback) {
          ((APIStatusCallback) callback).onFinishDestroy();
        }
      }
    }
  }

  /**
   * Logs at verbose level, unlike the debug logs of the other callbacks.
   */
  @SuppressWarnings("unused")
  private void onCameraChanged() {
    logger.v("onCameraChanged");
    synchronized (callbacks) {
      for (int i = 0; i < callbacks.size(); i++) {
        // Declared final so the anonymous Runnable can capture it. Because the reference is
        // captured, a listener removed after the post still receives this event.
        final NativeAPICallback c = callbacks.get(callbacks.keyAt(i));
        if (c instanceof RuntimeCallback) {
          // Posting means listeners run later on the main thread, after the lock is released, so
          // they can register or remove listeners without touching the array during this walk.
          handlerUI.post(
              new Runnable() {
                @Override
                public void run() {
                  ((RuntimeCallback) c).onCameraChanged();
                }
              });
        }
      }
    }
  }

  /**
   * The same featureIds and coords arrays are shared by every posted Runnable, so a listener that
   * changes them changes what later listeners see.
   */
  @SuppressWarnings("unused")
  private void onSingleTap(final long[] featureIds, final double[] coords) {
    Log.d(TAG, "onSingleTap");
    synchronized (callbacks) {
      for (int i = 0; i < callbacks.size(); i++) {
        final NativeAPICallback c = callbacks.get(callbacks.keyAt(i));
        if (c instanceof RuntimeCallback) {
          // Each runtime listener gets its own post, and they run on the main thread in the order
          // they were posted.
          handlerUI.post(
              new Runnable() {
                @Override
                public void run() {
                  ((RuntimeCallback) c).onSingleTap(featureIds, coords);
                }
              });
        }
      }
    }
  }

  /**
   * Same delivery as onSingleTap: shared arrays, one main-thread post per runtime listener.
   */
  @SuppressWarnings("unused")
  private void onLongPress(final long[] featureIds, final double[] coords) {
    Log.d(TAG, "onLongPress");
    synchronized (callbacks) {
      for (int i = 0; i < callbacks.size(); i++) {
        final NativeAPICallback c = callbacks.get(callbacks.keyAt(i));
        if (c instanceof RuntimeCallback) {
          handlerUI.post(
              new Runnable() {
                @Override
                public void run() {
                  ((RuntimeCallback) c).onLongPress(featureIds, coords);
                }
              });
        }
      }
    }
  }

  public void addCallback(NativeAPICallback callback) {
    // Done under the callbacks lock that the dispatch loops hold. A null callback throws
    // NullPointerException from hashCode.
    synchronized (callbacks) {
      // Replaces any entry with the same hashCode, so adding the same object twice keeps one
      // entry, and two objects with equal hashCode replace each other.
      callbacks.put(callback.hashCode(), callback);
    }
  }

  /**
   * A callback that was never added changes nothing; a null callback throws NullPointerException
   * from hashCode.
   */
  public void removeCallback(NativeAPICallback callback) {
    synchronized (callbacks) {
      // Removal is by hashCode, so it also drops a different listener that holds the same key.
      callbacks.remove(callback.hashCode());
    }
  }

  /**
   * Ignores its argument and empties the whole registry.
   */
  public void resetCallback(NativeAPICallback callback) {
    synchronized (callbacks) {
      callbacks.clear();
    }
  }

  /**
   * Runs only if the garbage collector finalizes this object.
   */
  @Override
  public void finalize() throws Throwable {
    Log.d(TAG, "finalize");
    try {
      // nativeDestroy runs here only while nativePointer is nonzero.
      if (nativePointer != 0) {
        logger.i("native destroy!");
        nativeDestroy();
        // Reset after nativeDestroy, so checkState rejects later calls.
        nativePointer = 0;
      }
    } finally {
      // In finally so super.finalize still runs when nativeDestroy throws.
      super.finalize();
    }
  }

  /**
   * Reads the volatile pointer once without locking, so it only reports whether the pointer was
   * nonzero at that moment.
   */
  private void checkState() throws NativeAPIIllegalStateException {
    if (nativePointer == 0) {
      // Thrown for every checked call made while nativePointer is 0.
      throw new NativeAPIIllegalStateException("Native pointer points to memory address 0");
    }
  }

  // Native Methods

  private static native void nativeInit();

  /**
   * JNI matches the arguments by position and type: nine doubles, an int, then two booleans. The
   * easing mode and the first unused int of setCameraValues are widened to doubles.
   */
  private native void nativeSetCameraValues(double tiltHigh, double tiltLow, double lookAtX, double lookAtY, double lookAtZ, double distance, double bearing, double easingMode, double unused1, int unused2, boolean perspective, boolean animated);

  /**
   * The two tilt natives take one double each.
   */
  private native void nativeSetCameraTiltLow(double tiltLow);

  private native void nativeSetCameraTiltHigh(double tiltHigh);

  private native void nativeSetBearing(double bearing);

  private native void nativeSetBearingAnimated(double bearing, boolean animated);

  /**
   * Seven String parameters, matched by position with setData's arguments.
   */
  private native void nativeSetData(String atlasFile, String cellFolder, String fontFile, String sdfIconFile, String databasePath, String settingPath, String styleFile);

  private native double[] nativeGetCameraValues();

  private native void nativeSetRegion(double swLat, double swLng, double neLat, double neLng, boolean animated);

  private native void nativeResize(int width, int height);

  /**
   * Returns the boolean that render passes on unchanged.
   */
  private native boolean nativeRender();

  /**
   * Reached through create without the checkState gate.
   */
  private native void nativeCreate(int renderMode);

  private native void nativeLowMemory();

  /**
   * Called both from destroy and from finalize.
   */
  private native void nativeDestroy();

  private native void nativeHandleRotate(float deltaRotation);

  private native void nativeHandleRotateStart(float deltaRotation);

  private native void nativeHandleMoveTouch(float x, float y);

  private native void nativeHandleLongPressTap(float x, float y);

  private native void nativeHandleStopScale();

  private native void nativeStartTouch(float x, float y);

  private native void nativeStopTouch();

  private native void nativeHandleStartScale(float scaleFactor);

  private native void nativeHandleScale(float deltaScale);

  private native void nativeHandleDoubleTap(float x, float y);

  private native void nativeHandleSingleTap(float x, float y);

  /**
   * The final modifiers on these parameters have no effect across JNI.
   */
  private native void projectionApiToDisplayNative(final double[] coordinates, final int n);

  private native void projectionDisplayToApiNative(final double[] coordinates, final int n);

  private native void projectCoordinateToScreenPointsNative(final double[] coordinates, final int n);

  private native void nativeMoveTilt(float deltaTilt);

  private native void nativeStartTilt(float deltaTilt);

  private native void nativeReloadMap();

  private native void nativeSetMapLabelLocale(String locale);

  private native void moveToPositionWithBearingNative(double easting, double northing, double altitude, double bearing, boolean animated);

  private native double[] nativeGetMapBoundsUTM();

  private native double[] nativeGetMapCenter();

  private native long nativeGetFeatureIdFromOriginalSerial(String original_serial);

  /**
   * Takes a float level, matching getLocalizedFloorName.
   */
  private native String nativeGetLocalizedFloorName(float level, String language);

  private native double[] nativeGetFeatureCoordinateById(long featureId);

  /**
   * Returns a Feature object built on the native side.
   */
  private native Feature nativeGetFeatureWithId(long id);

  private native long[] nativeGetFeatureIdsWithSql(String sql_query);

  /**
   * Returns an int, while the other spotlight natives take a long markerIndex.
   */
  private native int nativeAddSpotlight(double easting, double northing, double altitude);

  private native void nativeUpdateSpotlightCoordinate(long markerIndex, double easting, double northing, double altitude, boolean animated);

  private native void nativeUpdateSpotlightAccuracyRadius(long markerIndex, float accuracyRadius, boolean animated);

  /**
   * Both color arrays are expected to hold nine floats, each block three RGB triples, as
   * updateSpotlightAttributes builds them.
   */
  private native void nativeUpdateSpotlightAttributes(long markerIndex, boolean enableXRay, float[] colors, float accuracyAlpha, float[] xRayColors, float innerRadius, float outerRadius, boolean enableCameraScale, float cameraMinScale, float cameraMaxScale, float aboveLevelVisibilityFactor, float xRayVisibilityFactor);

  private native void nativeRemoveSpotlight(long markerIndex);

  private native void nativeSetFeatureAttribute(String targetFeatureIds, String attributeName, String attributeValue);

  private native void nativeSetFeatureAttribute(String targetFeatureIds, String attributeName, long attributeValue);

  private native void nativeSetFeatureAttribute(String targetFeatureIds, String attributeName, long attributeValue, boolean mustRedraw);

  private native void nativeSetFeatureAttribute(String targetFeatureIds, String attributeName, String attributeValue, boolean mustRedraw);

  private native int getLevelNative();

  private native void setLevelNative(int level);

  private native void nativeRemoveFeatureAttribute(String targetFeatureIds, String attributeName);

  private native void nativeRemoveFeatureAttribute(String targetFeatureIds, long attributeName);

  private native void nativeRemoveFeatureAttribute(String targetFeatureIds, long attributeName, boolean mustRedraw);

  private native void nativeRemoveFeatureAttribute(String targetFeatureIds, String attributeName, boolean mustRedraw);

  private native void nativeUpdateStyle();

  private native void nativeSetStyle(String style);

  private native void nativeSetStyle(String style, String config);

  private native void removeCustomObjectNative(long objectId);

  private native long nativeCreatePolygonFeature(int ringCount, int[] ringPointCounts, double[] coordinates, String featureType, float zmin, float zmax);

  private native long[] nativeAddFeaturesFrom(String path);

  private native int nativeGetMinimumLevel();

  private native int nativeGetMaximumLevel();

  /**
   * Returns an int, which addCustomLine widens to long; addRoutingLineNative and
   * createLocationPointNative do the same.
   */
  private native int addCustomLineNative(double[] points, int n, String color);

  private native int addRoutingLineNative(double[] points, int n, String color);

  private native int createLocationPointNative(double x, double y, double level, String style);

  private native void set3DModeNative(boolean is3d, boolean animated);

  /**
   * Returns a float that mapFloorHeight returns unchanged.
   */
  private native float nativeMapFloorHeight();

  private native void setDirectionNative(double direction, boolean animated);

  private native void moveToCoordinateWithRadiusNative(double easting, double northing, double radius, boolean animated);

  private native void moveToPositionWithRadiusNative(double easting, double northing, double altitude, double radius, boolean animated);

  private native void moveToPositionNative(double easting, double northing, double altitude, boolean animated);

  private native void nativeUnHighlightFeature(long featureId);

  private native void nativeHighlightFeature(long featureId);

  private native void nativeDeselectFeature(long featureId);

  private native void selectFeatureNative(long featureId);

  private native void nativeStopAllCameraAnimations();

  /**
   * Returns a float distance, while nativeZoomToDistance takes a double.
   */
  private native float nativeGetDistance();

  private native void nativeZoomToDistance(double distance, boolean animated);

  private native void moveToFeatureWithRadiusNative(long featureId, double radius, boolean animated);

  private native void zoomInToFeatureWithOriginalSerialNative(String originalSerial, boolean animated);

  private native void zoomInToFeatureWithIdNative(long id, boolean animated);

  /**
   * Receives the caller's String array as is.
   */
  private native void moveToFeaturesSerialsNative(String[] featureSerials, boolean animated);

  private native void moveToFeatureNative(long featureId, boolean animated);

  private native void moveToFeaturesNative(long[] featureIds, boolean animated);

  private native void moveToFeatureSerialNative(String featureSerial, boolean animated);

  private native void nativeSetGlobalAttribute(String attrName, String attrValue, boolean mustRedraw);

  private native void nativeRemoveGlobalAttribute(String attrName, boolean mustRedraw);

  /**
   * Returns the long state index used by nativeLoadMapState and nativeEraseMapState.
   */
  private native long nativeSaveMapState();

  private native void nativeLoadMapState(long stateIndex);

  private native void nativeEraseMapState(long stateIndex);

  private native void nativeShowFeature(String layerSerial, boolean animated);

  private native void nativeHideFeature(String layerSerial, boolean animated);

  /**
   * Takes a layer serial, a feature serial, a style string and an animation flag, in that order,
   * matching setFeatureStyle.
   */
  private native void nativeSetFeatureStyle(String layerSerial, String featureSerial, String style, boolean animated);
}
