/*
 * Common base for location providers. Listeners are kept in a SparseArray keyed by their hashCode,
 * and the minimum accuracy and chain filter are stored for subclasses. invokeLocationUpdate and
 * invokeLocationStatusChange broadcast to every stored listener; subclasses call them from their
 * platform callbacks.
 */
package com.prisaza.dm.android.location.provider;

import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.prisaza.dm.android.location.ChainableLocationProvider;
import com.prisaza.dm.android.location.LocationChainFilter;
import com.prisaza.dm.android.location.LocationProvider;

public abstract class AbstractLocationProvider implements ChainableLocationProvider {

	protected SparseArray<Listener> listenerList;
	protected int minAccuracy;
	protected LocationProvider chainedLocationProvider;
	protected LocationChainFilter chainFilter;

	public AbstractLocationProvider() {
		this.listenerList = new SparseArray<>();
	}

	@Override
	public void subscribe(Listener listener) {
		// Keyed by hashCode: subscribing the same listener twice keeps one entry, and a different
		// listener with an equal hash code replaces the earlier one.
		listenerList.append(listener.hashCode(), listener);
	}

	@Override
	public void unsubscribe(Listener listener) {
		// Removes whatever is stored under this hash code, even if it is a different listener with
		// the same hash.
		listenerList.remove(listener.hashCode());
	}

	@Override
	public void setMinAccuracy(int minAccuracy) {
		this.minAccuracy = minAccuracy;
	}

	@Override
	public void setChainFilter(LocationChainFilter chainFilter) {
		this.chainFilter = chainFilter;
	}

	@Override
	public ChainableLocationProvider chainLocationProvider(ChainableLocationProvider chainProvider) {
		// Returns this provider; the argument is not stored.
		return this;
	}

	@Override
	public void chainedLocationUpdate(LocationProvider locationProvider, Location location) {

	}

	protected void invokeLocationUpdate(Location location) {
		// Walks by index and looks each entry up by its key; the null check skips empty values.
		for (int i = 0; i < listenerList.size(); i++) {
			int key = listenerList.keyAt(i);
			Listener listener = listenerList.get(key);
			if (listener != null) {
				listener.onLocationChanged(this, location);
			}
		}
	}

	protected void invokeLocationStatusChange() {
		for (int i = 0; i < listenerList.size(); i++) {
			int key = listenerList.keyAt(i);
			Listener listener = listenerList.get(key);
			if (listener != null) {
				listener.onStatusChanged(this);
			}
		}
	}

	protected void logD(String message) {
		// The tag is "sdk::" followed by the runtime class's simple name, for example
		// "sdk::GPSLocationProviderImpl".
		Log.d("sdk::" + this.getClass().getSimpleName(), message);
	}
}
