/*
 * Holds a camera pose: target coordinate, distance, bearing, bottom and top tilt, easing mode and
 * perspective flag. Once attached to a MapView, every setter pushes the whole camera to that view.
 * The class is Serializable. Because the view reference is transient, a deserialized camera is
 * detached until attachToMapView is called again. Perspective has no setter and is fixed at
 * construction.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

import java.io.Serializable;

public class MapCamera implements Serializable {
    private MapCoordinate _lookAt;
    private double _distance, _bearingAngle;
    private double _tiltBottom, _tiltTop;
    private boolean _perspective;
    /**
     * Transient, so it is null after deserialization and setters then only change fields.
     */
    private transient MapView _mapView = null;

    public enum CameraEasingMode {
        HDMEasingLinear,
        HDMEasingQuadraticOut,
        HDMEasingQuadraticIn,
        HDMEasingQuadraticInOut,
        HDMEasingCubicIn,
        HDMEasingCubicOut,
        HDMEasingCubicInOut,
        HDMEasingInstant,
        HDMEasingBounceIn,
        HDMEasingElasticIn,
        HDMEasingConstant
    };

    private CameraEasingMode _easingMode;

    public MapCamera(
            MapCoordinate lookAt,
            double distance,
            double bearingAngle,
            double tiltBottom,
            double tiltTop,
            CameraEasingMode easingMode,
            boolean perspective ) {

        _lookAt = lookAt;
        _distance = distance;
        _bearingAngle = bearingAngle;
        _tiltBottom = tiltBottom;
        _tiltTop = tiltTop;
        _easingMode = easingMode;
        _perspective = perspective;
    }

    /**
     * Attaching does not push the camera. The next setter call does.
     */
    public void attachToMapView(MapView mapView){
        _mapView = mapView;
    }

    public MapCoordinate getLookAt(){
        return _lookAt;
    }

    public double getDistance() {return _distance;}

    public double getBearingAngle() {return  _bearingAngle;}

    public boolean getPerspective() {return  _perspective;}

    public double getTiltBottom(){
        return _tiltBottom;
    }

    public double getTiltTop(){
        return _tiltTop;
    }

    public void setLookAt(MapCoordinate coord) {
        _lookAt = coord;
        update();
    }
    public void setDistance(double distance){
        _distance = distance;
        update();
    }

    public void setBearingAngle(double bearingAngle){
        _bearingAngle = bearingAngle;
        update();
    }

    /**
     * Both tilt angles change before a single update, so the view never sees a half-changed pair.
     */
    public void setTiltAngles(double tiltAngleBottom, double tiltAngleTop){
        _tiltBottom = tiltAngleBottom;
        _tiltTop = tiltAngleTop;
        update();
    }

    public CameraEasingMode getEasingMode(){
        return _easingMode;
    }

    public void setEasingMode(CameraEasingMode easingMode){
        _easingMode = easingMode;
        update();
    }

    /**
     * Every setter routes through here. With no view attached, it does nothing.
     */
    protected void update(){
        if (_mapView != null)
        _mapView.setCamera(this, true);
    }


    @Override
    public String toString() {
        // Only the two tilt angles appear in the string.
        return "tiltTop:" + _tiltTop + "  _tiltBottom:" + _tiltBottom;
    }
}
