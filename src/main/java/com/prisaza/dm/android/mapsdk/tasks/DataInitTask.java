package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.utils.MapSDKUtil;

/**
 * An AsyncTask for initiating the deep map data.
 */
public abstract class DataInitTask extends AsyncTask<Context, Void, TaskResult> {
    private static final String TAG = "sdk::DataInitTask";
    private final MapSDK.DeepMapListener dataCallback;

    /**
     * Instantiates a new Data init task.
     *
     * @param callback A call-back object for the map SDK listener.
     */
    DataInitTask(MapSDK.DeepMapListener callback) {
        this.dataCallback = callback;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        // A cancelled task must not install the map or call the listener, even if loading
        // finished.
        if (isCancelled()) return;

        Log.i(TAG, "DataInit: " + this.getClass().getSimpleName() + " setData");
        // The result, or the map it holds, can be null; the listener is still told, with null.
        DeepMap whereToMapData = result == null ? null : result.deepMap;

        if (whereToMapData != null) {
            // Only a non-null map is recorded as the latest one.
            MapSDKUtil.setLatestDeepMap(result.context, whereToMapData);
        }

        if (dataCallback != null) dataCallback.onReady(whereToMapData);

        Log.i(TAG, "MapData created.");
    }
}
