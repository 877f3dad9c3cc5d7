/*
 * Robolectric tests of the find-me button on the map screen, using GPS fixes, beacon readings and
 * the error dialogs. setUp turns on the find-my-location setting and, through the location manager
 * shadow, enables location with both the GPS and network providers. Each test then picks GPS or
 * beacon by a setting and grants or denies permissions. It opens the map through openMap, which
 * clears the log, taps find me, and checks the camera, the user location and spotlight, the level
 * label, the dialog text and the analytics. Beacon readings are inserted straight into UserData's
 * FootFallTracking table. tearDown destroys the host unless a test already did and set it to null.
 */
package com.pritelor.deepmaps.view;

import static com.pritelor.deepmaps.DeepMapTestSupport.openMapScreen;
import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static com.prisaza.dm.android.MapTestSupport.fix;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.pritelor.deepmaps.DeepMapTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.deepmaps.DefaultDeepMapConfig;
import com.pritelor.deepmaps.R;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;

/** Find me on the map screen: GPS and beacon fixes, and the location error paths. */
@RunWith(RobolectricTestRunner.class)
public class FindMeTest {
    private Application app;
    /**
     * The shadow is used to switch providers, feed GPS fixes and inspect the registered update
     * listeners.
     */
    private ShadowLocationManager device;
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    /**
     * Set to null by a test that destroys the activity itself, so tearDown does not destroy it
     * twice.
     */
    private ActivityController<NavActivity> host;
    private MapFragment fragment;
    private com.prisaza.dm.android.mapsdk.MapView map;
    /**
     * Gives the expected dialog texts and level labels, so the assertions follow the config rather
     * than fixed strings.
     */
    private final DefaultDeepMapConfig config = new DefaultDeepMapConfig();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setting("CONFIG_deepmaps_find_my_location", "true");
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location is on by default; the location-off test turns these three back off before
        // opening the map.
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        // A null host means the map was never opened or was already destroyed.
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /** GPS: a tap on find-me takes the next GPS fix, shows the user's dot and pans to it. */
    @Test
    public void findMeWithGpsShowsAndPansToTheFix() {
        setting("CONFIG_deepmaps_find_my_location_with_gps", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
        MapCoordinate a2 = map.getCoordinateFromFeature(2);
        // The camera is first moved to B-1, so isLookingAt(a2) becomes true only after find-me
        // pans.
        map.moveToFeature("B-1", false);

        tapFindMe();
        // The device reports the fix until the tap's location request has taken one.
        waitFor(() -> {
            // The fix is simulated again on every poll, because a fix sent before the tap's
            // location request is registered would not be taken.
            device.simulateLocation(fix(LocationManager.GPS_PROVIDER, a2.getLongitude(), a2.getLatitude()));
            return isLookingAt(a2);
        });
        assertEquals(a2.getLatitude(), map.getUserLocation().getLatitude(), 1e-9);
        assertNotNull(map.getUserLocationDefaultSpotlight());
        // Exact match; currentFloor=0 is the level shown when the tap happened.
        assertTrue(analyticsContains("map_tap_find_me.v1 {currentFloor=0}"));
    }

    /** GPS: closing the map screen ends its GPS updates, though no further fix arrives. */
    @Test
    public void closingTheMapEndsItsGpsUpdates() {
        setting("CONFIG_deepmaps_find_my_location_with_gps", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
        // Opening the map with GPS enabled registers for updates; waiting here makes the empty
        // check after destroy meaningful.
        waitFor(() -> !device.getLocationUpdateListeners().isEmpty());

        // No fix is simulated before the destroy, so any listener removal has to come from closing
        // the screen itself.
        host.pause().stop().destroy();
        host = null;
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    /** Beacon: a tap on find-me takes the event's latest beacon reading, with its level. */
    @Test
    public void findMeWithBeaconShowsTheReadingOnItsLevel() {
        setting("CONFIG_deepmaps_find_my_location_with_beacon", "true");
        beaconReady(true);
        openMap();
        MapCoordinate b1 = map.getCoordinateFromFeature(3);
        // The reading is on level 1 while the map opens on level 0, so the level switch below
        // shows that the reading's level was used.
        beaconReading(b1, 1);
        map.moveToFeature("A-1", false);

        tapFindMe();
        // Waits for both the level switch and the spotlight, which appear asynchronously after the
        // tap.
        waitFor(() -> map.getLevel() == 1 && map.getUserLocationDefaultSpotlight() != null);
        assertEquals(b1.getLongitude(), map.getUserLocation().getLongitude(), 1e-9);
        assertTrue(isLookingAt(b1));
        // The selector's label must be the config's long label for the reading's level.
        assertEquals(config.getLongLabelForLevel(1), levelLabel());
    }

    /** Error: with location off, find-me says so and shows no location. */
    @Test
    public void findMeWithLocationOffShowsTheLocationDisabledDialog() {
        setting("CONFIG_deepmaps_find_my_location_with_gps", "true");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers and location itself are off, so no GPS path is open.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        device.setLocationEnabled(false);
        openMap();

        tapFindMe();
        assertEquals(config.locationErrorLocationServicesDisabled(), latestDialogMessage());
        // No user location is set when the dialog is shown instead.
        assertNull(map.getUserLocation());
    }

    /** Error: find-me asks for the location permission; a denial is explained and gives no location. */
    @Test
    public void findMeWithPermissionDeniedAsksAndWarns() {
        setting("CONFIG_deepmaps_find_my_location_with_gps", "true");
        // Both location permissions are denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap();

        tapFindMe();
        ShadowActivity activity = shadowOf(host.get());
        // The request is made asynchronously after the tap.
        waitFor(() -> activity.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric only records permission requests, so the denial is delivered by calling the
        // activity's result callback directly.
        host.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(com.selbero.azimov.R.string.permission_denied_warning), latestDialogMessage());
        assertNull(map.getUserLocation());
    }

    /** Error: with the beacon opt-in off, find-me offers to turn it on; OK stores it and retries. */
    @Test
    public void findMeWithBeaconsOffOffersToEnableThem() {
        setting("CONFIG_deepmaps_find_my_location_with_beacon", "true");
        // Everything else for beacons is ready; only the user's opt-in is off.
        beaconReady(false);
        openMap();
        // A reading is stored up front, so the retry after OK has a location to find.
        beaconReading(map.getCoordinateFromFeature(3), 1);

        tapFindMe();
        assertEquals(config.locationErrorBeaconServicesDisabled(), latestDialogMessage());
        assertNull(map.getUserLocation());

        // OK stores the opt-in and retries find-me, which the wait for level 1 and a user location
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> map.getLevel() == 1 && map.getUserLocation() != null);
        assertTrue(app.getSharedPreferences("beacon", Context.MODE_PRIVATE).getBoolean("user_enabled", false));
    }

    private void openMap() {
        host = openMapScreen();
        fragment = mapFragment(host.get());
        map = fragment.requireView().findViewById(R.id.map_view);
        // Cleared after opening, so analytics checks see only what the tap logs.
        ShadowLog.clear();
    }

    private void tapFindMe() {
        View button = fragment.requireView().findViewById(R.id.tv_find_me);
        // Asserts the button is shown before clicking it, because performClick also fires on a
        // hidden view.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /** Location permission, BLE, Bluetooth on and the user's beacon opt-in as given. */
    private void beaconReady(boolean optedIn) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // commit() writes synchronously, so the opt-in is stored before the map opens.
        app.getSharedPreferences("beacon", Context.MODE_PRIVATE).edit().putBoolean("user_enabled", optedIn).commit();
    }

    /** A beacon reading of the event at the coordinate, taken now. */
    private static void beaconReading(MapCoordinate at, int level) {
        // The row uses the event's code, the current time as a UTC ISO string, the coordinate and
        // level given, and an rssi of -60.
        UserData.getInstance().getdb().execSQL(
                "INSERT INTO FootFallTracking(pid, timestamp, lat, long, level, rssi) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{DeepMapTestSupport.EVENT_CODE, DateUtil.DateBuilder.withDate(new Date()).getUtcIsoString(),
                        at.getLatitude(), at.getLongitude(), level, -60});
    }

    private String latestDialogMessage() {
        // The dialog may appear after asynchronous checks, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private boolean isLookingAt(MapCoordinate at) {
        MapCoordinate lookAt = map.getCamera().getLookAt();
        // Both axes must be within 1e-9 degrees.
        return Math.abs(lookAt.getLongitude() - at.getLongitude()) < 1e-9 && Math.abs(lookAt.getLatitude() - at.getLatitude()) < 1e-9;
    }

    private String levelLabel() {
        return ((TextView) fragment.requireView().findViewById(R.id.level_selector).findViewById(R.id.txt_level)).getText().toString();
    }

    private static boolean analyticsContains(String message) {
        // Needs an exact message match, unlike the prefix-and-contains matching in MapScreenTest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
