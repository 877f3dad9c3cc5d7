package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

import java.util.List;

/**
 * Callback interfaces the map SDK uses to report loading, taps, camera changes and setup.
 */
public interface Delegates {
    interface LoadDelegate {
        /**
         * The loading was finished
         */
        void onFinishLoad();
        /**
         * The loading started
         */
        void onStartLoad();

        /**
         * The loading failed
         *
         * @param errorCode The error code of the failure
         */
        void onFailLoad(final int errorCode);
    }

    /**
     * Provides information about the touched map features.
     */
    public interface TapDelegate {

        /**
         * Callback for a map tap.
         *
         * @param featureId The features at the tapped location.
         * @param latLon      The touched location of the map.
         */
        void onSingleTap(final List<Feature> featureId, final MapCoordinate latLon);


        /**
         * Callback for a map long press.
         *
         * @param featureId The features at the pressed location.
         * @param latLon      The touched location of the map.
         */
        void onLongPress(final List<Feature> featureId, final MapCoordinate latLon);
    }

    /**
     * Notified when the camera has changed.
     */
    public interface CameraDelegate {
        /**
         * The layout also uses onCameraChanged, from its own RuntimeCallback, to re-project
         * annotations.
         */
        void onCameraChanged();
    }

    public interface DeepMapCallback {
        /**
         * Reports whether the native side has finished initialising.
         */
        boolean isNativeInitialized();
        void onDeepMap(DeepMap deepMap);
        void onRouterInit();
    }

}
