package com.prisaza.dm.android.deepmap.util;

import android.content.Context;
import android.util.Log;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.utils.MapSDKUtil;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Util class for Map Managing
 *
 */

public class MapUtil {

    private static final String TAG = "sdk::MapUtil";

    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Installs a map by copying its source files to the installed path
     *
     * @param context - context
     * @param deepMap - DeepMap to install
     * @return true if the map is installed, false otherwise
     */
    public static boolean installMap(Context context, DeepMap deepMap) {

        // Both checks must hold; a map recorded as installed whose files are gone is reinstalled.
        if (deepMap.isInstalled(context) && deepMap.isExist()) {
            Log.d(TAG, "Map was already installed: " + deepMap.getInstalledPath());
            return true;
        }

        // if local path to map is null,
        // it mean that we have error
        if (deepMap.sourcePath == null) {
            SentryLogcatAdapter.e(TAG, "Map failed to install: " + "SourcePath is null ");
            return false;
        }

        try {
            // Waits at most 2 seconds so concurrent installs cannot copy into the same directory
            // at once.
            if (lock.tryLock(2, TimeUnit.SECONDS)) {
                // Rechecked under the lock because another thread may have finished the install
                // while this one waited; as above, a recorded map whose files are gone is reinstalled.
                boolean recorded = deepMap.isInstalled(context);
                if (recorded && deepMap.isExist()) {
                    Log.d(TAG, "Map is already installed");
                    return true;
                }

                File srcFd = new File(deepMap.sourcePath);
                // listFiles() returns null when the path is not a readable directory, so this
                // rejects plain files and I/O errors.
                if (!srcFd.exists() || srcFd.listFiles() == null) {
                    SentryLogcatAdapter.e(TAG, "Map failed to install: " + "Failed to list files in " + deepMap.sourcePath);
                    return false;
                }

                String out = deepMap.getInstalledPath();
                File outFd = new File(out);
                if (outFd.exists() || outFd.mkdirs()) {
                    try {
                        Log.d(TAG, "installMap: files from " + srcFd + " to " + outFd);
                        FileUtil.copyDirectoryToDirectory(srcFd, outFd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                List<DeepMap> installedMaps = MapSDKUtil.getInstalledMaps(context);

                // A reinstall of a recorded map keeps its one entry.
                if (!recorded) {
                    installedMaps.add(deepMap);
                }

                MapSDKUtil.saveInstalledMaps(context, installedMaps);

                return true;
            } else {
                Log.d(TAG, "Can't lock. Installing failed.");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Guarded because the lock is not held when tryLock timed out or was interrupted.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        return false;
    }
}
