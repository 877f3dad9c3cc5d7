/*
 * A Gson target that mirrors the keys of map.json. DeepMap reads its package-private fields
 * directly. getDeepMap builds a new DeepMap, which first reads from a fresh cache subfolder, and
 * then overwrites the basic fields through init.
 */
package com.prisaza.dm.android.deepmap;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SerializableDeepMap {
    @SerializedName("project_name")
    String project_name;
    @SerializedName("target_sdk_version")
    String target_sdk_version;
    @SerializedName("customer_name")
    String customer_name;
    @SerializedName("instance")
    String instance;
    @SerializedName("current_map_file")
    String current_map_file;
    @SerializedName("current_map_comment")
    String current_map_comment;
    @SerializedName("current_map_updated")
    String current_map_updated;
    /**
     * A primitive, so a missing key leaves it at 0.
     */
    @SerializedName("current_map_size")
    long current_map_size;
    /**
     * Expected keys are minx, miny, maxx and maxy. DeepMap uses them only when all four are
     * present.
     */
    @SerializedName("bounds")
    Map<String, Double> bounds;

    public DeepMap getDeepMap() {
        DeepMap deepMap  = new DeepMap();
        // The updated string, target version, file name and bounds are not passed on. creationDate
        // is therefore parsed from whatever "updated" the new object already holds.
        deepMap.init(customer_name, project_name, "live".equals(instance) ? true : false, current_map_comment, current_map_size);
        return deepMap;
    }
}
