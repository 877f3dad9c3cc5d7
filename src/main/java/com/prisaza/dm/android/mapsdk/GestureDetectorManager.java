/*
 * Translates Android touch events into calls on the native runtime API. A gestures manager from
 * the Mapbox gestures library receives each MotionEvent through onTouchEvent and hands it to the
 * scale, rotate, tap, move and shove listeners registered in the constructor. These listeners
 * share the flags _moving, _zooming, _rotation and _tiltRotation, which record which gestures are
 * in progress. Through them a pan sends no touch moves while a zoom or rotation runs, and a shove
 * starts only when neither is active. Taps and long presses are posted through
 * Engine.getInstance().queueEvent, while continuous gestures call the API directly from the
 * callback.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.engine.RuntimeAPI;
import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.ShoveGestureDetector;
import com.mapbox.android.gestures.StandardGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;

class GestureDetectorManager {

    private AndroidGesturesManager mGesturesManager;

    /**
     * The enable flags are read on every callback, not only when a gesture begins, so changing one
     * mid-gesture affects the remaining callbacks of that gesture.
     */
    private boolean _tapEnabled = true;
    private boolean _doubleTapEnabled = true;
    private boolean _longPressEnabled = true;
    private boolean _zoomEnabled = true;
    private boolean _rotationEnabled = true;
    private boolean _tiltRotationEnabled = true;

    /**
     * These flags are set by a gesture's begin callback and cleared by its end callback.
     * _tiltRotation is also cleared by onMoveEnd.
     */
    private boolean _rotation = false;
    private boolean _zooming = false;
    private boolean _tiltRotation = false;


    void setTapEnabled(boolean tapEnabled){_tapEnabled = tapEnabled;}
    void setDoubleTapEnabled(boolean doubleTapEnabled){_doubleTapEnabled = doubleTapEnabled;}
    void setLongPressEnabled(boolean longPressEnabled){_longPressEnabled = longPressEnabled;}

    void setRotationEnabled(boolean rotationEnabled) {_rotationEnabled = rotationEnabled;}
    void setTiltRotationEnabled(boolean tiltRotationEnabled) {_tiltRotationEnabled = tiltRotationEnabled;}
    void setZoomEnabled(boolean zoomEnabled){_zoomEnabled = zoomEnabled;}

    private final RuntimeAPI api;

    /**
     * True between onMoveBegin and onMoveEnd. The scale and rotate listeners read it to decide
     * whether they must send touch calls themselves.
     */
    private boolean _moving = false;

    GestureDetectorManager(View view) {

        // The API handle is fetched once here and shared by every listener below.
        api = NativeAPIProvider.getInstance();

        final Context context = view.getContext();
        mGesturesManager = new AndroidGesturesManager(context);

        mGesturesManager.setStandardScaleGestureListener(new StandardScaleGestureDetector.StandardOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(StandardScaleGestureDetector detector) {

                // Returns false when zoom is disabled, so the detector does not start the scale
                // gesture. A move already in progress gets a fresh startTouch at the pinch focal
                // point before scaling begins.
                if (_zoomEnabled) {
                    if (_moving) {
                        float fx = detector.getFocalPoint().x;
                        float fy = detector.getFocalPoint().y;
                        api.startTouch(fx, fy);
                    }
                    float zoom = detector.getScaleFactor();
                    api.handleStartScale(zoom);
                    _zooming = true;
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScale(StandardScaleGestureDetector detector) {

                if (_zoomEnabled) {
                    float zoom = detector.getScaleFactor();
                    // handleScale is sent only after onScaleBegin accepted the gesture and set
                    // _zooming.
                    if (_zooming) {
                        if (_moving) {
                            float fy = detector.getFocalPoint().y;
                            float fx = detector.getFocalPoint().x;
                            api.handleMoveTouch(fx, fy);
                        }
                        api.handleScale(zoom);
                    }

                    return false;
                }
                return false;
            }

            @Override
            public void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY) {
                if (_zoomEnabled) {

                    // Ends the native scale and clears _zooming, so onMove resumes sending
                    // handleMoveTouch.
                    api.handleStopScale();
                    _zooming = false;
                }
            }

        });

        mGesturesManager.setRotateGestureListener(new RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public boolean onRotateBegin(RotateGestureDetector detector) {

                if (_rotationEnabled) {
                    // The detector's angle since start is treated as degrees, converted to radians
                    // and negated. For example, 90 becomes about -1.571 before it reaches
                    // handleRotateStart.
                    float deltaSinceLast = (float) Math.toRadians(detector.getDeltaSinceStart());
                    api.handleRotateStart(-deltaSinceLast);

                    // Calls startTilt with zero, the same call onShoveEnd makes when a shove ends.
                    api.startTilt(0.0f);


                    // A rotation with no move running opens its own touch at the focal point.
                    if (!_moving) {
                        float fx = detector.getFocalPoint().x;
                        float fy = detector.getFocalPoint().y;
                        api.startTouch(fx, fy);
                    }


                    _rotation = true;
                    return true;
                }

                return false;
            }

            @Override
            public boolean onRotate(RotateGestureDetector detector, float fx, float fy) {

                if (_rotationEnabled) {
                    // The last float argument is converted from degrees to radians and negated for
                    // handleRotate. fx and fy are then reused to hold the focal point.
                    float deltaSinceLast = (float) Math.toRadians(fy);

                    api.handleRotate(-deltaSinceLast);

                    // With no move running, the rotation drives the touch position itself. During
                    // a move, onMove skips touch updates while _rotation is set.
                    if (!_moving) {

                        fx = detector.getFocalPoint().x;
                        fy = detector.getFocalPoint().y;
                        api.handleMoveTouch(fx, fy);
                    }


                    return true;
                }

                return false;
            }

            @Override
            public void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY, float angularVelocity) {
                if (_rotationEnabled) {
                    // Only the flag is cleared. No stop call is made on the API here.
                    _rotation = false;
                }
            }
        });


        mGesturesManager.setStandardGestureListener(new StandardGestureDetector.SimpleStandardOnGestureListener() {
            // Holds the pointer count seen at the last onDown, so the tilt test is repeated only
            // when that count changes.
            int numTouches = 0;

                    boolean tiltCanBeStarted = false;

                    @Override
                    public boolean onDown(MotionEvent event) {

                        if (numTouches != event.getPointerCount()) {
                            numTouches = event.getPointerCount();

                            tiltCanBeStarted = isTiltRotation(event);
                        }


                        return super.onDown(event);
                    }

                    // two pointers at nearly the same height relative to the view
                    private boolean isTiltRotation(MotionEvent event) {
                        int pt_count = event.getPointerCount();
                        if (pt_count != 2) return false;

                        // Uses the vertical gap between the two pointers as a fraction of the view
                        // height. With a height of 1000, y values of 400 and 430 give 0.03, which
                        // counts as tilt. Values of 400 and 460 give 0.06, which does not.
                        float dYrel = Math.abs((event.getY(0) - event.getY(1)) / view.getHeight());
                        if (dYrel < 0.05) {
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (_longPressEnabled) {
                            // The coordinates are copied into locals so the Runnable can capture
                            // them. handleLongPressTap runs when the Engine processes its queue,
                            // not within this callback.
                            float x = e.getX();
                            float y = e.getY();
                            Engine.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    api.handleLongPressTap(x, y);
                                }
                            });

                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (_tapEnabled) {

                            float x = e.getX();
                            float y = e.getY();
                            Engine.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    api.handleSingleTap(x, y);
                                }
                            });
                            // Returning true marks the confirmed tap as handled. A disabled tap
                            // returns false.
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (_doubleTapEnabled) {
                            // Posts the double tap the same way as the single tap.
                            float x = e.getX();
                            float y = e.getY();

                            Engine.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    api.handleDoubleTap(x, y);
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                }
        );

        mGesturesManager.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                // A move is accepted whatever the enable flags say. It marks _moving and opens a
                // touch at the focal point.
                float fx = detector.getFocalPoint().x;
                float fy = detector.getFocalPoint().y;

                _moving = true;
                api.startTouch(fx, fy);
                return true;
            }

            @Override
            public boolean onMove(MoveGestureDetector detector, float deltaX, float deltaY) {


                // Follows the first pointer's current position rather than the focal point used at
                // onMoveBegin.
                float fx = detector.getMoveObject(0).getCurrentX();
                float fy = detector.getMoveObject(0).getCurrentY();


                // While a zoom or rotation is active, those listeners own the touch position, so
                // move updates are dropped.
                if (!_zooming && !_rotation) api.handleMoveTouch(fx, fy);

                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector, float deltaX, float deltaY) {
                // Ending the move also clears _tiltRotation, which stops further moveTilt calls
                // from onShove until a new shove begins.
                _moving = false;
                _tiltRotation = false;
                api.stopTouch();
            }
        });


        // Sets the distance the move detector requires before onMoveBegin fires.
        mGesturesManager.getMoveGestureDetector().setMoveThreshold(10.0f);


        mGesturesManager.setShoveGestureListener(new ShoveGestureDetector.OnShoveGestureListener() {
            @Override
            public boolean onShoveBegin(ShoveGestureDetector detector) {
                // A shove cannot start during a pinch or rotation, and starts only with tilt
                // enabled.
                if (_tiltRotationEnabled  && !_zooming && !_rotation) {

                    _tiltRotation = true;

                    float deltaSinceLast = detector.getDeltaPixelSinceLast();

                    api.startTilt(deltaSinceLast);

                    return true;
                }

                return false;
            }

            @Override
            public boolean onShove(ShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart) {

                // moveTilt is sent only while the shove accepted in onShoveBegin is still flagged.
                if (_tiltRotationEnabled && _tiltRotation) {

                    // The two deltas are summed and scaled by 1/8. For example, deltas of 8 and 16
                    // give a tilt step of 3.
                    api.moveTilt((deltaPixelsSinceLast + deltaPixelsSinceStart) * 0.125f);
                    return true;
                }
                return false;
            }

            @Override
            public void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY) {

                if (_tiltRotationEnabled) {
                    // Clears the flag and resets the tilt through startTilt with zero.
                    _tiltRotation = false;
                    api.startTilt(0.0f);
                }
            }
        });

        // Caps the shove detector's maximum shove angle at 45 degrees, which limits which
        // two-finger layouts count as a shove.
        mGesturesManager.getShoveGestureDetector().setMaxShoveAngle(45.0f);

    }

    /**
     * The view must forward every MotionEvent here so the detectors can follow the gestures. The
     * result is the manager's handled flag.
     */
    boolean onTouchEvent(MotionEvent motionEvent) {

        return mGesturesManager.onTouchEvent(motionEvent);
    }

}
