/*
 * Gson-mapped holder for a map configuration JSON. SerializedName maps its hyphenated keys, such
 * as camera-distance, onto the public camera fields.
 */
package com.prisaza.dm.android.mapsdk;

import com.google.gson.annotations.SerializedName;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

public class MapConfig {

    @SerializedName("camera-target")
    public double[] camera_target;
    @SerializedName("camera-distance")
    public double camera_distance;
    @SerializedName("camera-distance-low")
    public double camera_distance_low;
    @SerializedName("camera-distance-high")
    public double camera_distance_high;
    @SerializedName("camera-bearing")
    public double camera_bearing;
    @SerializedName("camera-angle-low")
    public double camera_angle_low;
    @SerializedName("camera-angle-high")
    public double camera_angle_high;
    @SerializedName("camera-easing")
    public String camera_easing;
    @SerializedName("camera-smoothing")
    public double camera_smoothing;


    public MapCoordinate getCameraTarget() {
        // Array elements 1, 0 and 2 are passed in that order, so the first two are swapped. For
        // example, [10, 20, 5] gives MapCoordinate(20, 10, 5). The array needs at least three
        // entries, and is null if the key was absent from the JSON.
        return new MapCoordinate(camera_target[1],camera_target[0], camera_target[2]);
    }
}
