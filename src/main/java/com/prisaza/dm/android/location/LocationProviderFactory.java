package com.prisaza.dm.android.location;

import com.prisaza.dm.android.location.exception.KeyAlreadyUsedException;
import com.prisaza.dm.android.location.exception.KeyNotFoundException;
import com.prisaza.dm.android.location.exception.ProviderNotCreatedException;
import com.prisaza.dm.android.location.exception.ProviderNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a singleton that is used to register a new LocationProvider with a key inside a hashmap.
 * The provider will be constructed with the corresponding key from the hashmap.
 *
 */
public class LocationProviderFactory {


    /**
     * Key that LocationManager.subscribe(listener) asks for; a builder must be registered under
     * it.
     */
    public static final String DEFAULT_PROVIDER = "default";
    /**
     * Eagerly built singleton; both maps live on this instance.
     */
    public static final LocationProviderFactory instance = new LocationProviderFactory();
    /**
     * Map for class-based registration, read only by create(String, boolean).
     */
    private Map<String, Class<? extends LocationProvider>> defaultProviderList;
    /**
     * Map for builder registration, read only by create(String). The two maps are independent.
     */
    private Map<String, LocationProviderBuilder> builderMap;

    /**
     * Constructs the LocationProviderFactory instance.
     */
    private LocationProviderFactory() {
        defaultProviderList = new HashMap<String, Class<? extends LocationProvider>>();
        defaultProviderList.clear();
        builderMap = new HashMap<String, LocationProviderBuilder>();
    }

    /**
     * You should always put your LocationProvider with an unique key on the hashmap to identify it.
     * This key will be used to create the provider object with the create function from this class.
     *
     * @param key     the key that identifies the LocationProvider in the hashmap and under which the object can be created.
     * @param builder must implement the {@link LocationProviderBuilder} interface.
     */
    public void setProvider(String key, LocationProviderBuilder builder) {
        // Replaces any builder already under the key, unlike the class-based overload, which
        // rejects duplicates.
        builderMap.put(key, builder);
    }

    public LocationProvider create(String key){

        // An unregistered key makes get return null, so this throws NullPointerException.
        return builderMap.get(key).create();

    }

    /**
     * @param key           the key that identifies the LocationProvider in the hashmap and under which the object can be created.
     * @param locationProviderClass must inherit from {@link LocationProvider}.
     */
    public void setProvider(String key, Class<? extends LocationProvider> locationProviderClass) throws KeyAlreadyUsedException {

        // Duplicate keys are rejected, so a class registration cannot be replaced.
        if (defaultProviderList.containsKey(key)) {
            throw new KeyAlreadyUsedException();
        }
        // A null class is accepted here and only rejected at create time.
        defaultProviderList.put(key, locationProviderClass);

    }

    /**
     * @param key     the key that identifies the LocationProvider in the hashmap and under which the object can be created.
     * @param defaultProvider unused
     * @return a new instance of the LocationProvider class registered under the key.
     * @throws KeyNotFoundException       if the key was not found in the hashmap
     * @throws ProviderNotFoundException  if there is no LocationProvider with this key
     */
    public LocationProvider create(String key, boolean defaultProvider) throws KeyNotFoundException, ProviderNotFoundException {

        Class<? extends LocationProvider> locationProviderClass;
        LocationProvider locationProvider;

        // Looks only in the class map; builders from the other setProvider are not seen.
        if (defaultProviderList.containsKey(key)) {
            locationProviderClass = defaultProviderList.get(key);
            if (locationProviderClass != null) {
                try {
                    // Requires a public no-argument constructor; every reflection failure below
                    // becomes ProviderNotCreatedException.
                    locationProvider = locationProviderClass.getConstructor().newInstance();
                    return locationProvider;

                } catch (NoSuchMethodException e) {
                    throw new ProviderNotCreatedException(key);
                } catch (IllegalAccessException e) {
                    throw new ProviderNotCreatedException(key);
                } catch (InstantiationException e) {
                    throw new ProviderNotCreatedException(key);
                } catch (InvocationTargetException e) {
                    throw new ProviderNotCreatedException(key);
                }
            } else {
                // Reached when the key was registered with a null class.
                throw new ProviderNotFoundException(key);
            }
        } else {
            throw new KeyNotFoundException();
        }
    }

}
