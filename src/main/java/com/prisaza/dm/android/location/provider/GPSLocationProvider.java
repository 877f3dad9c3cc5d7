/*
 * Base type for GPS providers, adding an update interval, a distance threshold, a Context and a
 * LocationManager to the common provider state. The nested Builder collects these through
 * chainable setters. create returns a GPSLocationProviderImpl with those fields assigned directly,
 * and passes accuracy, filter and chain provider through the inherited setters. create looks up
 * the location service from the Context given to the Builder, so that Context must not be null.
 */
package com.prisaza.dm.android.location.provider;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.prisaza.dm.android.location.ChainableLocationProvider;
import com.prisaza.dm.android.location.LocationChainFilter;
import com.prisaza.dm.android.location.impl.GPSLocationProviderImpl;

public abstract class GPSLocationProvider extends AbstractLocationProvider implements LocationListener {
	/**
	 * Used as milliseconds: the settings-check interval and the minimum time between platform
	 * updates.
	 */
	protected int minTimeBetweenUpdates;
	/**
	 * Passed to requestLocationUpdates as the minimum distance, in meters, between updates.
	 */
	protected int minDistanceChange;
	protected Context context;
	protected LocationManager locationManager;

	public static class Builder extends AbstractLocationProviderBuilder<GPSLocationProvider> {

		/**
		 * Both stay 0 if their setters are not called, so the provider then asks for updates as
		 * often as the platform delivers them.
		 */
		protected int minTimeBetweenUpdates;
		protected int minDistanceChange;

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMinTimeBetweenUpdates(int minTimeBetweenUpdates) {
			this.minTimeBetweenUpdates = minTimeBetweenUpdates;
			return this;
		}

		public Builder setMinDistanceChange(int minDistanceChange) {
			this.minDistanceChange = minDistanceChange;
			return this;
		}

		public Builder setMinAccuracy(int minAccuracy) {
			this.minAccuracy = minAccuracy;
			return this;
		}

		public Builder setChainFilter(LocationChainFilter locationChainFilter) {
			this.chainFilter = locationChainFilter;
			return this;
		}

		public Builder setChainProvider(ChainableLocationProvider locationProvider) {
			this.chainProvider = locationProvider;
			return this;
		}

		@Override
		public GPSLocationProvider create() {
			GPSLocationProviderImpl provider = new GPSLocationProviderImpl();
			provider.context = context;
			// The manager is fetched once at creation and kept for start and stop.
			provider.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			provider.minTimeBetweenUpdates = minTimeBetweenUpdates;
			provider.minDistanceChange = minDistanceChange;
			provider.setMinAccuracy(minAccuracy);
			provider.setChainFilter(chainFilter);
			// The returned provider is ignored; the method's effect, if any, is on the provider
			// itself.
			provider.chainLocationProvider(chainProvider);

			return provider;
		}
	}

}
