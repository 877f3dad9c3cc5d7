/*
 * Keeps one provider per ProviderType in the singleton Instance and subscribes a listener to the
 * provider of each chosen type. Every type is chosen until configure narrows the set.
 * setLocationListener reads the map only at call time, so providers registered afterwards don't
 * get that listener.
 */
package com.prisaza.dm.android.location;

import java.util.EnumSet;
import java.util.HashMap;

public class LocationProviderManager {
    public static final LocationProviderManager Instance = new LocationProviderManager();
    private HashMap<ProviderType, LocationProvider> providerHashMap = new HashMap<>();
    private EnumSet<ProviderType> chosenProviders = EnumSet.allOf(ProviderType.class);

    public void configure(EnumSet<ProviderType> chosenProviders) {
        // The given set is stored by reference, so later changes the caller makes to it change
        // which types are chosen.
        this.chosenProviders = chosenProviders;
    }

    public void checkPermissions() {

    }

    public void setLocationListener(final LocationProvider.Listener listener) {
        for (ProviderType providerType : chosenProviders) {
            LocationProvider locationProvider = providerHashMap.get(providerType);
            // chosen types without a registered provider are skipped
            if (locationProvider != null) {
                locationProvider.subscribe(listener);
            }
        }
    }

    /**
     * Returns null until a provider has been stored under OTHER, for example through
     * setLocationProvider.
     */
    LocationProvider getLocationProvider() {
        return providerHashMap.get(ProviderType.OTHER);
    }

    public void setLocationProvider(LocationProvider locationProvider) {
        setProvider(ProviderType.OTHER, locationProvider);
    }

    public void setProvider(ProviderType providerType, LocationProvider locationProvider) {
        providerHashMap.put(providerType, locationProvider);
    }
}
