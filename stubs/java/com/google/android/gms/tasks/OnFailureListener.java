// Stand-in for com.google.android.gms.tasks.OnFailureListener (play-services-tasks, which comes
// with play-services-location). Part of the project's Play services location stand-in.
package com.google.android.gms.tasks;

/** Called on the main thread with the exception of a task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
