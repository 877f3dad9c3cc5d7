// Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks, which comes with
// play-services-location). Part of the project's Play services location stand-in.
package com.google.android.gms.tasks;

/** Makes completed tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception");
        }
        return new Task<>(null, e);
    }
}
