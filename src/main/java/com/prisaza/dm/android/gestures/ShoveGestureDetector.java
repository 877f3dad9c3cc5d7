package com.prisaza.dm.android.gestures;

/**
 * Two fingers moving up or down together, backed by the Mapbox shove detector.
 */
public class ShoveGestureDetector {
    private final com.mapbox.android.gestures.ShoveGestureDetector detector;

    ShoveGestureDetector(com.mapbox.android.gestures.ShoveGestureDetector detector) {
        this.detector = detector;
    }

    public float getDeltaPixelSinceLast() {
        return detector.getDeltaPixelSinceLast();
    }

    /**
     * Largest angle in degrees between the fingers' line and the horizontal that still counts as a
     * shove.
     */
    public void setMaxShoveAngle(float maxShoveAngle) {
        detector.setMaxShoveAngle(maxShoveAngle);
    }

    com.mapbox.android.gestures.ShoveGestureDetector.OnShoveGestureListener wrap(final OnShoveGestureListener listener) {
        return new com.mapbox.android.gestures.ShoveGestureDetector.OnShoveGestureListener() {
            @Override
            public boolean onShoveBegin(com.mapbox.android.gestures.ShoveGestureDetector d) {
                return listener.onShoveBegin(ShoveGestureDetector.this);
            }

            @Override
            public boolean onShove(com.mapbox.android.gestures.ShoveGestureDetector d, float deltaPixelsSinceLast, float deltaPixelsSinceStart) {
                return listener.onShove(ShoveGestureDetector.this, deltaPixelsSinceLast, deltaPixelsSinceStart);
            }

            @Override
            public void onShoveEnd(com.mapbox.android.gestures.ShoveGestureDetector d, float velocityX, float velocityY) {
                listener.onShoveEnd(ShoveGestureDetector.this, velocityX, velocityY);
            }
        };
    }

    public interface OnShoveGestureListener {
        boolean onShoveBegin(ShoveGestureDetector detector);

        boolean onShove(ShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart);

        void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY);
    }
}
