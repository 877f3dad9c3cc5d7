/*
 * Robolectric tests that drive a MapFragment inside a host activity whose LocationManager is
 * shadowed. setUp starts the SDK, waits for the engine, loads a map package and attaches the
 * fragment, so each test begins with the fragment's MapView on screen. Tests then grant or deny
 * location permissions, call checkPermission or onRequestPermissionsResult, and feed fixes through
 * the shadow. They check where a fix lands, which permission requests and dialogs appear, and
 * whether location listeners are registered.
 */
package com.prisaza.dm.android.mapsdk;

import static com.prisaza.dm.android.MapTestSupport.fix;
import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.utils.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The SDK's MapFragment with its HDMLocationProvider and the PermissionHelper dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Both location permissions, in the order the fragment is expected to request them; the
     * grant-result arrays below follow the same order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;
    /**
     * Shadow of the system LocationManager: simulateLocation feeds fixes in, and
     * getLocationUpdateListeners shows whether the fragment is still listening.
     */
    private ShadowLocationManager device;
    private ActivityController<MapHostActivity> host;
    private MapHostActivity activity;
    private MapFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are on, so the network fix used later is expected to be dropped for its
        // position, not lost because its provider is disabled.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapSDK.init(app);
        host = Robolectric.buildActivity(MapHostActivity.class).setup();
        activity = host.get();
        // Loading a package needs a running engine, so waitFor polls until isRunning reports true.
        waitFor(() -> Engine.getInstance().isRunning());
        MapTestSupport.loadPackage(activity, "2026-01-01T10:00:00");
        fragment = new MapFragment();
        // commitNow attaches the fragment synchronously, so fragment.mapView exists and is
        // attached before any test body runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** With the permission granted, fixes inside the map bounds reach the fragment's MapView until the fragment stops. */
    @Test
    public void fixesInsideTheMapReachTheFragmentsMapView() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(fragment.mapView.isAttachedToWindow());
        // With fine location already granted, checkPermission is expected to start updates without
        // a request or a dialog.
        fragment.checkPermission(activity);

        Location inside = fix(LocationManager.GPS_PROVIDER, 8.0005, 47.0005);
        inside.setAltitude(30);
        device.simulateLocation(inside);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8.0005, fragment.mapView.getUserLocation().getLongitude(), 1e-9);
        assertEquals(47.0005, fragment.mapView.getUserLocation().getLatitude(), 1e-9);
        // The fix carried altitude 30, yet the stored user location reads 0, so the altitude is
        // not passed on to the MapView.
        assertEquals(0.0, fragment.mapView.getUserLocation().getAltitude(), 0);

        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 9.0, 48.0));
        shadowOf(Looper.getMainLooper()).idle();
        // The longitude is still 8.0005 because the fix at 9.0, 48.0 did not replace the user
        // location.
        assertEquals(8.0005, fragment.mapView.getUserLocation().getLongitude(), 1e-9);

        // Pausing and stopping the host stops the fragment, which must remove every listener it
        // registered.
        host.pause().stop();
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    /** Error path: a denied permission is asked for, explained, sent to the settings, and starts no updates. */
    @Test
    public void deniedPermissionIsAskedExplainedAndSentToSettings() {
        shadowOf(app).denyPermissions(LOCATION);
        ShadowActivity shadowActivity = shadowOf(activity);

        // No rationale flag is set yet, so the helper requests both permissions directly and shows
        // no dialog.
        fragment.checkPermission(activity);
        ShadowActivity.PermissionsRequest firstAsk = shadowActivity.getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_CODE_ACCESS_LOCATION, firstAsk.requestCode);
        assertArrayEquals(LOCATION, firstAsk.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the rationale flag on, the next check shows the "permission required" dialog, and
        // its positive button issues a fresh request. That is why the last request is a different
        // object with the same request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        fragment.checkPermission(activity);
        clickPositive(activity.getString(R.string.hdm_permission_required));
        assertNotSame(firstAsk, shadowActivity.getLastRequestedPermission());
        assertEquals(PermissionHelper.REQUEST_CODE_ACCESS_LOCATION, shadowActivity.getLastRequestedPermission().requestCode);

        // With the rationale flag off after an earlier request, the "disabled" dialog appears, and
        // its positive button opens this package's app-details settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        fragment.checkPermission(activity);
        clickPositive(activity.getString(R.string.hdm_permission_disabled));
        Intent settings = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Both entries are denied, so no updates may start.
        fragment.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE_ACCESS_LOCATION, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(device.getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // One granted entry (coarse) is enough to start updates; the shadow grant just above lets
        // the fragment's own permission check pass.
        fragment.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE_ACCESS_LOCATION, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(device.getLocationUpdateListeners().isEmpty());
    }

    /** A permission never asked for is requested, also after another permission was. */
    @Test
    public void aSecondNeverAskedPermissionIsRequested() {
        shadowOf(app).denyPermissions(LOCATION);
        // Location has now been asked for, while CAMERA never was and has no rationale flag, so
        // CAMERA must still be treated as a first request.
        fragment.checkPermission(activity);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each listener callback invoked, so the test sees
        // exactly which callbacks fire without implementing every interface method.
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, (PermissionHelper.PermissionAskListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PermissionHelper.PermissionAskListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // Only onPermissionRequest fires, so the earlier location request does not make CAMERA
        // look previously denied.
        assertEquals(List.of("onPermissionRequest"), calls);
    }

    /**
     * Asserts that the latest dialog is showing with the given title, clicks its positive button,
     * and drains the main looper. Draining ensures the work posted by the click, a new request or
     * a settings intent, has happened before the caller asserts.
     */
    private static void clickPositive(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
