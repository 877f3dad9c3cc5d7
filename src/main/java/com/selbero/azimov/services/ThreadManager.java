package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background threads. */
public final class ThreadManager {

    /**
     * The cached pool has no thread limit, so tasks are not serialized and two autoLogin runs can
     * overlap.
     */
    private static final Worker NETWORK = new Worker(Executors.newCachedThreadPool());

    private ThreadManager() {
    }

    /** The threads for network calls. */
    public static Worker network() {
        return NETWORK;
    }

    public static final class Worker {
        private final ExecutorService executor;

        Worker(ExecutorService executor) {
            this.executor = executor;
        }

        /** Runs the task on one of the worker's threads. */
        public void run(Runnable task) {
            // This returns at once; the task runs later on a pool thread.
            executor.execute(task);
        }
    }
}
