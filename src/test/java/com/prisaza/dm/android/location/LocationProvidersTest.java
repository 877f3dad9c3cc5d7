/*
 * Feeds simulated location readings through Robolectric's ShadowLocationManager into
 * GPSLocationProvider instances and checks where they arrive: a subscribed listener, a MapView in
 * a tracking mode, and the factory, LocationManager and LocationProviderManager registries. Every
 * test shares one listener that appends each delivered reading to fixes, so counts in that list
 * show how many deliveries happened. The main looper is idled after starting a provider and after
 * each simulated reading, because registration and delivery run as posted tasks. The error tests
 * turn off providers or deny permissions before start() and then check that no update listener is
 * registered with the device.
 */
package com.prisaza.dm.android.location;

import static com.prisaza.dm.android.MapTestSupport.fix;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.location.impl.MISTLocationProviderImpl;
import com.prisaza.dm.android.location.provider.GPSLocationProvider;
import com.prisaza.dm.android.location.provider.MISTLocationProvider;
import com.prisaza.dm.android.mapsdk.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Location providers (GPS, MIST), their registries and MapView user tracking. */
@RunWith(RobolectricTestRunner.class)
public class LocationProvidersTest {
    private Application app;
    /**
     * Fully qualified android.location.LocationManager is needed because this package has its own
     * LocationManager class, used at 469.
     */
    private ShadowLocationManager device;
    /**
     * JUnit creates a new test instance per test, so this list starts empty each time.
     */
    private final List<Location> fixes = new ArrayList<>();
    private final LocationProvider.Listener listener = new LocationProvider.Listener() {
        @Override
        public void onLocationChanged(LocationProvider provider, Location location) {
            fixes.add(location);
        }

        @Override
        public void onStatusChanged(LocationProvider provider) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GPS and network providers start enabled; the error tests switch them off before starting
        // a provider.
        device = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
    }

    /** A GPS fix reaches the subscribed listener and a MapView following the provider. */
    @Test
    public void gpsFixesReachListenerAndFollowingMapView() {
        // Granted before the provider is built and started, since the denied case at 526 registers
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapSDK.init(app);
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());

        GPSLocationProvider gps = gps(activity);
        gps.subscribe(listener);
        activity.mapView.setLocationProvider(gps);
        activity.mapView.setUserTrackingMode(LocationTrackingMode.FOLLOW);
        // Runs the posted work from subscribing and from entering FOLLOW, so the provider is
        // registered before the reading is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = fix(android.location.LocationManager.GPS_PROVIDER, 8.0005, 47.0005);
        device.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one delivery, with the simulated latitude. The map's user location carries the
        // same longitude, so the MapView received it too.
        assertEquals(1, fixes.size());
        assertEquals(47.0005, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(8.0005, activity.mapView.getUserLocation().getLongitude(), 1e-9);

        // Leaving tracking keeps the provider attached (assertSame). But a later network-provider
        // reading changes neither the listener count nor the map's user location.
        activity.mapView.setUserTrackingMode(LocationTrackingMode.NONE);
        assertSame(gps, activity.mapView.getLocationProvider());
        device.simulateLocation(fix(android.location.LocationManager.NETWORK_PROVIDER, 8.001, 47.001));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(8.0005, activity.mapView.getUserLocation().getLongitude(), 1e-9);
    }

    /** Following with direction starts the provider; after a camera move, following starts it again. */
    @Test
    public void followModesTrackTheUserAlsoAfterACameraMove() {
        MapView map = followingMap();
        // FOLLOW_WITH_DIRECTION alone must start the provider; nothing else starts it in this
        // test.
        map.setUserTrackingMode(LocationTrackingMode.FOLLOW_WITH_DIRECTION);
        assertFollows(map, 8.0005);
        // Turning the camera is the move that interrupts following. The second reading uses
        // another longitude, 8.001, so a changed user location proves FOLLOW restarted delivery.
        map.setDirection(90, false);
        map.setUserTrackingMode(LocationTrackingMode.FOLLOW);
        assertFollows(map, 8.001);
    }

