package com.prisaza.dm.android.gestures;

import android.content.Context;
import android.view.MotionEvent;

import com.mapbox.android.gestures.AndroidGesturesManager;

/**
 * Owns the gesture detectors of one view and feeds them its touch events. Detection is done by
 * the Mapbox gestures library; the listeners set here receive the detectors of this package.
 */
public class GesturesManager {
    private final AndroidGesturesManager manager;
    private final StandardScaleGestureDetector standardScaleGestureDetector;
    private final RotateGestureDetector rotateGestureDetector;
    private final MoveGestureDetector moveGestureDetector;
    private final ShoveGestureDetector shoveGestureDetector;

    public GesturesManager(Context context) {
        manager = new AndroidGesturesManager(context);
        standardScaleGestureDetector = new StandardScaleGestureDetector(manager.getStandardScaleGestureDetector());
        rotateGestureDetector = new RotateGestureDetector(manager.getRotateGestureDetector());
        moveGestureDetector = new MoveGestureDetector(manager.getMoveGestureDetector());
        shoveGestureDetector = new ShoveGestureDetector(manager.getShoveGestureDetector());
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return manager.onTouchEvent(motionEvent);
    }

    public void setStandardGestureListener(StandardGestureDetector.StandardOnGestureListener listener) {
        manager.setStandardGestureListener(StandardGestureDetector.wrap(listener));
    }

    public void setStandardScaleGestureListener(StandardScaleGestureDetector.StandardOnScaleGestureListener listener) {
        manager.setStandardScaleGestureListener(standardScaleGestureDetector.wrap(listener));
    }

    public void setRotateGestureListener(RotateGestureDetector.OnRotateGestureListener listener) {
        manager.setRotateGestureListener(rotateGestureDetector.wrap(listener));
    }

    public void setMoveGestureListener(MoveGestureDetector.OnMoveGestureListener listener) {
        manager.setMoveGestureListener(moveGestureDetector.wrap(listener));
    }

    public void setShoveGestureListener(ShoveGestureDetector.OnShoveGestureListener listener) {
        manager.setShoveGestureListener(shoveGestureDetector.wrap(listener));
    }

    public MoveGestureDetector getMoveGestureDetector() {
        return moveGestureDetector;
    }

    public ShoveGestureDetector getShoveGestureDetector() {
        return shoveGestureDetector;
    }
}
