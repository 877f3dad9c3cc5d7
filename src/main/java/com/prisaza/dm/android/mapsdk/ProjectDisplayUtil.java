/*
 * Converts map coordinates between the public API space, the engine's display space and on-screen
 * pixel positions, using the native provider. Each array method packs the points into one flat x,
 * y, z double buffer, lets the native call rewrite that buffer in place, and then replaces every
 * array slot with a new MapCoordinate built from the results. The single-point overloads wrap the
 * point in a one-element array and return whatever ends up in its slot.
 */
package com.prisaza.dm.android.mapsdk;

import android.view.View;

import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

import io.sentry.android.core.SentryLogcatAdapter;

public class ProjectDisplayUtil {
    private static final String TAG = "sdk::ProjectDisplayUtil";

    /**
     * A null point makes the array method warn and return early, so arr[0] stays null and null is
     * returned.
     */
    public static MapCoordinate projectApiToDisplayCoordinate(MapCoordinate point) {
        MapCoordinate[] arr = new MapCoordinate[] {point};
        projectApiToDisplayCoordinate(arr);
        return arr[0];
    }

    public static void projectApiToDisplayCoordinate(MapCoordinate[] points) {
        if (points == null) {
            return;
        }
        final int numPoints = points.length;
        if(numPoints == 0) {
            SentryLogcatAdapter.w(TAG, "projectApiToDisplayCoordinate no coordinates given!!! ");
            return;
        }
        // Point i takes buffer slots 3i, 3i+1 and 3i+2; for two points the buffer holds six
        // doubles, and the second point's x, y, z sit at indices 3, 4 and 5.
        double[] projectedCoordinates = new double[numPoints * 3];
        for (int i = 0; i < points.length; i++) {
            MapCoordinate coord = points[i];
            // One null entry aborts the whole batch before the native call, so none of the points
            // are converted, not even the valid entries before it.
            if( coord == null ) {
                SentryLogcatAdapter.w(TAG, "projectApiToDisplayCoordinate no/invalid coordinates given!!! ");
                return;
            }
            projectedCoordinates[i * 3] = points[i].getX();
            projectedCoordinates[i * 3 + 1] = points[i].getY();
            projectedCoordinates[i * 3 + 2] = points[i].getZ();
        }
        // The native call overwrites the buffer in place, and numPoints tells it how many triples
        // to read.
        NativeAPIProvider.getInstance().projectionApiToDisplay(projectedCoordinates,numPoints);
        for (int i = 0; i < numPoints; i++) {
            // The caller's MapCoordinate objects are not modified; each slot gets a fresh instance
            // instead, so anyone holding the old references still sees API values.
            points[i] = new MapCoordinate(
                    projectedCoordinates[i*3],
                    projectedCoordinates[i*3+1],
                    projectedCoordinates[i*3+2]
            );
        }
    }

    public static MapCoordinate projectDisplayToApiCoordinate(MapCoordinate point) {
        final MapCoordinate[] input = new MapCoordinate[]{point};
        projectDisplayToApiCoordinate(input);
        return input[0];
    }

    public static void projectDisplayToApiCoordinate(MapCoordinate[] points) {
        if ((points == null) ) {
            return;
        }
        // An empty array reaches the native call with a count of zero, because this direction has
        // no empty-array check.
        final int numPoints = points.length;
        double[] projectedCoordinates = new double[numPoints * 3];
        for (int i = 0; i < points.length; i++) {
            projectedCoordinates[i * 3] = points[i].getX();
            projectedCoordinates[i * 3 + 1] = points[i].getY();
            projectedCoordinates[i * 3 + 2] = points[i].getZ();
        }
        NativeAPIProvider.getInstance().projectionDisplayToApi(projectedCoordinates,numPoints);
        for (int i = 0; i < numPoints; i++) {
            points[i] = new MapCoordinate(
                    projectedCoordinates[i*3],
                    projectedCoordinates[i*3+1],
                    projectedCoordinates[i*3+2]
            );
        }
    }


    static void projectPoints(View view, MapCoordinate[] points) {
        // Before the engine has started nothing is projected, and the points keep their input
        // values.
        if ((points == null) || (Engine.getInstance().isNotStarted())) {
            return;
        }
        final int numPoints = points.length;
        double[] projectedCoordinates = new double[numPoints * 3];
        for (int i = 0; i < points.length; i++) {
            projectedCoordinates[i * 3] = points[i].getX();
            projectedCoordinates[i * 3 + 1] = points[i].getY();
            projectedCoordinates[i * 3 + 2] = points[i].getZ();
        }
        NativeAPIProvider.getInstance().projectCoordinateToScreenPoints(projectedCoordinates,numPoints);
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();
        // Native x and y are scaled as fractions of the view, and y is flipped so 0 is the top
        // edge; with a 400x800 view, (0.5, 0.25) becomes (200, 600). z passes through unchanged.
        for (int i = 0; i < numPoints; i++) {
            points[i] = new MapCoordinate(
                    projectedCoordinates[i * 3] * viewWidth,
                    viewHeight - projectedCoordinates[i * 3 + 1] * viewHeight,
                    projectedCoordinates[i * 3 + 2]
            );
        }
    }
}
