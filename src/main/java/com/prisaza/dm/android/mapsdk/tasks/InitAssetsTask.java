package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;
import com.prisaza.dm.android.utils.MapSDKUtil;

/**
 * A data initiation task from assets folder.
 */
public class InitAssetsTask extends DataInitTask {
    private String assetsPath;

    /**
     * Instantiates a new Init assets task.
     *
     * @param callback   A call back object for the map sdk listener.
     * @param assetsPath The path to the asset folder.
     */
    public InitAssetsTask(MapSDK.DeepMapListener callback, String assetsPath) {
        super(callback);
        this.assetsPath = assetsPath;
    }

    @Override
    protected TaskResult doInBackground(Context... contexts) {
        // With no context there is nothing to load from, so the result is null.
        if (contexts == null || contexts.length == 0) {
            return null;
        }
        Context context = contexts[0];
        DeepMap deepMap;
        // An empty or null path falls back to the default assets map instead of a named folder.
        if (TextUtils.isEmpty(this.assetsPath)) {
            deepMap = MapSDKUtil.getAssetsDeepMap(context);
        } else {
            deepMap = MapSDKUtil.getAssetsMap(context, this.assetsPath);
        }

        // A missing map is passed on to the listener as null without being installed.
        if (deepMap != null) {
            MapUtil.installMap(context, deepMap);
        }

        TaskResult result = new TaskResult();
        result.deepMap = deepMap;
        result.context = context;
        return result;
    }
}
