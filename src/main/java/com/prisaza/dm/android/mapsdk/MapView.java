package com.prisaza.dm.android.mapsdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.compass.CompassManager;
import com.prisaza.dm.android.compass.CompassView;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.DeepMapInfo;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.engine.RuntimeAPI;
import com.prisaza.dm.android.engine.RuntimeCallback;
import com.prisaza.dm.android.engine.StatusCallback;
import com.prisaza.dm.android.location.LocationProvider;
import com.prisaza.dm.android.location.LocationTrackingMode;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.types.MapCoordinateRegion;
import com.prisaza.dm.android.mapsdk.types.Vector2;
import com.prisaza.dm.android.mapsdk.utils.CameraUtil;
import com.prisaza.dm.android.mapsdk.utils.UIColor;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.datatypes.Point;
import com.prisaza.dm.android.routing.jni.RouterAPIProvider;
import com.prisaza.dm.android.utils.AndroidUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The map view widget is a {@link RelativeLayout} overlay for the GLTextureView and contains the map.
 */
public class MapView extends RelativeLayout implements CompassManager.CompassListener, RuntimeCallback, StatusCallback, LocationProvider.Listener {
    private static final String TAG = "sdk::MapView";
    private final RuntimeAPI api = NativeAPIProvider.getInstance();
    ImageView mDeepMapLogo;
    TextView mOSMLegalInfo;
    ProgressBar mProgress;
    ReadyDelegate _readyDelegate = null;
    CameraDelegate _deepCameraDelegate = null;
    AnnotationHolderLayout mAnnotationHolderLayout = null;
    RoutingPathFeature _routingPath = null;
    FeatureUtil featureUtil = new FeatureUtil();
    CameraUtil cameraUtil = new CameraUtil();
    private TapDelegate _tapDelegate;
    CompassManager mCompassManager;
    CompassView mCompassView;
    private long mapStateHandleId = -1;
    private boolean _showsUserLocation;
    private boolean touchesDisabled;
    private GestureDetectorManager detectorManager;

    private LocationTrackingMode currentLocationTrackingMode;

    private LocationProvider locationProvider;
    private GLTextureView mGLTextureView = null;

    private Location _userLocation = null;
    private Spotlight _spotlight = null;

    //region ------ Constructors
    public MapView(Context context) {
        super(context);
        _showsUserLocation = true;
        touchesDisabled = false;
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _showsUserLocation = true;
        touchesDisabled = false;
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _showsUserLocation = true;
        touchesDisabled = false;
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _showsUserLocation = true;
        touchesDisabled = false;
        init(context);
    }

