package com.prisaza.dm.android.mapsdk.utils;

import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.engine.RuntimeAPI;
import com.prisaza.dm.android.mapsdk.MapCamera;
import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

/**
 * Reads and writes the engine camera as a {@link MapCamera}.
 * <p>
 * {@link RuntimeAPI#getCameraValues()} returns nine values: look-at x (longitude), y (latitude)
 * and z, distance, bearing in degrees, bottom tilt, top tilt, easing mode ordinal and
 * perspective (1 or 0).
 */
public class CameraUtil {

    /**
     * The read layout differs from the write order of setCameraValues: the tilts come last here
     * but first there.
     */
    private static final int LOOK_AT_X = 0;
    private static final int LOOK_AT_Y = 1;
    private static final int LOOK_AT_Z = 2;
    private static final int DISTANCE = 3;
    private static final int BEARING = 4;
    private static final int TILT_BOTTOM = 5;
    private static final int TILT_TOP = 6;
    private static final int EASING_MODE = 7;
    /**
     * Any non-zero value is read as perspective.
     */
    private static final int PERSPECTIVE = 8;

    /**
     * @param mapView the view the camera is attached to, so its setters move the map
     * @return the current engine camera
     */
    public MapCamera getCamera(MapView mapView) {
        // This is an instance method, while the other members are static.
        MapCamera camera = getClonedCamera();
        camera.attachToMapView(mapView);
        return camera;
    }

    /**
     * Sends the whole camera to the engine.
     *
     * @param camera   the camera to apply
     * @param animated true, to animate the change with the camera's easing mode
     * @param mapView  the view that shows the camera
     */
    public static void setCamera(MapCamera camera, boolean animated, MapView mapView) {
        MapCoordinate lookAt = camera.getLookAt();
        // Doubles by position: tilt top, tilt bottom, look-at x, y, z, distance, bearing, easing
        // (an int widened to a double slot), one unused slot; then an unused int and the flags.
        NativeAPIProvider.getInstance().setCameraValues(camera.getTiltTop(), camera.getTiltBottom(),
                lookAt.getX(), lookAt.getY(), lookAt.getZ(), camera.getDistance(), camera.getBearingAngle(),
                camera.getEasingMode().ordinal(), 0, 0, camera.getPerspective(), animated);
    }

    /**
     * Low corresponds to the camera's bottom tilt, as in setCamera.
     */
    public static void setCameraTiltLow(double tilt) {
        NativeAPIProvider.getInstance().setCameraTiltLow(tilt);
    }

    public static void setCameraTiltHigh(double tilt) {
        NativeAPIProvider.getInstance().setCameraTiltHigh(tilt);
    }

    /**
     * @return a copy of the current engine camera that is not attached to any view
     */
    public static MapCamera getClonedCamera() {
        double[] values = NativeAPIProvider.getInstance().getCameraValues();
        // The order of CameraEasingMode must match the native easing numbers in both directions:
        // ordinal() is sent, and values()[n] is read back. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        return new MapCamera(
                new MapCoordinate(values[LOOK_AT_X], values[LOOK_AT_Y], values[LOOK_AT_Z]),
                values[DISTANCE],
                values[BEARING],
                values[TILT_BOTTOM],
                values[TILT_TOP],
                MapCamera.CameraEasingMode.values()[(int) values[EASING_MODE]],
                values[PERSPECTIVE] != 0);
    }
}
