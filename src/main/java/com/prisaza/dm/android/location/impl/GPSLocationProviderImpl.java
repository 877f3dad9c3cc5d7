/*
 * Feeds Android location fixes to subscribed listeners. start asks the Play services settings
 * client whether a high-accuracy request at the configured interval can be met. Only on success,
 * while still started and with fine or coarse permission, does it register this object with the
 * LocationManager for both GPS and network updates. Each fix, status change, enable or disable
 * callback is then broadcast through the inherited listener methods. stop clears the flag and
 * unregisters, so a settings check still pending at that moment registers nothing.
 */
package com.prisaza.dm.android.location.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.prisaza.dm.android.location.provider.GPSLocationProvider;

public class GPSLocationProviderImpl extends GPSLocationProvider {

	/** Between start and stop; a settings check that ends after stop registers nothing. */
	private boolean started;

	public GPSLocationProviderImpl() {
	}

	@Override
	public void start() {
		logD("start GPS Location Provider");
		started = true;
		// This request is only used to build the settings check; the platform registration below
		// passes the interval and distance itself.
		final LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(minTimeBetweenUpdates);
		// Integer halving of the interval: 1001 ms gives a fastest interval of 500 ms, and an
		// unset interval of 0 gives 0.
		locationRequest.setFastestInterval(minTimeBetweenUpdates / 2);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);
		// The check completes asynchronously and only a success listener is attached, so if the
		// check fails, no updates are requested.
		LocationServices.getSettingsClient(context).checkLocationSettings(builder.build())
				.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
					@SuppressLint("MissingPermission")
					@Override
					public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
						if (!started) {
							return;
						}
						// Returns silently unless at least one of fine or coarse location
						// permission is granted.
						if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						logD("permission check successful, requesten location updates");
						// Both providers report to the same listener, so onLocationChanged
						// receives fixes from GPS and from the network alike, using the same time
						// and distance thresholds.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeBetweenUpdates, minDistanceChange, GPSLocationProviderImpl.this);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeBetweenUpdates, minDistanceChange, GPSLocationProviderImpl.this);
					}
				});
	}

	@Override
	public void stop() {
		started = false;
		// A single call removes both the GPS and the network registrations made in start.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		logD("onLocationChanged: " + location);
		invokeLocationUpdate(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		logD("onStatusChanged: " + status);
		invokeLocationStatusChange();
	}

	@Override
	public void onProviderEnabled(String provider) {
		invokeLocationStatusChange();
	}

	@Override
	public void onProviderDisabled(String provider) {
		invokeLocationStatusChange();
	}
}
