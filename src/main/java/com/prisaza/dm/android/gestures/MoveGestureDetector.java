package com.prisaza.dm.android.gestures;

import android.graphics.PointF;

import com.mapbox.android.gestures.MoveDistancesObject;

/**
 * One- or more-finger pan, backed by the Mapbox move detector.
 */
public class MoveGestureDetector {
    private final com.mapbox.android.gestures.MoveGestureDetector detector;

    MoveGestureDetector(com.mapbox.android.gestures.MoveGestureDetector detector) {
        this.detector = detector;
    }

    public PointF getFocalPoint() {
        return detector.getFocalPoint();
    }

    /**
     * Positions of the pointer at the given index of the current event.
     */
    public MoveDistancesObject getMoveObject(int pointerIndex) {
        return detector.getMoveObject(pointerIndex);
    }

    /**
     * Travel in pixels below which a pan does not start.
     */
    public void setMoveThreshold(float moveThreshold) {
        detector.setMoveThreshold(moveThreshold);
    }

    com.mapbox.android.gestures.MoveGestureDetector.OnMoveGestureListener wrap(final OnMoveGestureListener listener) {
        return new com.mapbox.android.gestures.MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(com.mapbox.android.gestures.MoveGestureDetector d) {
                return listener.onMoveBegin(MoveGestureDetector.this);
            }

            @Override
            public boolean onMove(com.mapbox.android.gestures.MoveGestureDetector d, float distanceX, float distanceY) {
                return listener.onMove(MoveGestureDetector.this, distanceX, distanceY);
            }

            @Override
            public void onMoveEnd(com.mapbox.android.gestures.MoveGestureDetector d, float velocityX, float velocityY) {
                listener.onMoveEnd(MoveGestureDetector.this, velocityX, velocityY);
            }
        };
    }

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY);

        void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY);
    }
}
