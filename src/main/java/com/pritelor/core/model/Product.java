package com.pritelor.core.model;

import android.content.Context;

import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.LazyInitializer;
import com.pritelor.core.Module;
import com.pritelor.screen.ScreenComponent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The app's product: holds the app and screen components of the registered modules, each under
 * its type. The last product built is the instance.
 */
public class Product {

    /**
     * Set by every constructor, so it holds the last product built, or null before any.
     */
    private static Product sInstance;

    protected Context mContext;

    private final Map<Class<?>, Object> mAppComponents = new HashMap<>();
    private final Map<Class<?>, LazyInitializer<?>> mAppInitializers = new HashMap<>();
    // Kept in registration order for getScreenComponents().
    private final Map<Class<?>, Object> mScreenComponents = new LinkedHashMap<>();
    private final Map<Class<?>, LazyInitializer<?>> mScreenInitializers = new HashMap<>();

    public Product(Context context) {
        mContext = context;
        sInstance = this;
    }

    public static Product getInstance() {
        return sInstance;
    }

    /**
     * Registers the product's own app components, then their initializers, then its modules, in
     * that order, so modules find the app components when they init.
     */
    public void registerAll() {
        registerAppComponents();
        registerAppComponentInitializer();
        registerModules();
    }

    /** A product registers its app components here. */
    protected void registerAppComponents() {
    }

    /** A product sets its app components' lazy initializers here. */
    protected void registerAppComponentInitializer() {
    }

    /** A product registers its modules here. */
    protected void registerModules() {
    }

    /**
     * Stores the module's app and screen components by type (each replaces any earlier one of
     * its type; a bundle's initializer replaces any pending one), then calls init() on each of
     * them, app components first. The module's component arrays are read once.
     */
    public void registerModule(Module module) {
        // Read once, so init() runs on exactly the bundles that were stored.
        ComponentBundle<? extends AppComponent>[] appBundles = module.getAppComponents();
        ComponentBundle<? extends ScreenComponent>[] screenBundles = module.getScreenComponents();
        // Only storing holds the lock. init() runs after it is released, so other threads are not
        // blocked while components init.
        synchronized (this) {
            for (ComponentBundle<? extends AppComponent> bundle : appBundles) {
                store(mAppComponents, mAppInitializers, bundle);
            }
            for (ComponentBundle<? extends ScreenComponent> bundle : screenBundles) {
                store(mScreenComponents, mScreenInitializers, bundle);
            }
        }
        // All bundles are stored before any init(), so a component's init finds the other
        // components of this module.
        for (ComponentBundle<? extends AppComponent> bundle : appBundles) {
            bundle.getComponent().init();
        }
        for (ComponentBundle<? extends ScreenComponent> bundle : screenBundles) {
            bundle.getComponent().init();
        }
    }

    /** The attendee API of the product's sign-in. */
    public AttendeeApi getAttendeeApi() {
        return new AttendeeApiWithUsernamePassword();
    }

    /**
     * Replaces any component of the type. A pending initializer for the type stays and runs on the
     * next lookup.
     */
    public synchronized <T> void registerAppComponent(Class<T> type, T component) {
        mAppComponents.put(type, component);
    }

    /**
     * The initializer runs once, on the first lookup of the app component of that type.
     */
    public synchronized <T> void setAppComponentInitializer(Class<T> type, LazyInitializer<T> initializer) {
        // An initializer set after the first lookup runs on the next lookup.
        mAppInitializers.put(type, initializer);
    }

    /**
     * The app component registered for the type, or null; its pending initializer runs first.
     */
    public synchronized <T> T getAppComponent(Class<T> type) {
        return lookUp(mAppComponents, mAppInitializers, type);
    }

    /**
     * The screen component registered for the type, or null; its pending initializer runs first.
     */
    public synchronized <T> T getScreenComponent(Class<T> type) {
        return lookUp(mScreenComponents, mScreenInitializers, type);
    }

    /**
     * All screen components in registration order, each after its pending initializer ran.
     */
    public synchronized List<ScreenComponent> getScreenComponents() {
        List<ScreenComponent> result = new ArrayList<>();
        // Iterates a copy of the keys, so an initializer that registers a screen component does
        // not break the loop.
        for (Class<?> type : new ArrayList<>(mScreenComponents.keySet())) {
            result.add((ScreenComponent) lookUp(mScreenComponents, mScreenInitializers, type));
        }
        return result;
    }

    private static <T> void store(Map<Class<?>, Object> components,
                                  Map<Class<?>, LazyInitializer<?>> initializers,
                                  ComponentBundle<T> bundle) {
        // The bundle's Kotlin class is keyed as its Java class, the same key the Class<T> lookups
        // use.
        Class<T> type = JvmClassMappingKt.getJavaClass(bundle.getType());
        components.put(type, bundle.getComponent());
        // A bundle without an initializer keeps any pending one of its type.
        if (bundle.getLazyInitializer() != null) {
            initializers.put(type, bundle.getLazyInitializer());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T lookUp(Map<Class<?>, Object> components,
                                Map<Class<?>, LazyInitializer<?>> initializers,
                                Class<T> type) {
        T component = (T) components.get(type);
        // A type with no component never runs its initializer, and the initializer stays pending.
        if (component != null) {
            // Removed before it runs, so a lookup made by the initializer itself does not run it
            // again.
            LazyInitializer<T> initializer = (LazyInitializer<T>) initializers.remove(type);
            if (initializer != null) {
                // Runs while the caller holds the Product lock.
                initializer.run(component);
            }
        }
        return component;
    }
}
