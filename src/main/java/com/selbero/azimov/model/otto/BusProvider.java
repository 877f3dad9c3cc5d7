package com.selbero.azimov.model.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The app's event bus (Otto); register, unregister and post on the main thread. */
public final class BusProvider {

    /**
     * ThreadEnforcer.MAIN makes Otto throw when register, unregister or post runs off the main
     * thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
