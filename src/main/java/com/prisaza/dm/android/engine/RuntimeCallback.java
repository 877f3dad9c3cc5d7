package com.prisaza.dm.android.engine;

/**
 * Events from the running engine, delivered on the UI thread.
 */
public interface RuntimeCallback extends NativeAPICallback {

    /**
     * @param featureIds ids of the tapped features
     * @param coords     tapped point as x (longitude), y (latitude), z
     */
    void onSingleTap(long[] featureIds, double[] coords);

    /**
     * Same arguments as {@link #onSingleTap(long[], double[])}.
     */
    void onLongPress(long[] featureIds, double[] coords);

    /**
     * Carries no values. Read the new camera with getCameraValues or CameraUtil.
     */
    void onCameraChanged();
}
