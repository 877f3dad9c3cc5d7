package com.prisaza.dm.android.gestures;

import android.graphics.PointF;

/**
 * Two-finger pinch, backed by the Mapbox scale detector.
 */
public class StandardScaleGestureDetector {
    private final com.mapbox.android.gestures.StandardScaleGestureDetector detector;

    StandardScaleGestureDetector(com.mapbox.android.gestures.StandardScaleGestureDetector detector) {
        this.detector = detector;
    }

    public PointF getFocalPoint() {
        return detector.getFocalPoint();
    }

    /**
     * Ratio of the current span to the previous one.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    com.mapbox.android.gestures.StandardScaleGestureDetector.StandardOnScaleGestureListener wrap(final StandardOnScaleGestureListener listener) {
        return new com.mapbox.android.gestures.StandardScaleGestureDetector.StandardOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(com.mapbox.android.gestures.StandardScaleGestureDetector d) {
                return listener.onScaleBegin(StandardScaleGestureDetector.this);
            }

            @Override
            public boolean onScale(com.mapbox.android.gestures.StandardScaleGestureDetector d) {
                return listener.onScale(StandardScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(com.mapbox.android.gestures.StandardScaleGestureDetector d, float velocityX, float velocityY) {
                listener.onScaleEnd(StandardScaleGestureDetector.this, velocityX, velocityY);
            }
        };
    }

    public interface StandardOnScaleGestureListener {
        boolean onScaleBegin(StandardScaleGestureDetector detector);

        boolean onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY);
    }
}
