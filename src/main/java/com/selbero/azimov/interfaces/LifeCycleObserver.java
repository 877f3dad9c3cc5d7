package com.selbero.azimov.interfaces;

import android.os.Bundle;

/** A section that follows its details screen's life cycle. */
public interface LifeCycleObserver {

    void onCreate(Bundle savedInstanceState);

    void onSave(Bundle outState);

    /**
     * Called after onCreate, only when there is saved state.
     */
    void onRestore(Bundle savedInstanceState);

    /**
     * Called on a start that follows a stop, not on the first.
     */
    void onRestart();

    void onDestroy();

    /** Whether the section used the back press. */
    boolean onBackPress();
}
