/*
 * Shared builder state: minimum accuracy, chain filter and chain provider, which
 * GPSLocationProvider.Builder fills through its setters and hands to the new provider in create.
 * The class adds no behavior of its own.
 */
package com.prisaza.dm.android.location.provider;

import com.prisaza.dm.android.location.ChainableLocationProvider;
import com.prisaza.dm.android.location.LocationChainFilter;
import com.prisaza.dm.android.location.LocationProvider;
import com.prisaza.dm.android.location.LocationProviderBuilder;

public abstract class AbstractLocationProviderBuilder<T extends LocationProvider> implements LocationProviderBuilder<T> {

	protected int minAccuracy;
	protected LocationChainFilter chainFilter;
	protected ChainableLocationProvider chainProvider;

}
