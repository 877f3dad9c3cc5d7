/*
 * A fragment that builds a MapView in code and creates an HDMLocationProvider bound to it. It
 * stops location updates in onStop and drops its references to both in onDestroyView. It routes
 * location permission results back to the provider.
 */
package com.prisaza.dm.android.mapsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisaza.dm.android.utils.PermissionHelper;

public class MapFragment extends Fragment {

    public MapView mapView;
    private HDMLocationProvider _locationProvider = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // No layout is inflated. The view is created from the inflater's context.
        mapView = new MapView(inflater.getContext());

        _locationProvider = new HDMLocationProvider(mapView);

        return mapView;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates are not restarted on a later start. The host has to call checkPermission again.
        if (_locationProvider != null) {
            _locationProvider.stopLocationUpdates();
        }
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView = null;
        }

        // Clears the provider's view and manager fields so it no longer reaches the destroyed
        // view.
        if (_locationProvider != null) {
            _locationProvider._mapView = null;
            _locationProvider.locationManager = null;
            _locationProvider = null;
        }

        super.onDestroyView();
    }

    public void checkPermission(final Activity activity)
    {
        if (_locationProvider != null)
            _locationProvider.checkPermission(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Restarts updates for the location request code whatever grantResults holds.
        // startLocationUpdates checks the permission again itself, so a denial leaves updates off.
        if (requestCode == PermissionHelper.REQUEST_CODE_ACCESS_LOCATION) {
            if (_locationProvider != null)
                _locationProvider.startLocationUpdates(getActivity());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public HDMLocationProvider getLocationProvider() {
        return _locationProvider;
    }
}
