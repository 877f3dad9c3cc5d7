/*
 * Abstract provider type whose nested Builder takes no configuration. create returns a new
 * MISTLocationProviderImpl on each call.
 */
package com.prisaza.dm.android.location.provider;

import com.prisaza.dm.android.location.LocationProvider;
import com.prisaza.dm.android.location.LocationProviderBuilder;
import com.prisaza.dm.android.location.impl.MISTLocationProviderImpl;

public abstract class MISTLocationProvider implements LocationProvider {

	public static class Builder implements LocationProviderBuilder<MISTLocationProvider> {

		@Override
		public MISTLocationProvider create() {
			return new MISTLocationProviderImpl();
		}
	}
}