    //endregion
    //region ------ LifeCycle Methods
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hdm_map_view, this, true);
        initMap();
        initLifecycle();
        mCompassManager = new CompassManager(context);
        mCompassManager.setCompassListener(this, 16);
        initUI(context);
    }

    @Override
    public void onAzimuthChanged(float azimuth) {
        // The azimuth is only stored as the bearing of the last known location, and before any
        // location has arrived it is dropped.
        if (_userLocation != null) {
            _userLocation.setBearing(azimuth);
        }
    }

    @Override
    public void onStartLoad() {
        // Touches stay off while the engine loads, so onTouchEvent hands events to the plain view
        // and gestures never reach the camera mid-load.
        touchesDisabled = true;
        Log.d(TAG, "onStartLoad: " + touchesDisabled);

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailLoad(String msg) {
        // Touches stay off after a failed load as well; only onFinishLoad turns them back on.
        touchesDisabled = true;
        Log.d(TAG, "onFailLoad: " + touchesDisabled);

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishLoad() {
        // The ready delegate is called before touches come back on, so during onReady the gestures
        // are still off.
        if (_readyDelegate != null) {
            _readyDelegate.onReady();
        }

        touchesDisabled = false;
        Log.d(TAG, "onFinishLoad: " + touchesDisabled);

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSingleTap(long[] ids, double[] coordinate) {
        if (_tapDelegate != null) {
            // The native side passes the tapped point as three doubles (x, y, z); an array shorter
            // than three throws here.
            MapCoordinate mapCoordinate = new MapCoordinate(coordinate[0], coordinate[1], coordinate[2]);
            _tapDelegate.onSingleTap(featureUtil.getFeaturesFromIds(ids), mapCoordinate);
        }
    }

    @Override
    public void onLongPress(long[] ids, double[] coordinate) {
        if (_tapDelegate != null) {
            MapCoordinate mapCoordinate = new MapCoordinate(coordinate[0], coordinate[1], coordinate[2]);
            _tapDelegate.onLongPress(featureUtil.getFeaturesFromIds(ids), mapCoordinate);
        }
    }

    @Override
    public void onCameraChanged() {
        if (isShowsCompass()) {
            updateCompass();
        }
        if (_deepCameraDelegate != null) {
            _deepCameraDelegate.onCameraChanged();
        }
    }

    @Override
    public void onLocationChanged(LocationProvider locationProvider, Location location) {
        updateLocation(location);
    }

    @Override
    public void removeView(View view) {
        // Clearing the field lets addGLTextureView make a new texture view later, even when
        // something other than removeGLTextureView took this one out.
        if (view == mGLTextureView) {
            mGLTextureView = null;
        }
        super.removeView(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasWindowFocus + " " + hashCode());
        // The texture view is added again each time focus returns; addGLTextureView does nothing
        // if one is already attached.
        if (hasWindowFocus) {
            Log.d(TAG, "addGLTextureView");
            addGLTextureView();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touches are off, the gesture detector is bypassed and the event goes to the plain
        // RelativeLayout handling.
        if (touchesDisabled) {
            return super.onTouchEvent(event);
        }
        return detectorManager.onTouchEvent(event);
    }

    //endregion
    //region ------ Private Methods

    private void initLifecycle() {
        // An AppCompatActivity is also an Activity, so the support check must come first or the
        // framework fragment manager would be used.
        if (getContext() == null) return;
        if (getContext() instanceof AppCompatActivity) {
            initSupportLifecycle();
        } else if (getContext() instanceof Activity) {
            initNormalLifecycle();
        } else {
            // For any other context, such as an application context, no fragment callbacks are
            // registered, and onResume and onPause are never called automatically.
            le("initLifecycle: not support context:" + getContext().getClass().getName());
        }

    }

    /**
     * The framework fragment lifecycle callbacks need API level 26; below that this method must
     * not be reached.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initNormalLifecycle() {
        ((Activity) getContext()).getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                // Every fragment of the activity, nested ones too because of the recursive flag,
                // resumes this map, so one map may be resumed several times.
                MapView.this.onResume();
                ld("onFragmentResumed (" + f.getClass().getSimpleName() + ")mapview=" + MapView.this.hashCode());
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
                MapView.this.onPause();
                ld("onFragmentPaused (" + f.getClass().getSimpleName() + ")mapview=" + MapView.this.hashCode());

            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentDestroyed(fm, f);
                ((Activity) getContext()).getFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                ld("onFragmentDestroyed (" + f.getClass().getSimpleName() + ")mapview=" + MapView.this.hashCode());

            }
        }, true);
    }

    private void initSupportLifecycle() {
        ((AppCompatActivity) getContext()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull androidx.fragment.app.FragmentManager fm, @NonNull androidx.fragment.app.Fragment f) {
                super.onFragmentResumed(fm, f);
                MapView.this.onResume();
                ld("onFragmentResumed (" + f.getClass().getSimpleName() + ") mapview=" + MapView.this.hashCode());
            }

            @Override
            public void onFragmentPaused(@NonNull androidx.fragment.app.FragmentManager fm, @NonNull androidx.fragment.app.Fragment f) {
                super.onFragmentPaused(fm, f);
                MapView.this.onPause();
                ld("onFragmentPaused (" + f.getClass().getSimpleName() + ") mapview=" + MapView.this.hashCode());
            }

            @Override
            public void onFragmentDestroyed(@NonNull androidx.fragment.app.FragmentManager fm, @NonNull androidx.fragment.app.Fragment f) {
                super.onFragmentDestroyed(fm, f);

                ((AppCompatActivity) getContext()).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                ld("onFragmentDestroyed (" + f.getClass().getSimpleName() + ")mapview=" + MapView.this.hashCode());
            }
        }, true);
    }

    private void initMap() {
        addGLTextureView();

        // Touches start off when the engine has not started yet; onFinishLoad turns them on once
        // loading is done.
        touchesDisabled = !Engine.getInstance().isStarted();

        Log.d(TAG, "initMap: touches" + touchesDisabled);

        detectorManager = new GestureDetectorManager(this);
        api.addCallback(this);
        // The handle is still -1 at this point, so the engine gets a state handle that was never
        // saved.
        loadMapState(mapStateHandleId);
    }

    private void addGLTextureView() {
        if (mGLTextureView != null)
            return;
        mGLTextureView = new GLTextureView(getContext());
        // Index 0 puts the GL surface under the logo, legal text, compass and annotations, so
        // those overlays stay visible and can be tapped.
        addView(mGLTextureView, 0);
        Log.d(TAG, "add GL texture view: " + mGLTextureView.hashCode() + " mp" + this.hashCode());
    }

    @SuppressWarnings("UnusedReturnValue")
    void removeGLTextureView() {
        Log.d(TAG, "try remove GL texture view");
        if (mGLTextureView != null) {
            Log.d(TAG, "remove GL texture view: " + mGLTextureView.hashCode() + " mp" + this.hashCode());
            this.removeView(mGLTextureView);
        }
        // The field is cleared even when the view was already detached, so the next
        // addGLTextureView always makes a fresh one.
        mGLTextureView = null;
    }

    private void initUI(final Context context) {
        mAnnotationHolderLayout = findViewById(R.id.annotationHolder);
        mProgress = findViewById(R.id.progressBar);
        // Spins without end because no load percentage is reported; onStartLoad and the two finish
        // callbacks only show and hide it.
        mProgress.setIndeterminate(true);

        mDeepMapLogo = findViewById(R.id.deepMapLogo);
        mDeepMapLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.tryOpenDeepMapTM(context);
            }
        });

        mOSMLegalInfo = findViewById(R.id.legalInfo);
        mOSMLegalInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.tryOpenUrl(context, "https://www.openstreetmap.org/copyright");
            }
        });

        mCompassView = findViewById(R.id.compassView);
        mCompassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation runs from fully opaque to 80 %, a short fade that marks the tap.
                AlphaAnimation appearAnimation = new AlphaAnimation(1, .8f);
                v.startAnimation(appearAnimation);
                // Setting the direction to 0 turns the map to north, and setDirection also
                // switches location tracking off.
                setDirection(0, true);
            }
        });
    }

    void onResume() {
        // The status callback is removed again in onPause, so load events reach this view only
        // while it is resumed.
        Engine.getInstance().addStatusCallback(this);

        // When the engine is already running, onFinishLoad may not fire again, so the ready
        // delegate is called here instead.
        if (Engine.getInstance().isStarted()) {
            if (_readyDelegate != null) {
                _readyDelegate.onReady();
            }
        }

        api.addCallback(this);
        mCompassManager.onResume();
        ld("onResume. Engine.isStarted = " + Engine.getInstance().isStarted() + " mapview=" + this.hashCode());

        if (mAnnotationHolderLayout != null) {
            mAnnotationHolderLayout.setVisibility(VISIBLE);
            mAnnotationHolderLayout.onResume();
        }

        // Tracking is applied again only for the two follow modes. Because setUserTrackingMode
        // returns early when the mode has not changed, this call changes nothing here.
        if (currentLocationTrackingMode == LocationTrackingMode.FOLLOW || currentLocationTrackingMode == LocationTrackingMode.FOLLOW_WITH_DIRECTION) {
            setUserTrackingMode(currentLocationTrackingMode);
        }

        // Restores the camera, level and selection saved by the last onPause.
        loadMapState(mapStateHandleId);
        ld("onResume. loadMapState = " + mapStateHandleId);
    }

    void onPause() {
        // The state must be saved before the callback is removed and the spotlight is taken off,
        // so the saved state still matches the view.
        mapStateHandleId = saveMapState();
        mCompassManager.onPause();
        ld("onPause: " + this.hashCode());
        api.removeCallback(this);

        // The spotlight of the user location is removed on every pause. showUserLocation makes it
        // again with a new engine id.
        removeSpotlight(_spotlight);
        _spotlight = null;
        if (mAnnotationHolderLayout != null) {
            mAnnotationHolderLayout.setVisibility(View.GONE);
            mAnnotationHolderLayout.onPause();
        }
        Engine.getInstance().removeStatusCallback(this);
    }

    //endregion
    //region ------ Public Methods

    /**
     * Sets the delegate for the map camera.
     *
     * @param value The new map camera delegate.
     */
    public void setCameraDelegate(CameraDelegate value) {
        _deepCameraDelegate = value;
    }

    /**
     * Sets the delegate for the map view ready event.
     *
     * @param value The new map view ready delegate.
     */
    public void setReadyDelegate(ReadyDelegate value) {
        _readyDelegate = value;
    }

    /**
     * Sets the tap delegate.
     *
     * @param value The new tap delegate.
     */
    public void setTapDelegate(TapDelegate value) {
        _tapDelegate = value;
    }

    /**
     * Sets the background color of the map.
     *
     * @param color The new background color.
     */
    public void setMapBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Sets the background color of the map.
     *
     * @param alpha The alpha component of the color (0-255).
     * @param red   The red component of the color (0-255).
     * @param green The green component of the color (0-255).
     * @param blue  The blue component of the color (0-255).
     */
    public void setMapBackgroundColor(int alpha, int red, int green, int blue) {
        int color = Color.argb(alpha, red, green, blue);
        setBackgroundColor(color);
    }

    /**
     * Sets the north direction of the map.
     *
     * @param angle    The new angle in degrees.
     * @param animated If true, the change will be animated.
     */
    public void setDirection(final double angle, final boolean animated) {
        // Any explicit camera move stops location follow mode, so tracking does not pull the
        // camera back.
        setUserTrackingMode(LocationTrackingMode.NONE);
        // The engine call is queued to the engine thread. If the engine instance is null, the call
        // is dropped.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.setDirection(angle, animated);
            }
        });
    }

    /**
     * Sets the map bounding box.
     *
     * @param region   The {@link MapCoordinateRegion} describing the region.
     * @param animated If true, the change will be animated.
     */
    public void setRegion(MapCoordinateRegion region, boolean animated) {
        // The corners are the center minus and plus half the deltas. For example, center (10, 20)
        // with deltas (2, 4) gives corners (9, 18) and (11, 22).
        api.setRegion(region.center.getLatitude() - region.latitudeDelta / 2, region.center.getLongitude() - region.longitudeDelta / 2, region.center.getLatitude() + region.latitudeDelta / 2, region.center.getLongitude() + region.longitudeDelta / 2, animated);
    }

    /**
     * Go to the Position
     *
     * @param x        The x-coordinate in baumer koordinates.
     * @param y        The y-coordinate in baumer koordinates.
     * @param z        The height in baumer koordinates.
     * @param animated If true, the change will be animated.
     */
    public void moveToPosition(final double x, final double y, final double z, final boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.moveToPosition(x, y, z, animated);
            }
        });
    }

    /**
     * Move to position with radius.
     *
     * @param x        The x-coordinate in baumer koordinates.
     * @param y        The y-coordinate in baumer koordinates.
     * @param z        The height in baumer koordinates.
     * @param radius   The radius to consider.
     * @param animated If true, the change will be animated.
     */
    public void moveToPosition(final double x, final double y, final double z, final double radius, final boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                api.moveToPositionWithRadius(x, y, z, radius, animated);
            }
        });
    }

    /**
     * Go to the feature
     *
     * @param featureId The id of the feature to move to.
     * @param animated  If true, the change will be animated.
     */
    public void moveToFeature(long featureId, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.moveToFeature(featureId, animated);
    }

    /**
     * Go to the feature
     *
     * @param feature  The feature to move to.
     * @param animated If true, the change will be animated.
     */
    public void moveToFeature(Feature feature, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        // Tracking is switched off before the null check, so a null feature still stops tracking.
        if (feature == null) return;
        if (feature instanceof RoutingPathFeature) {
            RoutingPathFeature routingPathFeature = (RoutingPathFeature) feature;
            moveToFeature(routingPathFeature.getFeatureId(), animated);
        } else {
            moveToFeature(feature.getFeatureId(), animated);
        }
    }

    /**
     * Move to feature with radius.
     *
     * @param featureId The id of the feature to move to.
     * @param radius    The radius to consider.
     * @param animated  If true, the change will be animated.
     */
    public void moveToFeature(long featureId, double radius, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.moveToFeatureWithRadius(featureId, radius, animated);
    }

    /**
     * Move to features.
     *
     * @param features The IDs of the features to move to.
     * @param animated If true, the change will be animated.
     */
    public void moveToFeatures(long[] features, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.moveToFeatures(features, animated);
    }

    /**
     * Move to feature.
     *
     * @param featureID The original serial of the feature.
     * @param animated  If true, the change will be animated.
     */
    public void moveToFeature(String featureID, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.moveToFeatureSerial(featureID, animated);
    }

    /**
     * Move to features.
     *
     * @param originalSerials The original serials of the features.
     * @param animated        If true, the change will be animated.
     */
    public void moveToFeatures(String[] originalSerials, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.moveToFeaturesSerials(originalSerials, animated);
    }

    /**
     * Zoom to feature.
     *
     * @param featureId The id of the feature to move to.
     * @param animated  If true, the change will be animated.
     */
    public void zoomInToFeature(long featureId, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.zoomInToFeatureWithId(featureId, animated);
    }

    /**
     * Zoom to feature.
     *
     * @param originalSerial The original serial of the feature.
     * @param animated       If true, the change will be animated.
     */
    public void zoomInToFeature(String originalSerial, boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        api.zoomInToFeatureWithOriginalSerial(originalSerial, animated);
    }

    /**
     * Zooms to a given distance.
     *
     * @param distance The distance to the camera the map will have in the processed direction in meters.
     * @param animated If true, the change will be animated.
     */
    public void zoomToDistance(double distance, boolean animated) {
        api.zoomToDistance(distance, animated);
    }

    /**
     * Calculates the distance the map is currently to the camera in the processed direction.
     *
     * @return Distance to the camera in processed direction in meters.
     */
    public double getDistance() {
        return api.getDistance();
    }

    /**
     * Get Coordinate from feature.
     *
     * @param id of the feature to get.
     * @return coordiante.
     */
    public MapCoordinate getCoordinateFromFeature(long id) {
        double[] res = api.getFeatureCoordinateById(id);
        // The native result is read as x, y, z; an array shorter than three throws.
        return new MapCoordinate(res[0], res[1], res[2]);
    }

    /**
     * Get Feature.
     *
     * @param id of the feature to get.
     * @return feature or null.
     */
    public Feature getFeature(long id) {
        return getLocator().getFeatureById(id);
    }

    /**
     * Get the displayed center coordinate of the map.
     *
     * @return {@link Vector2} containing a double for latitude and longitude
     */
    public Vector2 getMapCenter() {
        double[] result = api.getMapCenter();
        return new Vector2(result[0], result[1]);
    }

    /**
     * Get the displayed region on the map.
     *
     * @return {@link MapCoordinateRegion} containing a center coordinate, a span over x and a span over y
     */
    public MapCoordinateRegion getMapBounds() {
        double[] boundsUTM = api.getMapBoundsUTM();

        // This instance is not used; only the static methods below are called.
        new ProjectDisplayUtil();

        // The UTM bounds are read as center x, center y, half width and half height. For example,
        // [100, 200, 5, 10] gives corners (95, 190) and (105, 210).
        MapCoordinate lower = new MapCoordinate(boundsUTM[0] - boundsUTM[2], boundsUTM[1] - boundsUTM[3], 0);
        MapCoordinate upper = new MapCoordinate(boundsUTM[0] + boundsUTM[2], boundsUTM[1] + boundsUTM[3], 0);

        MapCoordinate apiLower = ProjectDisplayUtil.projectDisplayToApiCoordinate(lower);
        MapCoordinate apiUpper = ProjectDisplayUtil.projectDisplayToApiCoordinate(upper);

        // Both corners are projected first and then averaged, so the center is the midpoint of the
        // projected corners, not the projected UTM center.
        MapCoordinate boundsCenter = new MapCoordinate((apiLower.getX() + apiUpper.getX()) * 0.5, (apiLower.getY() + apiUpper.getY()) * 0.5, 0);
        double lenX = Math.abs(apiUpper.getX() - apiLower.getX());
        // The width and height are absolute values, so they stay positive when the projection
        // swaps the order of the corners.
        double lenY = Math.abs(Math.abs(apiUpper.getY() - apiLower.getY()));

        return new MapCoordinateRegion(boundsCenter, lenX, lenY);
    }

    /**
     * Is given coordinate within the region of the displayed map
     *
     * @param mapCoordinate The {@link MapCoordinate} to be checked.
     * @return boolean if coordinate is within displayed region
     */
    public boolean isInsideMap(MapCoordinate mapCoordinate) {
        MapCoordinateRegion region = getMapBounds();
        return region.isInside(mapCoordinate);
    }

    /**
     * Returns a Locator instance which is associated with this map view.
     *
     * @return A Locator instance.
     */
    public Locator getLocator() {
        return new Locator();
    }

    /**
     * Stops all camera animations directly.
     */
    public void stopAllCameraAnimations() {
        api.stopAllCameraAnimations();
    }

    /**
     * Selects the feature.
     *
     * @param id Id of feature
     */
    public void selectFeatureWithId(long id) {
        api.selectFeature(id);
    }

    /**
     * Selects the feature.
     *
     * @param originalSerial Original serial of the feature.
     */
    public void selectFeatureWithOriginalSerial(String originalSerial) {
        this.selectFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * Deselects the feature.
     *
     * @param id Id of feature
     */
    public void deselectFeatureWithId(long id) {
        api.deselectFeature(id);
    }

    /**
     * Deselects the Feature.
     *
     * @param originalSerial Original serial of the feature.
     */
    public void deselectFeatureWithOriginalSerial(String originalSerial) {
        this.deselectFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * Highlights the feature.
     *
     * @param id Id of feature
     */
    public void highlightFeatureWithId(long id) {
        api.highlightFeature(id);
    }

    /**
     * Highlights the feature.
     *
     * @param originalSerial Original serial of the feature.
     */
    public void highlightFeatureWithOriginalSerial(String originalSerial) {
        this.highlightFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * Removes the highlight from the feature.
     *
     * @param id Id of feature
     */
    public void unhighlightFeatureWithId(long id) {
        api.unHighlightFeature(id);
    }

    /**
     * Removes the highlight from the feature.
     *
     * @param originalSerial Original serial of the feature.
     */
    public void unHighlightFeatureWithOriginalSerial(String originalSerial) {
        this.unhighlightFeatureWithId(api.getFeatureIdFromOriginalSerial(originalSerial));
    }

    /**
     * Activates/deactivates tap interaction.
     *
     * @param enabled true/false for enable/disable
     */
    public void setTapEnabled(boolean enabled) {
        detectorManager.setTapEnabled(enabled);
    }

    /**
     * Activates/deactivates double tap interaction.
     *
     * @param enabled true/false for enable/disable
     */
    public void setDoubleTapEnabled(boolean enabled) {
        detectorManager.setDoubleTapEnabled(enabled);
    }

    /**
     * Activates/deactivates long press interaction.
     *
     * @param enabled true/false for enable/disable
     */
    public void setLongPressEnabled(boolean enabled) {
        detectorManager.setLongPressEnabled(enabled);
    }

    /**
     * Activates/deactivates zoom interaction.
     *
     * @param enabled true/false for enable/disable
     */
    public void setZoomEnabled(boolean enabled) {
        detectorManager.setZoomEnabled(enabled);
    }

    /**
     * Activates/deactivates rotation interaction of the whole map.
     *
     * @param enabled true/false for enable/disable
     */
    public void setRotationEnabled(boolean enabled) {
        detectorManager.setRotationEnabled(enabled);
    }

    /**
     * Activates/deactivates tilt interaction of the whole map.
     *
     * @param enabled true/false for enable/disable
     */
    public void setTiltRotationEnabled(boolean enabled) {
        detectorManager.setTiltRotationEnabled(enabled);
    }

    /**
     * Sets 3D mode.
     */
    public void set3DMode(boolean enabled, boolean animated) {
        api.set3DMode(enabled, animated);
    }

    /**
     * Turns the map back to north.
     */
    public void resetNorth(boolean animated) {
        setUserTrackingMode(LocationTrackingMode.NONE);
        setDirection(0, animated);
    }

    /**
     * Gets active level.
     *
     * @return The active level
     */
    public int getLevel() {
        return api.getLevel();
    }

    /**
     * Sets active level.
     *
     * @param level the new active level
     */
    public void setLevel(int level) {
        api.setLevel(level);
        if (mAnnotationHolderLayout != null) {
            // Annotations above the top of the active level are cut off. For example, level 2 with
            // a floor height of 3 gives a maxZ of 9.
            mAnnotationHolderLayout.maxZ = (level + 1.0f) * api.mapFloorHeight();
            mAnnotationHolderLayout.onCameraChanged();
        }
    }

    public float getMapLevelHeight() {
        return api.mapFloorHeight();
    }

    /**
     * Gets maximum level
     *
     * @return the maximum level
     */
    public int getMaximumLevel() {
        return api.getMaximumLevel();
    }

    /**
     * Gets minimum level
     *
     * @return the minimum level
     */
    public int getMinimumLevel() {
        return api.getMinimumLevel();
    }

    /**
     * Projects the coordinate in position [x,y,floor] to screen position in pixels [x, y, z]
     *
     * @param coords Array of coordinates
     */
    public void projectCoordinateToScreenPoints(MapCoordinate[] coords) {
        // A null array is ignored. An element that is null throws when it is read.
        if (coords == null) return;
        int size = coords.length;
        // Each coordinate takes three slots (x, y, z), flattened so the native call can project
        // them in place.
        double[] inOutPoints = new double[size * 3];

        for (int c = 0; c < coords.length; ++c) {
            MapCoordinate coord = coords[c];
            inOutPoints[c * 3] = coord.getX();
            inOutPoints[c * 3 + 1] = coord.getY();
            inOutPoints[c * 3 + 2] = coord.getZ();
        }

        api.projectCoordinateToScreenPoints(inOutPoints, size);

        int height = getHeight();
        int width = getWidth();

        for (int i = 0; i < size; i++) {
            // The native result is in the range 0..1 with y pointing up. It is scaled to pixels
            // and y is flipped for the view. For example, (0.5, 0.25) on a 1000 by 800 view gives
            // (500, 600).
            coords[i] = new MapCoordinate(
                    width * inOutPoints[i * 3],
                    height - (height * inOutPoints[i * 3 + 1]),
                    inOutPoints[i * 3 + 2]);
        }
    }

    /**
     * Projects the coordinate in position [x,y,floor] to screen position in pixels [x, y, z]
     *
     * @param coordinate The {@link MapCoordinate} to project.
     * @return The {@link MapCoordinate}.
     */
    @Deprecated()
    public MapCoordinate projectPoint(MapCoordinate coordinate) {
        ProjectDisplayUtil.projectPoints(this, new MapCoordinate[]{coordinate});
        return coordinate;
    }

    /**
     * Projects an api coordinate to display coordinate
     *
     * @param value api coordinate
     * @return display coordinate
     */
    public MapCoordinate projectApiToDisplayCoordinate(MapCoordinate value) {
        return ProjectDisplayUtil.projectApiToDisplayCoordinate(value);
    }

    /**
     * Projects an display coordinate to api coordinate
     *
     * @param value coordinate
     * @return api coordinate
     */
    public MapCoordinate projectDisplayToApiCoordinate(MapCoordinate value) {
        return ProjectDisplayUtil.projectDisplayToApiCoordinate(value);
    }

    /**
     * Projects array of api coordinates to display coordinates
     *
     * @param values api coordinates
     */
    public void projectApiToDisplayCoordinate(MapCoordinate[] values) {
        ProjectDisplayUtil.projectApiToDisplayCoordinate(values);
    }

    /**
     * Projects array of display coordinates to api coordinates
     *
     * @param values display coordinates
     */
    public void projectDisplayToApiCoordinate(MapCoordinate[] values) {
        ProjectDisplayUtil.projectDisplayToApiCoordinate(values);
    }

    /**
     * Cancel navigation
     */
    public void cancelNavigation() {
        if (_routingPath != null) {
            removeFeature(_routingPath);
            _routingPath = null;
        }
        setUserTrackingMode(LocationTrackingMode.NONE);
    }

    /**
     * Navigate with path
     *
     * @param routingPathFeature the feature you want do navigate
     * @param trackingMode       tracking mode
     */
    public void navigateWithPath(RoutingPathFeature routingPathFeature, LocationTrackingMode trackingMode) {
        // Any route shown before is removed first, so only one routing path is on the map at a
        // time.
        cancelNavigation();
        addFeature(routingPathFeature);
        _routingPath = routingPathFeature;
        setUserTrackingMode(trackingMode);
    }

    /**
     * Adds a new feature to the map.
     *
     * @param feature feature to add.
     */
    public void addFeature(Feature feature) {
        // An id of -1 means the feature is not on the map. Adding a feature twice is refused, and
        // removeFeature sets the id back to -1.
        if (feature.getFeatureId() != -1) {
            lw("Feature already added to the map, please remove it before adding");
            return;
        }

        if (feature instanceof RoutingPathFeature) {
            RoutingPathFeature routingPathFeature = (RoutingPathFeature) feature;
            // If the router is not ready, this id is Long.MIN_VALUE, which is not -1, so the
            // feature counts as added.
            long newFeatureId = createRoutingLineFeature(routingPathFeature.mapRouteInfo, feature.getFeatureType());
            routingPathFeature.setFeatureId(newFeatureId);
            ArrayList<Route.Part> parts = routingPathFeature.mapRouteInfo.getRoute().getParts();
            // Start and end markers are made only when the first and last parts both have points.
            // An empty route gets the line only.
            if (!parts.isEmpty() && !parts.get(0).getRoutePoints().isEmpty() && !parts.get(parts.size() - 1).getRoutePoints().isEmpty()) {
                Point startPoint = parts.get(0).getRoutePoints().get(0);
                // The marker height is floor times level height plus 1, which places it just above
                // the floor. For example, floor 2 at a height of 3 gives 7.
                MapCoordinate startCoordinate = new MapCoordinate((float) startPoint.getX(), (float) startPoint.getY(), startPoint.getFloor() * getMapLevelHeight() + 1);

                Point endPoint = parts.get(parts.size() - 1).getRoutePoints().get(parts.get(parts.size() - 1).getRoutePoints().size() - 1);
                MapCoordinate endCoordinate = new MapCoordinate((float) endPoint.getX(), (float) endPoint.getY(), endPoint.getFloor() * getMapLevelHeight() + 1);

                long startPointId = createLocationPoint(startCoordinate, "start.point");
                long endPointId = createLocationPoint(endCoordinate, "end.point");
                routingPathFeature.setStartPointId(startPointId);
                routingPathFeature.setDestPointId(endPointId);
            }
        } else if (feature instanceof PolygonFeature) {
            PolygonFeature polygonFeature = (PolygonFeature) feature;
            long newFeatureId = featureUtil.createPolygonFeature(polygonFeature);
            // Features that are neither routing paths nor polygons keep an id of -1 and are not
            // added.
            feature.setFeatureId(newFeatureId);
        }

    }

    /**
     * Removes a given feature from the map.
     *
     * @param feature feature to remove.
     */
    public void removeFeature(Feature feature) {
        removeFeature(feature.getFeatureId());
        // The id is set back to -1 so the same object can be added again later.
        feature.setFeatureId(-1);
        if (feature instanceof RoutingPathFeature) {
            RoutingPathFeature routingPathFeature = (RoutingPathFeature) feature;
            removeFeature(routingPathFeature.getStartPointId());
            removeFeature(routingPathFeature.getDestPointId());
            routingPathFeature.setStartPointId(-1);
            routingPathFeature.setDestPointId(-1);
        }
    }

    /**
     * Creates a new map feature.
     *
     * @param routingData data for the route.
     * @return The created featureID.
     */
    public long createRoutingLineFeature(MapRouteInfo routingData, String featureType) {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            // Long.MIN_VALUE marks a failure because the router is not set up.
            return Long.MIN_VALUE;
        }
        return featureUtil.createRoutingLineFeature(routingData, featureType);
    }

    /**
     * Draw route.
     *
     * @param routingData data for the route.
     */
    public void drawRoute(RoutingPathFeature routingData) {
        // cancelNavigation runs again inside navigateWithPath, which tracks nothing, so the route
        // is the only path shown.
        cancelNavigation();
        navigateWithPath(routingData, LocationTrackingMode.NONE);
        moveToFeature(_routingPath, true);
    }

    /**
     * Draw route.
     *
     * @param routingData data for the route.
     * @param featureType the type of the feature.
     */
    public List<Long> drawRoute(MapRouteInfo routingData, String featureType) {
        return featureUtil.drawRoute(routingData, featureType);
    }

    /**
     * Draw route.
     *
     * @param routingData data for the route.
     */
    public List<Long> drawRoute(MapRouteInfo routingData) {
        String featureType = "routing.line";
        return featureUtil.drawRoute(routingData, featureType);
    }

    /**
     * Creates a new map feature.
     *
     * @param start Start point of the routing feature.
     * @param end   End point of the routing feature.
     * @return The created feature ID.
     */
    @Deprecated
    public long createRoutingLineFeature(MapCoordinate start, MapCoordinate end, String FeatureType) {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            return Long.MIN_VALUE;
        }
        return featureUtil.createRoutingLineFeature(start, end, FeatureType);
    }

    /**
     * Calculate route between two points.
     *
     * @param start Start point of the routing feature.
     * @param end   End point of the routing feature.
     * @return The created RotingPathFeature.
     */
    public RoutingPathFeature CalculateRouteBetweenPoints(MapCoordinate start, MapCoordinate end) {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            return null;
        }
        return featureUtil.calculateRouteBetweenPoints(start, end);
    }

    /**
     * Calculate tour between points.
     *
     * @param points List Of MapCoordinates.
     * @return The indexes of points.
     */
    public List<Integer> CalculateTourBetweenPoints(List<MapCoordinate> points) {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            return new ArrayList<>();
        }
        return featureUtil.calculateTourBetweenPoints(points);
    }

    /**
     * Draw Whole Graph.
     */
    public void drawWholeGraph() {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            return;
        }
        featureUtil.drawWholeGraph();
    }

    /**
     * Get Whole Graph.
     *
     * @return route.
     */
    public Route getWholeGraph() {
        if (!RouterAPIProvider.getInstance().isInitialized()) {
            return null;
        }
        return featureUtil.getWholeGraph();
    }

    /**
     * Adds features from a file to the map.
     *
     * @param files Path of file with GeoJson.
     */
    public long[] addFeaturesFrom(String files) {
        return featureUtil.addFeaturesFrom(files, getContext());
    }

    /**
     * Add line
     *
     * @param coords Coordinates of the line.
     */
    public long createLine(MapCoordinate[] coords, String FeatureType) {
        return featureUtil.createLine(coords, FeatureType);
    }

    /**
     * Add LocationPoint
     *
     * @param coordinate Position of the point.
     */
    public long createLocationPoint(MapCoordinate coordinate, String FeatureType) {
        return featureUtil.createLocationPoint(coordinate, FeatureType);
    }

    /**
     * Deletes a feature from the map.
     *
     * @param id Id of feature to delete.
     */
    public void removeFeature(Long id) {
        featureUtil.removeFeature(id);
    }

    /**
     * Set visibility for the OSM-Legal-Info label.<br>
     * Visibility can be View.VISIBLE, View.INVISIBLE, View.GONE.
     *
     * @param v The new visibility as defined in the {@link View} class
     */
    public void setOsmLogoVisibility(int v) {
        if (mOSMLegalInfo != null) mOSMLegalInfo.setVisibility(v);
    }

    /**
     * Set visibility for the DeepMap logo.<br>
     * Visibility can be View.VISIBLE, View.INVISIBLE, View.GONE.
     *
     * @param v The new visibility as defined in the {@link View} class
     */
    public void setLogoVisibility(int v) {
        if (mDeepMapLogo != null) mDeepMapLogo.setVisibility(v);
    }

    //endregion
    //region ------ Compass

    protected void updateCompass() {
        MapCamera camera = getCamera();
        if (camera != null) {
            // The compass follows the bearing of the camera. Before the engine has started,
            // getCamera returns null and the compass stays as it is.
            float azimuth = (float) camera.getBearingAngle();
            mCompassView.setAzimuth(azimuth);
        }
    }

    public void showCompass(boolean show) {
        if (mCompassView != null) {
            updateCompass();
            mCompassView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowsCompass() {
        // Throws if called before initUI has found the compass view.
        return mCompassView.getVisibility() == View.VISIBLE;
    }

    //endregion
    //region ------ UserLocation

    public Location getCenterCoordinate() {
        return null;
    }

    @Override
    public void onStatusChanged(LocationProvider locationProvider) {

    }

    public void setUserTrackingMode(LocationTrackingMode value) {
        // Setting the same mode again does nothing, so starting a provider again has no effect
        // unless the mode has changed.
        if (value == currentLocationTrackingMode) return;
        switch (value) {
            case NONE:
                // The provider is kept, so a follow mode later starts it again.
                if (locationProvider != null) {
                    locationProvider.unsubscribe(this);
                    locationProvider.stop();
                }
                break;
            case FOLLOW:
            case FOLLOW_WITH_DIRECTION:
                if (locationProvider != null) {
                    locationProvider.subscribe(this);
                    locationProvider.start();
                }
                break;
        }
        currentLocationTrackingMode = value;
    }

    public void updateLocation(Location location) {
        setUserLocation(location);
    }

    public Location getUserLocation() {
        return _userLocation;
    }

    public void setUserLocation(Location value) {
        _userLocation = value;
    }

    private void addUserLocationStyle(Spotlight spotlight) {
        if (spotlight == null) {
            return;
        }
        spotlight.setInnerColor(UIColor.valueOf(0, 0, 1));
        spotlight.setOuterColor(UIColor.valueOf(1, 1, 1));
        spotlight.setAccuracyColor(UIColor.valueOf(0, 0, 1, 0.3f));
        spotlight.setAboveLevelVisibilityFactor(0.3f);
        spotlight.setEnableXRay(true);
        spotlight.setInnerXRayColor(UIColor.valueOf(0.925f, 0.4f, 0.007f));
        spotlight.setOuterXRayColor(UIColor.valueOf(1, 1, 1));
        spotlight.setAccuracyXRayColor(UIColor.valueOf(0.925f, 0.4f, 0.007f));
        spotlight.setXRayVisibilityFactor(0.5f);
        spotlight.setEnableCameraScale(true);
        spotlight.setCameraMinScale(1);
        spotlight.setCameraMaxScale(5);
        spotlight.setInnerRadius(5);
        spotlight.setOuterRadius(6);
    }

    public void showUserLocation(boolean value) {
        _showsUserLocation = value;
        // The spotlight is only changed here. Later location updates do not move it until this
        // method is called again.
        if (!value && _spotlight != null) {
            removeSpotlight(_spotlight);
            _spotlight = null;
        }
        if (_userLocation != null && _showsUserLocation) {
            // MapCoordinate is built with longitude first, as x, then latitude, as y.
            MapCoordinate coordinate = new MapCoordinate(_userLocation.getLongitude(), _userLocation.getLatitude(), _userLocation.getAltitude());
            if (_spotlight == null) {
                _spotlight = new Spotlight(coordinate);
                // The spotlight is added before it is styled. The style setters act on this Java
                // object after it has its engine id.
                addSpotlight(_spotlight);
                addUserLocationStyle(_spotlight);
            } else {
                _spotlight.setCoordinate(coordinate, true);
            }
        }
    }

    public Spotlight getUserLocationDefaultSpotlight() {
        return _spotlight;
    }
    //endregion
    //region ------ Camera

    public void setCamera(MapCamera camera, boolean animated) {
        CameraUtil.setCamera(camera, animated, this);
    }

    public void setCameraTiltLow(double tilt) {
        CameraUtil.setCameraTiltLow(tilt);
    }

    public void setCameraTiltHigh(double tilt) {
        CameraUtil.setCameraTiltHigh(tilt);
    }

    public MapCamera getCamera() {
        // Returns null until the engine has started, so callers must check for null.
        if (!Engine.getInstance().isStarted()) {
            return null;
        }
        return cameraUtil.getCamera(MapView.this);
    }

    public MapCamera getClonedCamera() {
        if (!Engine.getInstance().isStarted()) return null;
        return CameraUtil.getClonedCamera();
    }
    //endregion
    //region ------ Annotations

    public List<Annotation> getAnnotations() {
        return mAnnotationHolderLayout.annotations;
    }

    public void addAnnotation(Annotation annotation) {
        mAnnotationHolderLayout.addAnnotation(annotation);
        forceCameraChanged();
    }

    public void addAnnotation(Annotation annotation, Feature feature) {
            annotation.x = feature.getCenter().getX();
            annotation.y = feature.getCenter().getY();
            annotation.z = feature.getCenter().getZ();
            li("addAnnotation: position = " + annotation.x + "," + annotation.y + "," + annotation.z);
            mAnnotationHolderLayout.addAnnotation(annotation);
        // Forcing a camera change makes the holder lay out the new annotation right away, without
        // waiting for the next camera move.
        forceCameraChanged();
    }

    public void addAnnotations(Collection<Annotation> collection) {
        mAnnotationHolderLayout.addAnnotations(collection);
        forceCameraChanged();
    }

    public void removeAnnotation(Annotation annotation) {
        mAnnotationHolderLayout.removeAnnotation(annotation);
        forceCameraChanged();
    }

    public void removeAnnotations(Collection<Annotation> collection) {
        mAnnotationHolderLayout.removeAnnotations(collection);
        forceCameraChanged();
    }

    public void removeAllAnnotations() {
        mAnnotationHolderLayout.removeAllAnnotations();
        forceCameraChanged();
    }
    //endregion
    //region ------ Spotlight

    public void addSpotlight(Spotlight spotlight) {
        if (spotlight == null) {
            return;
        }
        // Both the spotlight id and its position are kept in the display coordinates of the
        // engine.
        MapCoordinate apiCoord = ProjectDisplayUtil.projectApiToDisplayCoordinate(spotlight.coordinate);
        spotlight.engineSpotlightID = api.addSpotlight(apiCoord.getX(), apiCoord.getY(), apiCoord.getZ());
    }

    public void removeSpotlight(Spotlight spotlight) {
        if (spotlight == null) {
            return;
        }
        api.removeSpotlight(spotlight.engineSpotlightID);
    }

    public void updateSpotlightCoordinate(Spotlight spotlight, MapCoordinate coordinate, boolean animate) {
        if (spotlight == null) {
            return;
        }
        MapCoordinate apiCoord = ProjectDisplayUtil.projectApiToDisplayCoordinate(coordinate);
        api.updateSpotlightCoordinate(spotlight.engineSpotlightID, apiCoord.getX(), apiCoord.getY(), apiCoord.getZ(), animate);
    }

    public void updateSpotlightAccuracyRadius(Spotlight spotlight, float radius, boolean isXRay) {
        if (spotlight == null) {
            return;
        }
        api.updateSpotlightAccuracyRadius(spotlight.engineSpotlightID, radius, isXRay);
    }
    //endregion
    //region ------ Feature Maintenance


    /**
     * @param featureID identify a feature by the original serial of the feature
     * @param key       key of the attribute to set
     * @param value     new value of the attribute
     */
    public void setFeatureAttribute(String featureID, String key, String value) {
        api.setFeatureAttribute(featureID, key, value);
    }

    /**
     * @param featureID  identify a feature by the original serial of the feature
     * @param key        key of the attribute to set
     * @param value      new value of the attribute
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void setFeatureAttribute(String featureID, String key, String value, boolean mustRedraw) {
        api.setFeatureAttribute(featureID, key, value, mustRedraw);
    }

    /**
     * @param featureID identify a feature by the original serial of the feature
     * @param key       key of the attribute to remove
     */
    public void removeFeatureAttribute(String featureID, String key) {
        api.removeFeatureAttribute(featureID, key);
    }

    /**
     * @param featureID  identify a feature by the original serial of the feature
     * @param key        key of the attribute to remove
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void removeFeatureAttribute(String featureID, String key, boolean mustRedraw) {
        api.removeFeatureAttribute(featureID, key, mustRedraw);
    }

    /**
     * @param featureID identify a feature by the original serial of the feature
     * @param key       key of the attribute to set
     * @param value     new value of the attribute
     */
    public void setFeatureAttribute(String featureID, String key, long value) {
        api.setFeatureAttribute(featureID, key, value);
    }

    /**
     * @param featureID  identify a feature by the original serial of the feature
     * @param key        key of the attribute to set
     * @param value      new value of the attribute
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void setFeatureAttribute(String featureID, String key, long value, boolean mustRedraw) {
        api.setFeatureAttribute(featureID, key, value, mustRedraw);
    }

    /**
     * @param featureID identify a feature by the original serial of the feature
     * @param key       key of the attribute to remove
     */
    public void removeFeatureAttribute(String featureID, long key) {
        api.removeFeatureAttribute(featureID, key);
    }


    /**
     * @param featureID  identify a feature by the original serial of the feature
     * @param key        key of the attribute to remove
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void removeFeatureAttribute(String featureID, long key, boolean mustRedraw) {
        api.removeFeatureAttribute(featureID, key, mustRedraw);
    }

    /**
     * @param key   key of the attribute to set
     * @param value value of the attribute to set
     */
    public void setGlobalAttribute(String key, String value) {
        api.setGlobalAttribute(key, value, true);
    }

    /**
     * @param key        key of the attribute to set
     * @param value      value of the attribute to set
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void setGlobalAttribute(String key, String value, boolean mustRedraw) {
        api.setGlobalAttribute(key, value, mustRedraw);
    }

    /**
     * @param key key of the attribute to remove
     */
    public void removeGlobalAttribute(String key) {
        api.removeGlobalAttribute(key, true);
    }

    /**
     * @param key        key of the attribute to remove
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void removeGlobalAttribute(String key, boolean mustRedraw) {
        api.removeGlobalAttribute(key, mustRedraw);
    }

    /**
     * Saves the current map state.<br>
     * This contains the following:
     * - map tilt and zoom position
     * - the current floor level
     * - all selected and highlighted features
     *
     * @return state of the map
     */
    public long saveMapState() {
        return api.saveMapState();
    }

    /**
     * Loads a map state.
     *
     * @param handle The state to load. (HandleID) When loading a invalid state handle, the cached map state gets loaded.
     */
    public void loadMapState(long handle) {
        api.loadMapState(handle);
    }

    /**
     * Erases a saved map state.
     *
     * @param handle Handle of the state to erase
     */
    public void eraseMapState(long handle) {
        api.eraseMapState(handle);
    }

    /**
     * Sets a feature style of the feature with the ID featID. Style can be applied only on specific feature,
     * the styles with subType 'feature' in the style configuration file. One example for 'feature'-styles
     * are the 'route.<state>' markers in 'floor.route' layer. If a style matching the arguments are found,
     * it will be applied on the feature. Any style changes made by a former call with same feature styleClass
     * and featureSerial will be overwritten.
     *
     * @param featureID  Feature serial in map for which new style will be set
     * @param styleClass Style class, must be declared as a 'feature'-Style
     * @param styleName  Style name of a style declared in above style class
     */
    public void setFeatureStyle(String featureID, String styleClass, String styleName) {
        setFeatureStyle(featureID, styleClass, styleName, true);
    }

    /**
     * Sets a feature style of the feature with the ID featID. Style can be applied only on specific feature,
     * the styles with subType 'feature' in the style configuration file. One example for 'feature'-styles
     * are the 'route.<state>' markers in 'floor.route' layer. If a style matching the arguments are found,
     * it will be applied on the feature. Any style changes made by a former call with same feature styleClass
     * and featureSerial will be overwritten.
     *
     * @param serial    Feature serial in map for which new style will be set
     * @param name      Style class, must be declared as a 'feature'-Style
     * @param value     Style name of a style declared in above style class
     * @param mustRedraw redraw the feature after updating the attribute
     */
    public void setFeatureStyle(String serial, String name, String value, boolean mustRedraw) {
        api.setFeatureStyle(serial, name, value, mustRedraw);
    }

    /**
     * @param originalSerial identify a feature by the original serial of the feature within the map data
     */
    public void showFeature(String originalSerial) {
        api.showFeature(originalSerial, true);
    }

    /**
     * @param originalSerial identify a feature by the original serial of the feature within the map data
     */
    public void hideFeature(String originalSerial) {
        api.hideFeature(originalSerial, true);
    }

    //endregion
    //region ------ Feature Updater and style

    /**
     * Reinitializes the style configuration for the features.<br>
     * This can be used to apply changes in an edited style configuration.
     */
    public void reloadStyle() {
        api.updateStyle();
    }

    /**
     * @return the style file of the current deep map, or an empty string if none is set
     */
    public String getStyle() {
        if (Engine.getInstance().getCurrentDeepMap() != null) {
            DeepMapInfo deepMapInfo = new DeepMapInfo(Engine.getInstance().getCurrentDeepMap());
            return deepMapInfo.styleFile;
        } else {
            return "";
        }
    }

    //endregion 
    //region ------ Style

    /**
     * set style
     *
     * @param path <path>/file.qgs or file.qgs (in DataPath)
     */
    public void setStyle(String path) {
        api.setStyle(path);
    }

    /**
     * set style
     *
     * @param path       <path>/file.qgs or file.qgs (in DataPath)
     * @param styleCFG <path>/file.json
     */
    public void setStyle(String path, String styleCFG) {
        api.setStyle(path, styleCFG);
    }

    //endregion
    //region ------ Location
    public void moveToCenterCoordinate(Location location, boolean animated) {
        if (location != null) {
            moveToCenterCoordinate(location.getLongitude(), location.getLatitude(), animated);
        }
    }

    public void moveToCenterCoordinate(double longitude, double latitude, boolean animated) {
        moveToCenterCoordinate(longitude, latitude, 0.0, animated);
    }

    public void moveToCenterCoordinate(double longitude, double latitude, double altitude, boolean animated) {
        // The three-argument version uses an altitude of 0.
        api.moveToCoordinateWithRadius(longitude, latitude, altitude, animated);
    }

    public void moveToCenter(boolean animated) {
        // This Location is only a carrier for longitude and latitude, so its provider name is not
        // used.
        Location location = new Location("");
        Vector2 center = getMapCenter();
        location.setLongitude(center.getX());
        location.setLatitude(center.getY());
        moveToCenterCoordinate(location, animated);
    }


    /**
     * get data path
     *
     * @param context context
     * @return path to data directory
     */
    public String getDataPath(Context context) {
        return MapSDK.getPaths().getCurrentDataPath();
    }


    /**
     * set deep map data
     *
     * @param deepMap deep map
     */
    public void setData(DeepMap deepMap) {
        MapSDK.setDeepMapData(deepMap);
    }

    /**
     * @param locale set map label language,requires i18n locale string
     */
    public void setMapLabelLocale(String locale) {
        // Locales shorter than two characters fall back to English. A null locale throws.
        if (locale.length() < 2) {
            lw("setMapLabelLocale requires i18n locale strings! ");
            api.setMapLabelLocale("en");
        } else {
            api.setMapLabelLocale(locale);
        }
    }

    /**
     * is router initialized
     * <p>
     * Routing auto init
     *
     * @return true or false
     */
    @Deprecated
    public boolean isRouterInitialized() {
        return MapSDK.isRoutingReady();
    }

    /**
     * set deep map data in map
     *
     * @param deepMap deep map
     * @param context context
     */
    @Deprecated
    public void setDeepData(DeepMap deepMap, Context context) {
        MapSDK.setDeepMapData(deepMap);
    }

    public void reloadMap() {
        api.reloadMap();
    }

    //endregion
    //region ------ Util
    public void forceCameraChanged() {
        onCameraChanged();
    }

    void queueEvent(Runnable r) {
        // Runnables are dropped when there is no engine instance.
        if (Engine.getInstance() != null)
            Engine.getInstance().queueEvent(r);
    }

    //endregion

    //region ------ Nested Interface
    public interface CameraDelegate extends Delegates.CameraDelegate {
    }

    public interface TapDelegate extends Delegates.TapDelegate {
    }

    public interface ReadyDelegate {
        void onReady();
    }

    //endregion
    //region ------ Getter Setter

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String providername) {

    }

    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    //endregion
    //region ------ Logging
    private static void ld(String msg) {
        Log.d(TAG, msg);
    }

    private static void li(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Warnings and errors go through the Sentry adapter, which also writes them to logcat.
     */
    private static void lw(String msg) {
        SentryLogcatAdapter.w(TAG, msg);
    }

    private static void le(String msg) {
        SentryLogcatAdapter.e(TAG, msg);
    }

    //endregion
}
