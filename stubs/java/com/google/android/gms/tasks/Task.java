// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, which comes with
// play-services-location). Part of the project's Play services location stand-in, which answers
// from android.location.LocationManager instead of Google Play services.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of an operation. The stand-in's operations decide at once, so a task is already
 * complete when it is returned; it is made by {@link Tasks}. As with the real API, listeners are
 * never called from inside {@code addOn...Listener}: each call is posted to the main looper.
 */
public class Task<TResult> {
    /**
     * Unlike the abstract Task of Play services, this one has no getResult, isSuccessful or
     * isComplete.
     */
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Calls {@code listener} on the main thread if the task succeeded. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    /** Calls {@code listener} on the main thread if the task failed. */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }

    private static void postToMain(Runnable call) {
        // A fresh Handler each time: Robolectric may give each test its own main looper.
        new Handler(Looper.getMainLooper()).post(call);
    }
}