    private void assertFollows(MapView map, double longitude) {
        // Idling before simulating lets the provider's start, posted by the mode change, register
        // with the device first.
        shadowOf(Looper.getMainLooper()).idle();
        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, longitude, 47.0005));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(longitude, map.getUserLocation().getLongitude(), 1e-9);
    }

    /** Providers registered in the factory, LocationManager and LocationProviderManager reach their listeners; MIST builds and runs. */
    @Test
    public void registriesHandRegisteredProvidersToListeners() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSLocationProvider gps = gps(app);
        // The supplier returns the same gps instance, so subscriptions through LocationManager
        // attach to the provider this test starts. Keys are the enum names as strings.
        LocationProviderFactory.instance.setProvider(DefaultProviderTypes.GPS.toString(), () -> gps);
        LocationProviderFactory.instance.setProvider(DefaultProviderTypes.MIST.toString(), new MISTLocationProvider.Builder());
        LocationManager manager = new LocationManager();
        manager.subscribe(listener, DefaultProviderTypes.GPS);
        manager.subscribe(listener, DefaultProviderTypes.MIST);

        // Registers by implementation class; create must still hand back an object of the
        // MISTLocationProvider type.
        LocationProviderFactory.instance.setProvider("mist-class", MISTLocationProviderImpl.class);
        LocationProvider mist = LocationProviderFactory.instance.create("mist-class", true);
        assertTrue(mist instanceof MISTLocationProvider);
        // The MIST provider only has to subscribe and start without failing; no reading from it is
        // expected.
        mist.subscribe(listener);
        mist.start();

        List<Location> managed = new ArrayList<>();
        LocationProviderManager.Instance.setProvider(ProviderType.GPS, gps);
        LocationProviderManager.Instance.setProvider(ProviderType.MIST, mist);
        // Enables both registered types in the manager, whose single listener collects into
        // managed.
        LocationProviderManager.Instance.configure(EnumSet.of(ProviderType.GPS, ProviderType.MIST));
        LocationProviderManager.Instance.setLocationListener(new LocationProvider.Listener() {
            @Override
            public void onLocationChanged(LocationProvider provider, Location location) {
                managed.add(location);
            }

            @Override
            public void onStatusChanged(LocationProvider provider) {
            }
        });

        // Started after every registration, so the one reading reaches all routes at once.
        gps.start();
        shadowOf(Looper.getMainLooper()).idle();
        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 8.0005, 47.0005));
        shadowOf(Looper.getMainLooper()).idle();
        // The shared listener was subscribed several ways, yet exactly one delivery arrives. That
        // shows the GPS reading came once and MIST produced none.
        assertEquals(1, fixes.size());
        assertEquals(1, managed.size());
        // Both routes receive the very same Location object.
        assertSame(fixes.get(0), managed.get(0));
        // Stopping both providers leaves the shared registries without running providers.
        mist.stop();
        gps.stop();
    }

    /** Error path: with location off the settings check fails and no updates are requested. */
    @Test
    public void locationOffRequestsNoUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        GPSLocationProvider gps = gps(app);
        gps.subscribe(listener);
        // Both providers are disabled, so start() fails its settings check and requests no
        // updates.
        gps.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(device.getLocationUpdateListeners().isEmpty());
        // Re-enabling GPS after the failed start does not register anything, so the later reading
        // never arrives.
        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 8.0005, 47.0005));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fixes.isEmpty());
    }

    /** Error path: without a location permission the provider requests no updates. */
    @Test
    public void permissionDeniedRequestsNoUpdates() {
        // Both fine and coarse are denied, so no location permission remains.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GPSLocationProvider gps = gps(app);
        gps.subscribe(listener);
        gps.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(device.getLocationUpdateListeners().isEmpty());
        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 8.0005, 47.0005));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fixes.isEmpty());
    }

    /** A running map view with a GPS provider set, not yet following. */
    private MapView followingMap() {
        // Grants permission and starts the engine. Callers then choose the tracking mode, since
        // this only attaches a GPS provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapSDK.init(app);
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());
        activity.mapView.setLocationProvider(gps(activity));
        return activity.mapView;
    }

    private static GPSLocationProvider gps(Context context) {
        // Zero minimum time and distance so readings simulated back to back are not filtered.
        // fix() reports accuracy 5, against the 50 given here.
        return new GPSLocationProvider.Builder(context).setMinTimeBetweenUpdates(0).setMinDistanceChange(0)
                .setMinAccuracy(50).create();
    }
}
