package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.utils.MapSDKUtil;

/**
 * A data initiation task from a path
 */
public class InitDataPathTask extends DataInitTask {
    /**
     * Decided once at construction from the path, so the path is never rechecked later.
     */
    private boolean useAssets = false;
    private String dataPath;

    /**
     * Instantiates a new Init data path task using assets if dataPath is null or empty.
     *
     * @param callback A call back object for the map sdk listener.
     * @param dataPath The path to the map-data
     */
    public InitDataPathTask(MapSDK.DeepMapListener callback, String dataPath) {
        super(callback);
        this.dataPath = dataPath;
        if (TextUtils.isEmpty(this.dataPath)) {
            this.useAssets = true;
        }
    }

    @Override
    protected TaskResult doInBackground(Context... contexts) {
        if (contexts == null || contexts.length == 0) {
            // Without a context neither loading route can run.
            return null;
        }

        TaskResult result = new TaskResult();
        result.context = contexts[0];

        if (this.useAssets) {
            result.deepMap = MapSDKUtil.getAssetsDeepMap(result.context);
        } else {
            // Unlike the assets route, this map is built from the path but not installed here; a
            // path without a readable map.json gives a null result.
            DeepMap deepMap = new DeepMap();
            if (!deepMap.initWithPackageInfo(this.dataPath)) return null;
            result.deepMap = deepMap;
        }
        return result;
    }
}
