package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.deepmap.util.MapUtil;
import com.prisaza.dm.android.utils.Decompress;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;

/**
 * A data initiation task that takes a path into a .zip file.
 */
public class InitDataPackageTask extends DataInitTask {
    String dataPackagePath;

    /**
     * Instantiates a new Init data package task.
     *
     * @param callback        A call back object for the map sdk listener.
     * @param dataPackagePath Path to .zip file.
     */
    public InitDataPackageTask(MapSDK.DeepMapListener callback, String dataPackagePath) {
        super(callback);
        this.dataPackagePath = dataPackagePath;
        if (TextUtils.isEmpty(dataPackagePath)) {
            // A null or empty path falls back to a file named "DeepMap.zip", resolved against the
            // working directory.
            this.dataPackagePath = "DeepMap.zip";
        }
    }

    @Override
    protected TaskResult doInBackground(Context... contexts) {
        File mapPackage = new File(this.dataPackagePath);

        // A missing file or a missing context gives a null result.
        if (!mapPackage.exists() || contexts == null || contexts.length == 0) {
            SentryLogcatAdapter.e("sdk::loading", "Error loading map: File doesn't exist " + this.dataPackagePath);
            return null;
        }
        Context context = contexts[0];

        // Each package unzips into its own fresh directory under the map cache, so earlier maps
        // are not overwritten.
        String destinationPath = MapSDK.getPaths().getMapCachePath() + File.separator + DeepMap.getUniqueDirectoryID();
        String sourcePath = mapPackage.getAbsolutePath();
        // A failed unzip gives a null result, so no empty DeepMap is installed.
        if (!Decompress.getInstance().unzip(context, sourcePath, destinationPath)) {
            SentryLogcatAdapter.e("sdk::loading", "Error loading map: Can't unzip mapPackage " + this.dataPackagePath + " into " + destinationPath);
            return null;
        } else
            Log.d("sdk::loading", "Unzipped file " + this.dataPackagePath);

        TaskResult result = new TaskResult();
        result.context = context;

        result.deepMap = new DeepMap();
        // An archive without a readable map.json gives a null result too.
        if (!result.deepMap.initWithPackageInfo(destinationPath)) return null;
        MapUtil.installMap(result.context, result.deepMap);
        return result;
    }
}
