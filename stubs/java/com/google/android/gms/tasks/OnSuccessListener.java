// Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks, which comes
// with play-services-location). Part of the project's Play services location stand-in.
package com.google.android.gms.tasks;

/** Called on the main thread with the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
