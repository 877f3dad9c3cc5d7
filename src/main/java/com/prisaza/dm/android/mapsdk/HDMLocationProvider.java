/*
 * Receives device location fixes from both the GPS and network providers. Each fix inside the
 * attached MapView's bounds is passed to the map with its altitude set to zero. checkPermission
 * runs the runtime permission flow through PermissionHelper. If permission is granted it starts
 * updates at once. Otherwise it either requests the permission, explains why in a dialog first, or
 * sends the user to the app's settings page. After a request, updates begin only when
 * startLocationUpdates is called again; MapFragment does this in onRequestPermissionsResult. The
 * class extends Service but is built with a MapView constructor, and onBind returns null.
 */
package com.prisaza.dm.android.mapsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.prisaza.dm.android.mapsdk.types.MapCoordinateRegion;
import com.prisaza.dm.android.utils.PermissionHelper;

@Deprecated
public class HDMLocationProvider extends Service implements LocationListener {

    /**
     * Both providers are asked for updates at most once per 1000 ms, and only after at least 1 m
     * of movement.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 1000; // 1 sec
    private static final long MIN_DISTANCE_CHANGE = 1; // 1 meter

    private static final String TAG = "sdk::HDMLocProvider";

    /**
     * MapFragment.onDestroyView sets both fields to null. onLocationChanged checks _mapView for
     * that case.
     */
    protected LocationManager locationManager;
    protected MapView _mapView;

    public HDMLocationProvider(MapView mapView) {
        _mapView = mapView;
        // The LocationManager is looked up from the application context rather than directly from
        // the view's context.
        locationManager = (LocationManager) mapView.getContext().getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Activity activity){
        // Updates start if either fine or coarse permission is granted. With neither, the method
        // returns without doing anything. This in-method check is why the lint warning is
        // suppressed.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            Log.v(TAG, "startLocationUpdates");
            // The same listener is registered with both providers, so GPS and network fixes arrive
            // interleaved at onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE, this);
        }
    }


    public void stopLocationUpdates(){
        Log.v(TAG, "stopLocationUpdates");
        // One removeUpdates call unregisters this listener from both providers.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (_mapView != null) {
            MapCoordinateRegion bnds = _mapView.getMapBounds();

            // A fix outside the bounds is only logged. If the bounds are null, the fix is dropped
            // without a log.
            if (bnds != null && bnds.isInside(location)) {
                // Altitude is zeroed on the Location object itself before the map receives it.
                location.setAltitude(0.0);
                _mapView.updateLocation(location);
            } else if (bnds != null) {
                String msg =  "onLocationChanged: " + location + " out of bounds [" +
                        bnds.getCenter() + " " + bnds.longitudeDelta + " " + bnds.latitudeDelta + "]";
                Log.v(TAG, msg);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void checkPermission(final Activity activity)
    {
        // The check is keyed on fine location only, but every request below asks for both fine and
        // coarse.
        PermissionHelper.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionHelper.PermissionAskListener() {
                    @Override
                    public void onPermissionGranted() {
                        startLocationUpdates(activity);
                    }

                    @Override
                    public void onPermissionRequest() {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                PermissionHelper.REQUEST_CODE_ACCESS_LOCATION);
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        //show a dialog explaining permission and then request permission
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.hdm_permission_required)
                                .setMessage(R.string.hdm_message_allow)
                                .setPositiveButton(R.string.hdm_allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                PermissionHelper.REQUEST_CODE_ACCESS_LOCATION);
                                    }
                                })
                                .setNegativeButton(R.string.hdm_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onPermissionDisabled() {
                        //show dialog
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.hdm_permission_disabled)
                                .setMessage(R.string.hdm_message_settings)
                                .setPositiveButton(R.string.hdm_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.hdm_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                })
                                .show();
                    }
                });
    }
}
