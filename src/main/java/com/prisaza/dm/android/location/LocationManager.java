package com.prisaza.dm.android.location;

import com.prisaza.dm.android.location.exception.ProviderNotCreatedException;

import java.util.HashMap;

/**
 * The app shall use this LocationManager to manage any kind of LocationUpdate by requesting
 * by creating or setting any kind of LocationProvider
 *
 */
public class LocationManager {
    /**
     * Caches only providers created through a custom key; the default provider is never stored
     * here.
     */
    private HashMap<String, LocationProvider> currentLocationProviders = new HashMap<>();

    /**
     * Subscribe the location provider with the default key.
     * A new default LocationProvider is created and the listener is registered on it.
     *
     * @param listener   the listener registered on a LocationProvider
     */
    public void subscribe(LocationProvider.Listener listener) {
        // get default provider
        LocationProvider provider = null;
        // Each call creates a fresh default provider, so two subscriptions get two separate
        // instances.
        try {
            // Fails if no builder was registered under "default"; the caller then gets a
            // ProviderNotCreatedException.
            provider = LocationProviderFactory.instance.create(LocationProviderFactory.DEFAULT_PROVIDER);
            provider.subscribe(listener);
        } catch (Exception e) {
            throw new ProviderNotCreatedException(e);
        }

    }

    /**
     * Subscribe the location provider with the key.
     * If the reqested key is in the hashmap, it will register the listener on the LocationProvider
     *
     * @param listener   the listener registered on the LocationProvider
     * @param providerKey the key that was given to subscribe a custom LocationProvider
     */
    public void subscribe(LocationProvider.Listener listener, String providerKey) {
        // A key mapped to null still counts as present, so such a key is never created again and
        // the listener is dropped.
        if (currentLocationProviders.containsKey(providerKey)) {
            LocationProvider provider = currentLocationProviders.get(providerKey);
            if (provider != null) {
                provider.subscribe(listener);
            }
        } else {
            LocationProvider provider;
            try {
                // Any failure, including an unregistered key, leaves the map untouched, so a later
                // call retries creation; the caller gets a ProviderNotCreatedException.
                provider = LocationProviderFactory.instance.create(providerKey);
                provider.subscribe(listener);
                // Stored only after subscribe succeeds, so a provider whose subscribe throws is
                // not cached.
                currentLocationProviders.put(providerKey, provider);
            } catch (Exception e) {
                throw new ProviderNotCreatedException(e);
            }
        }
    }

    /**
     * Subscribe the location provider with the type.
     * If the reqested type is in the hashmap, it will register the listener on the LocationProvider
     *
     * @param listener   the listener registered on the LocationProvider
     * @param providerType the provider type that was given in the subscription of a default LocationProvider
     */
    public void subscribe(LocationProvider.Listener listener, DefaultProviderTypes providerType) {
        // Routes through the string overload, so enum types share the cache with custom keys of
        // the same name.
        subscribe(listener, providerType.toString());
    }

}
