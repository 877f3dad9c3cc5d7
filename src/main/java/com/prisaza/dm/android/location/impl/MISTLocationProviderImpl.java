/*
 * Every override has an empty body, so subscribing, filtering, starting and stopping have no
 * effect. chain returns null for any argument, so a caller of chain gets no provider back.
 */
package com.prisaza.dm.android.location.impl;

import com.prisaza.dm.android.location.LocationChainFilter;
import com.prisaza.dm.android.location.LocationProvider;
import com.prisaza.dm.android.location.provider.MISTLocationProvider;

public class MISTLocationProviderImpl extends MISTLocationProvider {
	@Override
	public void setChainFilter(LocationChainFilter chainFilter) {

	}

	@Override
	public void setMinAccuracy(int minAccuracy) {

	}

	@Override
	public void subscribe(Listener listener) {

	}

	@Override
	public void unsubscribe(Listener listener) {

	}

	@Override
	public void start() {

	}

	public LocationProvider chain(LocationProvider locationProvider) {
		return null;
	}

	@Override
	public void stop() {

	}
}
