/*
 * Makes a provider; the factory calls create on every request for the builder's key.
 */
package com.prisaza.dm.android.location;

public interface LocationProviderBuilder<T extends LocationProvider> {

    T create();
}
