package com.selbero.azimov.interfaces;

/** The end of an asynchronous task: true on success, false on failure, null for no result yet. */
public interface OnFinishListener {
    /**
     * Boxed, so null can mean no result yet.
     */
    void onFinish(Boolean success);
}
