package com.prisaza.dm.android.gestures;

import android.graphics.PointF;

/**
 * Two-finger rotation, backed by the Mapbox rotate detector. Angles are in degrees.
 */
public class RotateGestureDetector {
    private final com.mapbox.android.gestures.RotateGestureDetector detector;

    RotateGestureDetector(com.mapbox.android.gestures.RotateGestureDetector detector) {
        this.detector = detector;
    }

    public PointF getFocalPoint() {
        return detector.getFocalPoint();
    }

    public float getDeltaSinceStart() {
        return detector.getDeltaSinceStart();
    }

    com.mapbox.android.gestures.RotateGestureDetector.OnRotateGestureListener wrap(final OnRotateGestureListener listener) {
        return new com.mapbox.android.gestures.RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public boolean onRotateBegin(com.mapbox.android.gestures.RotateGestureDetector d) {
                return listener.onRotateBegin(RotateGestureDetector.this);
            }

            @Override
            public boolean onRotate(com.mapbox.android.gestures.RotateGestureDetector d, float rotationDegreesSinceLast, float rotationDegreesSinceFirst) {
                return listener.onRotate(RotateGestureDetector.this, rotationDegreesSinceLast, rotationDegreesSinceFirst);
            }

            @Override
            public void onRotateEnd(com.mapbox.android.gestures.RotateGestureDetector d, float velocityX, float velocityY, float angularVelocity) {
                listener.onRotateEnd(RotateGestureDetector.this, velocityX, velocityY, angularVelocity);
            }
        };
    }

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst);

        void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY, float angularVelocity);
    }
}
